/*
 * Drives a cleanup screen with two selectable bars: the top one shows used memory (selectable only
 * below API 21) and the bottom one shows app cache size (selectable only below API 23). On resume
 * it polls used memory once a second through handler message 0 and starts a cache scan. The clean
 * button disables the controls and either cleans the cache or starts memory optimization via
 * message 1. A cache clean triggers a rescan in onCleanFinished, whose end leads to message 1 or
 * straight to the results in message 2. Three flags coordinate this flow: busy marks a running
 * scan, polling keeps the memory loop alive, and cleaning spans the interval from clean completion
 * until the result is shown.
 */
package app.cleanup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.eventlog.EventLogger;

import com.belnelor.engine.optimize.IxCacheOptimizer;
import com.belnelor.nosmobile.view.OptimizeStickView;

import java.lang.ref.WeakReference;

public class CacheCleanFragment extends Fragment implements View.OnClickListener {
   /**
    * True from the moment a scan starts until onScanFinished runs. While it is set, the clean
    * button does nothing.
    */
   private boolean busy;
   /**
    * The message-0 loop reschedules itself only while this is true. onPause, onDestroy and a
    * detached activity clear it, and ScanListener sets it again.
    */
   private boolean polling;
   private OptimizeStickView topStick;
   private OptimizeStickView bottomStick;
   private Button cleanButton;
   private ImageView topIconBg;
   private TextView topLabel;
   private ImageView bottomIconBg;
   private TextView bottomLabel;
   private IxCacheOptimizer cacheOptimizer;
   private listener.ProgressListener scanListener;
   private listener.ProgressListener cleanListener;
   private com.belnelor.engine.optimize.MemoryOptimizeListener sizeListener;
   private Handler handler;
   private CacheCleanFragment.OptimizeCallback optimizeCallback;
   private RelativeLayout topRow;
   private RelativeLayout bottomRow;
   private View overlay;
   private long remainingDelay;
   /**
    * Sum of the cacheSize values reported by onScanProgress since the last reset. onResume and
    * onCleanFinished zero it before each scan.
    */
   private long scannedBytes;
   /**
    * Memory size reported by SizeListener and shown in the memory toast.
    */
   private long cleanedBytes;
   private LinearLayout stickContainer;
   private ImageView topIcon;
   private ImageView bottomIcon;
   private Animation fadeAnimation;
   private Toast toast;
   private long startTime;
   /**
    * Cache total from the scan before cleaning. Message 2 subtracts the rescan's total from it to
    * report the cache freed.
    */
   private long cleanedBytesBefore;
   /**
    * Set once a cache clean finishes. It is cleared when the results are shown or when the bottom
    * bar's animation ends, and while it is set onResume skips rescans.
    */
   private boolean cleaning;

   /**
    * The null check covers calls made before onCreateView. bottomIcon is assumed to be set
    * together with topIcon.
    */
   private void hideProgress() {
      if (this.topIcon != null) {
         this.topIcon.clearAnimation();
         this.topIcon.setVisibility(View.GONE);
         this.bottomIcon.setVisibility(View.GONE);
      }

   }

