package app.cleanup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.platform.ScanPrefs;
import com.belnelor.nosmobile.activity.ScanResultActivity;
import com.belnelor.nosmobile.view.ScanFindView;
import com.belnelor.nosmobile.view.ScanProgressView;
import scan.ScanEngine;
import scan.ScanItem;
import scan.ScanListener;
import scan.ScanProgress;

/**
 * The scan tab. The start button runs a scan of the configured scanner type and opens the scan
 * panel, which shows the percent, the current item, the counts and the finds. Closing the panel
 * cancels a running scan; a completed scan with finds opens the scan results.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
   private Button scanButton;
   private TextView statusText;
   private View scanPanel;
   private ScanProgressView progressView;
   private TextView percentText;
   private TextView itemText;
   private TextView countText;
   private ScanFindView findView;
   private Button stopButton;
   /**
    * The same listener object is passed to scan and to cancelTask.
    */
   private HomeFragment.HomeScanListener scanListener = new HomeFragment.HomeScanListener();
   /**
    * Set by onStart and cleared by onComplete, onCancel and closePanel. A cancel is sent only
    * while it is true.
    */
   private boolean scanning;
   private int scannedCount;
   private int foundCount;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(res.Layouts.homeFragment, container, false);
      this.scanButton = (Button)view.findViewById(res.ViewIds.homeFragmentScanButton);
      this.scanButton.setOnClickListener(this);
      this.statusText = (TextView)view.findViewById(res.ViewIds.homeFragmentStatusText);
      this.scanPanel = view.findViewById(res.ViewIds.homeFragmentScanPanel);
      this.progressView = (ScanProgressView)view.findViewById(res.ViewIds.homeFragmentProgress);
      this.percentText = (TextView)view.findViewById(res.ViewIds.homeFragmentPercentText);
      this.itemText = (TextView)view.findViewById(res.ViewIds.homeFragmentItemText);
      this.countText = (TextView)view.findViewById(res.ViewIds.homeFragmentCountText);
      this.findView = (ScanFindView)view.findViewById(res.ViewIds.homeFragmentFindView);
      this.stopButton = (Button)view.findViewById(res.ViewIds.homeFragmentStopButton);
      this.stopButton.setOnClickListener(this);
      return view;
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (res.ViewIds.homeFragmentScanButton == id) {
         this.startScan();
      } else if (res.ViewIds.homeFragmentStopButton == id) {
         this.closePanel();
      }
   }

   /**
    * The listener's onStart runs before scan returns and resets the panel; a scan that is still
    * running for this listener is kept.
    */
   private void startScan() {
      this.scanPanel.setVisibility(View.VISIBLE);
      this.scanButton.setVisibility(View.GONE);
      // Given the application context, not the activity.
      ScanEngine.init(this.getActivity().getApplicationContext());
      // The scanner type is read at each start, so a changed setting applies to the next scan.
      ScanEngine.getInstance().scan(this.scanListener, ScanPrefs.getOptionScannerType(this.getActivity().getApplicationContext()), null, false);
   }

   public boolean isPanelOpen() {
      // False before onCreateView has run, when there is no panel yet.
      return this.scanPanel != null && this.scanPanel.getVisibility() == View.VISIBLE;
   }

   /**
    * Hides the scan panel; a running scan is cancelled and reports onCancel.
    */
   public void closePanel() {
      if (this.scanning) {
         ScanEngine.getInstance().cancelTask(this.scanListener);
         // Cleared at once, so a second close does not send another cancel.
         this.scanning = false;
      }
      // The panel closes even when no scan is running.
      this.scanPanel.setVisibility(View.GONE);
      this.scanButton.setVisibility(View.VISIBLE);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // A scan still running when the fragment is destroyed is cancelled. Its onCancel may still
      // arrive and writes to the kept views.
      if (this.scanning) {
         ScanEngine.getInstance().cancelTask(this.scanListener);
      }
   }

   /**
    * Reads strings through the views, which keep working after the fragment is detached, when a
    * cancelled scan still reports.
    */
   private String text(int id, Object... args) {
      return this.scanPanel.getResources().getString(id, args);
   }

   private void showCounts() {
      // With 120 items scanned and 3 found, the count string gets 120 and 3 as its two arguments.
      this.countText.setText(this.text(res.Strings.homeFragmentCount, this.scannedCount, this.foundCount));
      this.findView.setFindNumber(this.foundCount);
   }

   /**
    * Called on the main thread. scannedCount counts every item of the run, so in a full scan it
    * adds the APK files to the installed apps, while the engine's own total restarts per phase.
    */
   private class HomeScanListener implements ScanListener {
      @Override
      public void onStart() {
         HomeFragment.this.scanning = true;
         HomeFragment.this.scannedCount = 0;
         HomeFragment.this.foundCount = 0;
         HomeFragment.this.progressView.setProgress(0.0f);
         HomeFragment.this.percentText.setText(HomeFragment.this.text(res.Strings.homeFragmentPercent, 0));
         HomeFragment.this.itemText.setText("");
         HomeFragment.this.statusText.setText(HomeFragment.this.text(res.Strings.homeFragmentScanning));
         HomeFragment.this.showCounts();
      }

      @Override
      public void onProgress(int progress, ScanProgress scanProgress) {
         // Every progress report counts as one item, whatever its type.
         HomeFragment.this.scannedCount++;
         // 8192 is a detection.
         if (scanProgress.type == 8192) {
            HomeFragment.this.foundCount++;
         }
         // 100 percent is drawn as nearly full: the view wraps exactly 1.0 back to an empty ring.
         HomeFragment.this.progressView.setProgress(Math.min(progress, 99) / 100.0f);
         // The text shows the real value up to 100 while the ring stops at 99, so progress 100
         // draws 0.99.
         HomeFragment.this.percentText.setText(HomeFragment.this.text(res.Strings.homeFragmentPercent, progress));
         // The report must hold at least one item. Only the first one is shown.
         HomeFragment.this.itemText.setText(((ScanItem)scanProgress.items.get(0)).packageName);
         HomeFragment.this.showCounts();
      }

      @Override
      public void onComplete() {
         HomeFragment.this.scanning = false;
         // A value above 1 draws the ring as complete.
         HomeFragment.this.progressView.setProgress(2.0f);
         HomeFragment.this.itemText.setText("");
         // Results open only when something was found. totalNum is the whole run's item count, and
         // in a full scan it includes the APK files.
         if (HomeFragment.this.foundCount > 0) {
            HomeFragment.this.statusText.setText(HomeFragment.this.text(res.Strings.homeFragmentFound, HomeFragment.this.foundCount));
            Intent intent = new Intent(HomeFragment.this.getActivity(), ScanResultActivity.class);
            intent.putExtra("totalNum", HomeFragment.this.scannedCount);
            HomeFragment.this.startActivity(intent);
         } else {
            HomeFragment.this.statusText.setText(HomeFragment.this.text(res.Strings.homeFragmentClean));
         }
      }

      @Override
      public void onCancel() {
         // The ring, the counts and the panel stay as they were; only the status text changes.
         HomeFragment.this.scanning = false;
         HomeFragment.this.statusText.setText(HomeFragment.this.text(res.Strings.homeFragmentCancelled));
      }
   }
}
