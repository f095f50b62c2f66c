/*
 * Shows two tabs: a list of scan records read from the EventLogger repository, and a list of
 * messages built from its event records. Tapping a scan record opens a one-button ConfirmDialog
 * that shows the app's label and diagnostic text, rendered as HTML. The dialog and its callback
 * are created on the first tap and reused afterwards. onResume refreshes both lists. Scan records
 * are re-read every time, but event messages are rebuilt only when the repository signature has
 * moved past lastSignature.
 */
package app.cleanup;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.eventlog.EventRecord;
import app.eventlog.EventLogger;
import app.eventlog.MessageBuilder;
import app.eventlog.ScanRecord;
import app.prefs.HtmlUtils;
import app.ui.FileListAdapter;
import app.ui.IconListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppCacheFragment extends Fragment implements AdapterView.OnItemClickListener {
   private EventLogger repository;
   /**
    * Raw list of scan records. onItemClick casts its entries to ScanRecord, so any other element
    * type fails there at run time.
    */
   private List appList;
   private IconListAdapter iconAdapter;
   private FileListAdapter appAdapter;
   private ListView appListView;
   private ListView iconListView;
   /**
    * The same list object is handed to iconAdapter in onCreateView, so reloadEvents must mutate it
    * in place rather than replace it.
    */
   private ArrayList eventMessages;
   private MessageBuilder messageBuilder;
   private List eventRecords;
   private String lastSignature;
   /**
    * Created lazily on the first item tap and kept for the fragment's lifetime; the showing check
    * in onItemClick relies on this single instance.
    */
   private dialog.ConfirmDialog dialog;
   private AppCacheFragment.DialogCallback dialogCallback;

   /**
    * Inflates a custom indicator whose text is the title. The title also serves as the tab spec's
    * tag, and contentId names the view shown when the tab is selected.
    */
   private void addIndicatorTab(TabHost tabHost, String title, int contentId) {
      View indicator = LayoutInflater.from(tabHost.getContext()).inflate(res.Layouts.tabIndicator, null);
      ((TextView)indicator.findViewById(res.Ids.tabTitle)).setText(title);
      tabHost.addTab(tabHost.newTabSpec(title).setIndicator(indicator).setContent(contentId));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.repository = EventLogger.getInstance(this.getActivity().getApplicationContext());
      this.appList = this.repository.getScanRecords();
      // Baseline for reloadEvents: the event list is rebuilt only when the repository signature
      // differs from this value.
      this.lastSignature = this.repository.getSignature();
      this.messageBuilder = MessageBuilder.getInstance(this.getActivity().getApplicationContext(), res.IntRes.eventMessages);
      // Built here, before any view exists, so the list view created later and reloadApps both
      // work against this one adapter instance.
      this.appAdapter = new FileListAdapter(this.getActivity().getApplicationContext(), res.Layouts.fileListItem, this.appList);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(res.Layouts.appCacheFragment, container, false);
      TabHost tabHost = (TabHost)view.findViewById(res.Ids.tabHost);
      tabHost.setup();
      this.addIndicatorTab(tabHost, this.getResources().getString(res.Strings.firstTabTitle), res.Ids.firstTabContent);
      this.addIndicatorTab(tabHost, this.getResources().getString(res.Strings.secondTabTitle), res.Ids.secondTabContent);
      tabHost.newTabSpec(this.getResources().getString(res.Strings.secondTabTitle));
      // Opens on the first tab, the scan-record list.
      tabHost.setCurrentTab(0);
      this.appListView = (ListView)view.findViewById(res.Ids.fileList);
      this.appListView.setAdapter(this.appAdapter);
      this.appListView.setOnItemClickListener(this);
      // One message per event record, in the order the repository returns them. This is rebuilt
      // each time the view is re-created.
      this.eventMessages = new ArrayList();
      this.eventRecords = this.repository.getEventRecords();
      Iterator iterator = this.eventRecords.iterator();

      while(iterator.hasNext()) {
         EventRecord record = (EventRecord)iterator.next();
         this.eventMessages.add(this.messageBuilder.build(record));
      }

      this.iconAdapter = new IconListAdapter(this.getActivity().getApplicationContext(), res.Layouts.iconListItem, this.eventMessages);
      this.iconListView = (ListView)view.findViewById(res.Ids.iconList);
      this.iconListView.setAdapter(this.iconAdapter);
      return view;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // Taps that arrive while the dialog is already showing are ignored, so a second tap cannot
      // replace the message under the user.
      if (this.dialog == null || !this.dialog.isShowing()) {
         if (this.dialogCallback == null) {
            this.dialogCallback = new AppCacheFragment.DialogCallback();
         }

         if (this.dialog == null) {
            this.dialog = new dialog.ConfirmDialog(this.getActivity(), this.dialogCallback);
         }

         // position indexes the adapter's current items, which reloadApps replaces on every
         // resume. The list and the view must therefore stay in step via notifyDataSetChanged.
         String packageName = ((ScanRecord)this.appAdapter.items.get(position)).getPackageName();
         String appName = ((ScanRecord)this.appAdapter.items.get(position)).getAppName();
         StringBuilder builder = new StringBuilder();
         // Chooses the prefix by suffix. For example, "sample.apk" gets the apk prefix, while
         // "com.sample.app" gets the app prefix.
         if (packageName.endsWith(".apk")) {
            builder.append(this.getResources().getString(res.Strings.apkPrefix));
         } else {
            builder.append(this.getResources().getString(res.Strings.appPrefix));
         }

         // The label falls back in three steps: the record's own appName if it is non-empty, then
         // the installed application's label from PackageManager, then the raw package name if the
         // package is not installed. Every branch ends with the separator and the record's
         // diagnostic text.
         if (!TextUtils.isEmpty(appName)) {
            builder.append(appName);
            builder.append(this.getResources().getString(res.Strings.separator));
            builder.append(((ScanRecord)this.appAdapter.items.get(position)).getDiag());
         } else {
            try {
               PackageManager packageManager = this.getActivity().getApplicationContext().getPackageManager();
               builder.append(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(packageManager).toString());
               builder.append(this.getResources().getString(res.Strings.separator));
               builder.append(((ScanRecord)this.appAdapter.items.get(position)).getDiag());
            } catch (PackageManager.NameNotFoundException e) {
               builder.append(packageName);
               builder.append(this.getResources().getString(res.Strings.separator));
               builder.append(((ScanRecord)this.appAdapter.items.get(position)).getDiag());
            }
         }

         this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         this.dialog.setTitleText(this.getResources().getString(res.Strings.detailDialogTitle));
         // The assembled string is parsed as HTML, so markup inside the resource strings, names or
         // diagnostics takes effect in the dialog.
         this.dialog.setMessage(HtmlUtils.fromHtml(builder.toString()));
         // The dialog closes only through its single button, which reaches
         // DialogCallback.onConfirm.
         this.dialog.setCanceledOnTouchOutside(false);
         this.dialog.setSingleButton();
         this.dialog.show();
         this.appAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Rebuilds the event messages only when the signature changed and is non-null. A null signature
    * keeps the current list and baseline. Clearing and refilling eventMessages in place keeps
    * iconAdapter bound to the same list.
    */
   public void reloadEvents() {
      String signature = this.repository.getSignature();
      if (signature != null && !signature.equals(this.lastSignature)) {
         this.eventMessages.clear();
         this.eventRecords = this.repository.getEventRecords();
         Iterator iterator = this.eventRecords.iterator();

         while(iterator.hasNext()) {
            EventRecord record = (EventRecord)iterator.next();
            this.eventMessages.add(this.messageBuilder.build(record));
         }

         this.iconAdapter.notifyDataSetChanged();
         this.lastSignature = signature;
      }

   }

   /**
    * Unlike reloadEvents, this re-reads scan records unconditionally and pushes them into the
    * existing adapter.
    */
   public void reloadApps() {
      this.appList = this.repository.getScanRecords();
      this.appAdapter.setItems(this.appList);
      this.appAdapter.notifyDataSetChanged();
   }

   /**
    * Runs after onCreateView, so both adapters and eventMessages exist when the reloads touch
    * them.
    */
   @Override
   public void onResume() {
      super.onResume();
      this.reloadApps();
      this.reloadEvents();
   }

   /**
    * Only a confirm does anything: it dismisses the shared dialog. Check-box changes and cancel
    * are ignored.
    */
   private class DialogCallback implements dialog.ConfirmDialog.ConfirmDialogCallback {
      @Override
      public void onConfirm() {
         AppCacheFragment.this.dialog.dismiss();
      }

      @Override
      public void onCheckedChanged(boolean confirmed) {
      }

      @Override
      public void onCancel() {
      }
   }
}
