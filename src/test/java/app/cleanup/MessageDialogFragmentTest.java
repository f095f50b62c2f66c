/*
 * Checks that MessageDialogFragment shows its title and message in a ConfirmDialog and passes the
 * confirm click to the caller's callback. It also checks that a copy the system re-creates after
 * recreation is removed instead of crashing.
 */
package app.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import dialog.ConfirmDialog;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogFragmentTest {

	@Test
	public void showsConfirmDialogAndReportsConfirm() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<String> calls = new ArrayList<>();
		// The constructor takes the host activity, the callback, then the title and the message.
		MessageDialogFragment fragment = new MessageDialogFragment(activity, new ConfirmDialog.ConfirmDialogCallback() {
			public void onConfirm() {
				calls.add("confirm");
			}

			public void onCancel() {
				calls.add("cancel");
			}

			public void onCheckedChanged(boolean checked) {
			}
		}, "Cache cleaned", "12 MB were freed.");

		fragment.show(activity.getSupportFragmentManager(), "message");
		// Idling runs the pending fragment transaction, so the dialog exists.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = fragment.getDialog();
		assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
		assertEquals("Cache cleaned", ((TextView) dialog.findViewById(ViewIds.confirmDialogTitle)).getText().toString());
		assertEquals("12 MB were freed.", ((TextView) dialog.findViewById(ViewIds.confirmDialogMessage)).getText().toString());
		// Only onConfirm is expected; a cancel call as well would change the list.
		dialog.findViewById(ViewIds.confirmDialogOkButton).performClick();
		assertEquals(List.of("confirm"), calls);
	}

	/** On rotation the system re-creates a shown dialog fragment, which has no listener then. */
	@Test
	public void recreatedWhileShownClosesWithoutCrash() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		// Shown with a null callback, as the re-created copy would be.
		new MessageDialogFragment(controller.get(), null, "Cache cleaned", "12 MB were freed.")
				.show(controller.get().getSupportFragmentManager(), "message");
		shadowOf(Looper.getMainLooper()).idle();

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreate the fragment is no longer in the manager under its tag.
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("message"));
	}
}