   private void showProgress() {
      if (this.topIcon != null) {
         this.topIcon.setVisibility(View.VISIBLE);
         this.bottomIcon.setVisibility(View.VISIBLE);
         this.topIcon.startAnimation(this.fadeAnimation);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.optimizeCallback = new CacheCleanFragment.OptimizeCallback();
      this.cacheOptimizer = IxCacheOptimizer.getInstance(this.getActivity().getApplicationContext(), this.optimizeCallback);
      // The handler holds the fragment only weakly, so delayed messages do not keep a destroyed
      // fragment alive.
      this.handler = new CacheCleanFragment.ProgressHandler(this);
      this.scanListener = new CacheCleanFragment.ScanListener();
      this.cleanListener = new CacheCleanFragment.CleanListener();
      this.sizeListener = new CacheCleanFragment.SizeListener();
      this.fadeAnimation = AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), res.AnimIds.progress);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(res.Layouts.cacheCleanFragment, container, false);
      this.topStick = (OptimizeStickView)view.findViewById(res.Ids.topStick);
      // The top bar's total is the device's total memory, so its progress shows the used share. On
      // API 21 and above, onResume zeroes this total.
      this.topStick.setTotalSize(com.belnelor.engine.optimize.MemoryOptimizer.getTotalMemory());
      this.topStick.setOnClickListener(this);
      this.topStick.setProgressListener(this.scanListener);
      this.bottomStick = (OptimizeStickView)view.findViewById(res.Ids.bottomStick);
      this.bottomStick.setProgressListener(this.cleanListener);
      this.bottomStick.setOnClickListener(this);
      this.topIconBg = (ImageView)view.findViewById(res.Ids.topIconBg);
      this.bottomIconBg = (ImageView)view.findViewById(res.Ids.bottomIconBg);
      this.topLabel = (TextView)view.findViewById(res.Ids.topLabel);
      this.bottomLabel = (TextView)view.findViewById(res.Ids.bottomLabel);
      this.cleanButton = (Button)view.findViewById(res.Ids.cleanButton);
      this.cleanButton.setOnClickListener(this);
      this.stickContainer = (LinearLayout)view.findViewById(res.Ids.stickContainer);
      this.topIcon = (ImageView)view.findViewById(res.Ids.topIcon);
      this.bottomIcon = (ImageView)view.findViewById(res.Ids.bottomIcon);
      this.overlay = view.findViewById(res.Ids.overlay);
      this.topRow = (RelativeLayout)view.findViewById(res.Ids.topRow);
      this.topRow.setOnClickListener(this);
      this.bottomRow = (RelativeLayout)view.findViewById(res.Ids.bottomRow);
      this.bottomRow.setOnClickListener(this);
      // Once the container has been laid out, each bar's height is set to one eighth of the
      // container's height; for example, 800 px gives 100 px per bar. The listener removes itself
      // so the sizing runs only once.
      this.stickContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            CacheCleanFragment.this.topStick.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CacheCleanFragment.this.stickContainer.getHeight() / 8));
            CacheCleanFragment.this.bottomStick.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CacheCleanFragment.this.stickContainer.getHeight() / 8));
            CacheCleanFragment.this.stickContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }
      });
      return view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Stops the memory loop at its next message 0 instead of removing queued messages.
      this.polling = false;
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (res.Ids.bottomStick == id) {
         // On SDK 23 and above the cache option cannot be toggled and stays unchecked (see onResume).
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (this.bottomStick.isChecked()) {
               this.bottomStick.setChecked(false);
               this.bottomIconBg.setBackgroundResource(res.DrawableIds.cacheIconOff);
               this.bottomLabel.setTextColor(Color.rgb(169, 178, 178));
            } else {
               this.bottomIconBg.setBackgroundResource(res.DrawableIds.cacheIconOn);
               this.bottomStick.setChecked(true);
               this.bottomLabel.setTextColor(Color.rgb(79, 196, 254));
            }
         } else {
            Toast.makeText(this.getActivity(), this.getResources().getString(res.Strings.cacheCleanUnsupported), Toast.LENGTH_SHORT).show();
         }
      } else if (res.Ids.topStick == id) {
         // The memory option toggles only below API 21; otherwise only a toast is shown.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (this.topStick.isChecked()) {
               this.topStick.setChecked(false);
               this.topIconBg.setBackgroundResource(res.DrawableIds.memoryIconOff);
               this.topLabel.setTextColor(Color.rgb(169, 178, 178));
            } else {
               this.topIconBg.setBackgroundResource(res.DrawableIds.memoryIconOn);
               this.topStick.setChecked(true);
               this.topLabel.setTextColor(Color.rgb(79, 196, 254));
            }
         } else {
            Toast.makeText(this.getActivity(), this.getResources().getString(res.Strings.memoryCleanUnsupported), Toast.LENGTH_SHORT).show();
         }
      } else if (res.Ids.cleanButton == id) {
         // Ignored while a cache scan is running, including the initial scan started in onResume.
         if (this.busy) {
            return;
         }

         if (!this.bottomStick.isChecked() && !this.topStick.isChecked()) {
            // A single toast is reused, so repeated taps with nothing selected update one toast
            // rather than stacking new ones.
            if (this.toast == null) {
               this.toast = Toast.makeText(this.getActivity(), this.getActivity().getApplicationContext().getResources().getString(res.Strings.nothingSelected), Toast.LENGTH_SHORT);
            } else {
               this.toast.setText(this.getActivity().getApplicationContext().getResources().getString(res.Strings.nothingSelected));
            }

            this.toast.show();
         } else {
            // Start time for the three-second minimum display that onScanFinished and SizeListener
            // enforce.
            this.startTime = System.currentTimeMillis();
            // The Paint is only used to compose the overlay color: black at alpha 100 of 255, a
            // translucent dimming layer.
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(100);
            this.overlay.setBackgroundColor(paint.getColor());
            this.showProgress();
            // All controls stay disabled until message 2 re-enables them.
            this.cleanButton.setEnabled(false);
            this.topStick.setEnabled(false);
            this.topRow.setEnabled(false);
            this.bottomStick.setEnabled(false);
            this.bottomRow.setEnabled(false);
            // The cache is cleaned if it is selected and the last scan found a non-zero size, or if
            // it is the only selection. Otherwise memory optimization runs directly. Memory polling
            // stops first so the used-memory readings don't overwrite the result display.
            if (this.bottomStick.isChecked() && (0L != this.scannedBytes || !this.topStick.isChecked())) {
               // The result arrives at OptimizeCallback.onCleanFinished, which starts the rescan.
               this.cacheOptimizer.clean();
            } else {
               this.polling = false;
               this.handler.sendEmptyMessage(1);
            }
         }
      } else if (res.Ids.topRow == id) {
         // Row taps are forwarded to the bar, so the same API checks and toggling apply.
         this.topStick.performClick();
      } else if (res.Ids.bottomRow == id) {
         this.bottomStick.performClick();
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      this.polling = false;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Set before message 0 is sent, because the handler drops poll messages while polling is
      // false.
      this.polling = true;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         this.handler.sendEmptyMessage(0);
      } else {
         // On API 21 and above, the memory bar is reset to empty and unchecked, and no polling
         // starts.
         this.topStick.setTotalSize(0L);
         this.topStick.setChecked(false);
         this.topIconBg.setBackgroundResource(res.DrawableIds.memoryIconOff);
         this.topLabel.setTextColor(Color.rgb(169, 178, 178));
      }

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
         // The rescan is skipped while a clean result is still pending or the bottom bar is still
         // animating, so scannedBytes is not reset in the middle of displaying a result.
         if (!this.cleaning && !this.bottomStick.getAnimationState()) {
            this.bottomStick.setTotalSize(0L);
            this.scannedBytes = 0L;
            this.busy = true;
            this.cacheOptimizer.scan();
         }
      } else {
         // On API 23 and above, no scan runs. The cache option is zeroed and unchecked, and busy
         // is cleared so the clean button stays usable.
         this.bottomStick.setTotalSize(0L);
         this.scannedBytes = 0L;
         this.busy = false;
         this.bottomStick.setChecked(false);
         this.bottomIconBg.setBackgroundResource(res.DrawableIds.cacheIconOff);
         this.bottomLabel.setTextColor(Color.rgb(169, 178, 178));
      }

   }

   /**
    * Messages: 0 polls memory usage, 1 starts memory optimization, 2 shows the results. A message
    * that arrives after the fragment was collected is dropped.
    */
   private static class ProgressHandler extends Handler {
      /**
       * Reassigned on each message to the activity's application context, or to null when the
       * fragment is detached.
       */
      private Context appContext;
      WeakReference fragmentRef;

      ProgressHandler(CacheCleanFragment fragment) {
         this.fragmentRef = new WeakReference(fragment);
      }

      @Override
      public void handleMessage(Message message) {
         CacheCleanFragment fragment = (CacheCleanFragment)this.fragmentRef.get();
         if (fragment == null) {
            return;
         }

         // 0: poll memory usage, 1: start the memory optimization, 2: show the results
         switch(message.what) {
         // Each poll sets the top bar to the current used memory and queues the next poll 1000 ms
         // later. The chain ends when polling is false or the activity is gone.
         case 0:
            if (fragment.polling) {
               this.appContext = fragment.getActivity();
               if (null != this.appContext) {
                  this.appContext = this.appContext.getApplicationContext();
                  fragment.topStick.setProgress(com.belnelor.engine.optimize.MemoryOptimizer.getUsedMemory(this.appContext));
                  fragment.handler.sendEmptyMessageDelayed(0, 1000L);
               } else {
                  fragment.polling = false;
               }
            }
            break;
         // A new MemoryOptimizer is created per request. Its result returns through
         // fragment.sizeListener, which schedules message 2.
         case 1:
            this.appContext = fragment.getActivity();
            if (null != this.appContext) {
               this.appContext = this.appContext.getApplicationContext();
               com.belnelor.engine.optimize.MemoryOptimizer optimizer = new com.belnelor.engine.optimize.MemoryOptimizer(this.appContext);
               optimizer.optimize(this.appContext, fragment.sizeListener);
            }
            break;
         case 2:
            if (fragment != null) {
               this.appContext = fragment.getActivity();
               if (null != this.appContext) {
                  this.appContext = this.appContext.getApplicationContext();
                  if (fragment.topStick.isChecked()) {
                     Toast.makeText(this.appContext, Formatter.formatFileSize(this.appContext, fragment.cleanedBytes) + this.appContext.getResources().getString(res.Strings.memoryFreed), Toast.LENGTH_SHORT).show();
                  }

                  if (fragment.bottomStick.isChecked()) {
                     // Cache freed equals the size before cleaning minus the size after the
                     // rescan. For example, 5,000,000 − 1,200,000 reports 3,800,000 bytes; a
                     // difference of zero or below shows the no-cache-freed message instead.
                     if (0L != fragment.cleanedBytesBefore - fragment.scannedBytes && fragment.cleanedBytesBefore >= fragment.scannedBytes) {
                        Toast.makeText(this.appContext, Formatter.formatFileSize(this.appContext, fragment.cleanedBytesBefore - fragment.scannedBytes) + this.appContext.getResources().getString(res.Strings.cacheFreed), Toast.LENGTH_SHORT).show();
                     } else {
                        Toast.makeText(this.appContext, this.appContext.getResources().getString(res.Strings.noCacheFreed), Toast.LENGTH_SHORT).show();
                     }

                     fragment.cleaning = false;
                  }

                  EventLogger.getInstance(this.appContext).logEvent(7001, null);
                  fragment.overlay.setBackgroundColor(Color.TRANSPARENT);
                  fragment.hideProgress();
                  // Animates the bottom bar to the rescan total. CleanListener.onAnimationEnd runs
                  // when this animation ends.
                  fragment.bottomStick.animateToSize(fragment.scannedBytes);
                  fragment.bottomStick.setEnabled(true);
                  fragment.bottomRow.setEnabled(true);
                  fragment.topStick.setEnabled(true);
                  fragment.topRow.setEnabled(true);
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                     // Below API 21 the top bar animates to the current used memory, and
                     // ScanListener.onAnimationEnd restarts the polling loop.
                     fragment.topStick.animateToSize(com.belnelor.engine.optimize.MemoryOptimizer.getUsedMemory(this.appContext));
                  }

                  fragment.cleanButton.setEnabled(true);
               } else {
                  fragment.polling = false;
               }
            }
         }

      }
   }

   private class OptimizeCallback implements com.belnelor.engine.optimize.CacheOptimizeListener {
      @Override
      public void onScanFinished() {
         // A scan that ends during a clean is the post-clean rescan: it either hands over to
         // memory optimization or shows the results. Any other scan only draws its total on the
         // bottom bar.
         if (CacheCleanFragment.this.cleaning) {
            if (CacheCleanFragment.this.topStick.isChecked()) {
               CacheCleanFragment.this.polling = false;
               CacheCleanFragment.this.handler.sendEmptyMessage(1);
            } else {
               // keep the progress animation visible for at least three seconds
               CacheCleanFragment.this.remainingDelay = System.currentTimeMillis() - CacheCleanFragment.this.startTime;
               if (CacheCleanFragment.this.remainingDelay < 3000L) {
                  CacheCleanFragment.this.remainingDelay = 3000L - CacheCleanFragment.this.remainingDelay;
               } else {
                  CacheCleanFragment.this.remainingDelay = 0L;
               }

               CacheCleanFragment.this.handler.sendEmptyMessageDelayed(2, CacheCleanFragment.this.remainingDelay);
            }
         } else {
            CacheCleanFragment.this.bottomStick.setProgress(CacheCleanFragment.this.scannedBytes);
         }

         // Cleared after every scan, which lets the clean button work again.
         CacheCleanFragment.this.busy = false;
      }

      @Override
      public void onScanProgress(String packageName, long cacheSize, long totalSize) {
         // Accumulates the cache size reported for each package. The totalSize argument is not
         // used.
         CacheCleanFragment.this.scannedBytes += cacheSize;
      }

      @Override
      public void onCleanFinished() {
         // Snapshots the pre-clean total before zeroing it for the rescan, because the next scan
         // overwrites scannedBytes.
         CacheCleanFragment.this.cleanedBytesBefore = CacheCleanFragment.this.scannedBytes;
         CacheCleanFragment.this.cleaning = true;
         CacheCleanFragment.this.scannedBytes = 0L;
         CacheCleanFragment.this.busy = true;
         CacheCleanFragment.this.cacheOptimizer.scan();
      }
   }

   /**
    * Attached to the top bar. The end of its animation restarts memory polling, which message 1
    * stopped.
    */
   public class ScanListener implements listener.ProgressListener {
      @Override
      public void onAnimationStart() {
      }

      @Override
      public void onAnimationEnd() {
         CacheCleanFragment.this.polling = true;
         CacheCleanFragment.this.handler.sendEmptyMessage(0);
      }
   }

   public class CleanListener implements listener.ProgressListener {
      @Override
      public void onAnimationStart() {
      }

      @Override
      public void onAnimationEnd() {
         // Clears cleaning once the bottom stick has finished animating to the new size, which
         // allows scans in onResume again.
         CacheCleanFragment.this.cleaning = false;
      }
   }

   /**
    * The result argument is ignored. Only the size is kept, and the results are shown after the
    * same minimum delay used in onScanFinished.
    */
   public class SizeListener implements com.belnelor.engine.optimize.MemoryOptimizeListener {
      @Override
      public void onSizeMeasured(long size, int result) {
         CacheCleanFragment.this.cleanedBytes = size;
         // keep the progress animation visible for at least three seconds
         CacheCleanFragment.this.remainingDelay = System.currentTimeMillis() - CacheCleanFragment.this.startTime;
         if (CacheCleanFragment.this.remainingDelay < 3000L) {
            CacheCleanFragment.this.remainingDelay = 3000L - CacheCleanFragment.this.remainingDelay;
         } else {
            CacheCleanFragment.this.remainingDelay = 0L;
         }

         CacheCleanFragment.this.handler.sendEmptyMessageDelayed(2, CacheCleanFragment.this.remainingDelay);
      }
   }
}
