/*
 * Shows a ConfirmDialog with a title and a message passed to the constructor, a transparent window
 * background, and no cancelling by outside touch. The supplied callback receives the dialog's
 * confirm, cancel and check events.
 */
package app.cleanup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Wraps a dialog.ConfirmDialog in a DialogFragment. The context and listener are held in fields set by
 * the constructor, so an instance the system re-creates has nothing to build the dialog from and
 * closes itself.
 */
public class MessageDialogFragment extends DialogFragment {
   private String title;
   private String message;
   private dialog.ConfirmDialog.ConfirmDialogCallback dialogListener;
   private Context context;

   public MessageDialogFragment(Context context, dialog.ConfirmDialog.ConfirmDialogCallback dialogListener, String title, String message) {
      this.context = context;
      this.dialogListener = dialogListener;
      this.title = title;
      this.message = message;
   }

   public MessageDialogFragment() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.context == null) {
         // Turning off dialog display keeps onCreateDialog from being asked to build a dialog with
         // a null context.
         this.setShowsDialog(false);
         this.dismissAllowingStateLoss();
      }
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      dialog.ConfirmDialog dialog = new dialog.ConfirmDialog(this.context, this.dialogListener);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setTitleText(this.title);
      // The message is set as plain text, not parsed as HTML.
      dialog.setMessage(this.message);
      dialog.setCanceledOnTouchOutside(false);
      // Returning false leaves every key, including back, to the dialog's default handling.
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            return false;
         }
      });
      return dialog;
   }

   @Override
   public void show(FragmentManager manager, String tag) {
      super.show(manager, tag);
   }
}
