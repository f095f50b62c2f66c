/*
 * Runs malware scans as background AsyncTasks, one per ScanListener, kept in a concurrent map
 * keyed by that listener. init must run before getInstance, which throws while no instance exists.
 * The scan mode picks the targets: installed apps, APK files under external storage, both, or a
 * given list of package names. Each target goes through the duplicate-entry check and then
 * MalwareScanner, and each result is published as a ScanProgress to its listener and, if it is a
 * finding, to EventLogger. When a task finishes, a handler message removes every task that is no
 * longer running, and static helpers read and write the realtime option flags in ScanPrefs.
 */
package scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.eventlog.EventLogger;
import app.feature.FeatureGate;
import app.malscan.MalwareScanner;
import app.malscan.PatternDatabase;
import app.malscan.ZipDuplicateChecker;
import app.platform.ScanPrefs;
import app.stub.DisabledCheck;
import device.util.IntentHelper;
import device.util.PackageLookup;

public class ScanEngine {
	private Context context;
	private MalwareScanner malwareScanner = null;
	private DisabledCheck disabledCheck = null;
	private FeatureGate featureGate = null;
	private ZipDuplicateChecker duplicateChecker = null;
	private EventLogger reporter = null;
	List installedApps;
	/**
	 * Maps each ScanListener to its ScanTask, so a listener has at most one entry because put
	 * replaces it. Entries leave through cancelTask, through the stale-task branch of scan, or
	 * through the handler sweep after a task finishes.
	 */
	private ConcurrentHashMap tasks;
	private static ScanEngine instance;

	/**
	 * Only init calls this, under the class lock, so a single engine and one opened malware
	 * scanner exist per process.
	 */
	private ScanEngine(Context paramContext) {
		context = paramContext;
		tasks = new ConcurrentHashMap();
		malwareScanner = new MalwareScanner(paramContext);
		malwareScanner.open();
		disabledCheck = new DisabledCheck(paramContext);
		disabledCheck.isSupported();
		featureGate = new FeatureGate(paramContext);
		featureGate.isEnabled();
		duplicateChecker = new ZipDuplicateChecker();
		handler = new ScanHandler(this);
	}

	/**
	 * The mode sets the work: 1281 is a package-name list, 1282 installed apps, 1283 APKs on
	 * external storage and 1284 both. Only onPreExecute resets found, so a full scan counts its
	 * findings across both phases.
	 */
	private class ScanTask extends AsyncTask {
		private Context context = getContext();
		private ScanListener listener;
		private int total;
		private int done;
		private ArrayList items;
		private int found = 0;
		private int mode = -1;
		private boolean cancelled = false;
		private boolean running = true;
		private final PackageManager packageManager = context.getPackageManager();

		/**
		 * The filter does the work through side effects. It adds matching .apk paths to the list
		 * and recurses into subdirectories, merging their results. The array that listFiles
		 * returns is ignored, and the second argument grows by one per directory level.
		 */
		private ArrayList collectApks(File paramFile, final int paramInt)
		{
			final ArrayList localArrayList = new ArrayList();
			FileFilter localFileFilter;
			localFileFilter = new FileFilter() {
				public boolean accept(File pathname) {
					// The extension test is case-insensitive under the default locale, so a file
					// named App.APK is collected.
					if (pathname.exists() && pathname.isFile()
							&& pathname.getName().toLowerCase(Locale.getDefault()).endsWith(".apk")) {

						localArrayList.add(pathname.getAbsolutePath());
						return true;
					}
					if (pathname.isDirectory() && pathname.exists()) {
						localArrayList.addAll(collectApks(pathname, paramInt + 1));
					}
					return false;
				}
			};

			paramFile.listFiles(localFileFilter);
			return localArrayList;
		}

		/**
		 * Stays true from construction until finishScan. onCancelled does not clear it.
		 */
		public static boolean isRunning(ScanTask paramScanTask)
		{
			return paramScanTask.running;
		}

		public ScanTask(ScanListener paramScanListener, int paramInt) {
			mode = paramInt;
			listener = paramScanListener;
			items = null;

			malwareScanner.open();
		}

		/**
		 * Runs the duplicate-entry check on the APK at sourceDir first, and any exception counts
		 * as no finding. Only an empty result falls through to the malware scanner. The 100 ms
		 * sleep paces every item, and an interrupt from cancel(true) only ends that sleep early.
		 */
		private String diagnoseApp(ApplicationInfo paramApplicationInfo)
		{
			String str = null;
			try {
				str = duplicateChecker.checkDuplicateEntries(paramApplicationInfo.sourceDir);
			} catch (Exception localException) {
			}
			if (TextUtils.isEmpty(str))
				str = malwareScanner.scanApplication(paramApplicationInfo);
			try {
				Thread.sleep(100L);
			} catch (InterruptedException localInterruptedException) {
			}
			return str;
		}

		private String diagnoseFile(File paramFile)
		{
			return diagnoseApkPath(paramFile.getAbsolutePath());
		}

		/**
		 * Same order as diagnoseApp, but for an APK path rather than an installed app.
		 */
		private String diagnoseApkPath(String paramString)
		{
			String str = null;
			try {
				str = duplicateChecker.checkDuplicateEntries(paramString);
			} catch (Exception localException) {
			}
			if (TextUtils.isEmpty(str))
				str = malwareScanner.scanApkFile(paramString);
			try {
				Thread.sleep(100L);
			} catch (InterruptedException localInterruptedException) {
			}
			return str;
		}

		public void setTotal(int paramInt) {
			total = paramInt;
		}

		/**
		 * Increments done before publishing, so the first item reports current 1. The third of ten
		 * items reports 3 of 10, which reportProgress turns into 30 percent.
		 */
		private void publishItem(ScanProgress paramScanProgress)
		{
			done = (1 + done);
			paramScanProgress.total = getTotal();
			paramScanProgress.current = done;
			ScanProgress[] arrayOfScanProgress = new ScanProgress[1];
			arrayOfScanProgress[0] = paramScanProgress;
			publishProgress(arrayOfScanProgress);
		}

		/**
		 * Status 2 marks a file result and buildResult uses 1 for apps. Type 8192 with flag 1 is a
		 * finding, and 8193 with flag -1 and a null diagnosis is clean. packageName holds the
		 * absolute file path here.
		 */
		private ScanProgress buildFileResult(boolean paramBoolean, String paramString1, String paramString2)
		{
			ScanProgress localScanProgress = new ScanProgress();
			ScanItem localScanItem = new ScanItem();
			localScanItem.packageName = paramString2;
			localScanItem.status = 2;
			if (true == paramBoolean) {
				localScanProgress.type = 8192;
				localScanItem.flag = 1;
				localScanItem.diagnosis = paramString1;
			} else {
				localScanProgress.type = 8193;
				localScanItem.flag = -1;
				localScanItem.diagnosis = null;
			}
			localScanProgress.items.add(localScanItem);
			return localScanProgress;
		}

		/**
		 * A null ApplicationInfo gives an empty package name, which is how emptyResult still
		 * yields a publishable item.
		 */
		private ScanProgress buildResult(boolean paramBoolean, String paramString, ApplicationInfo paramApplicationInfo)
		{
			ScanProgress localScanProgress = new ScanProgress();
			ScanItem localScanItem = new ScanItem();
			if (paramApplicationInfo != null)
				localScanItem.packageName = paramApplicationInfo.packageName;
			else
				localScanItem.packageName = "";
			localScanItem.status = 1;
			if (true == paramBoolean) {
				localScanProgress.type = 8192;
				localScanItem.flag = 1;
				localScanItem.diagnosis = paramString;
			} else {
				localScanProgress.type = 8193;
				localScanItem.flag = -1;
				localScanItem.diagnosis = null;
			}
			localScanProgress.items.add(localScanItem);
			return localScanProgress;
		}

		/**
		 * Copies the given list into a new one, so later changes to the caller's list do not reach
		 * the task.
		 */
		private void setItems(ArrayList paramArrayList)
		{
			items = new ArrayList();
			items.addAll(paramArrayList);
		}

		/**
		 * Each phase resets done and total, so the reported percentage restarts from zero for the
		 * storage phase.
		 */
		private void runFullScan()
		{
			scanInstalledApps();
			scanDirectory();
		}

		/**
		 * Any non-null diagnosis counts as a finding here, an empty string included.
		 */
		private ScanProgress scanFile(File paramFile) {
			String str = diagnoseFile(paramFile);
			boolean bool = false;
			if (str != null) {
				bool = true;
				found = (1 + found);
			}
			return buildFileResult(bool, str, paramFile.getAbsolutePath());
		}

		/**
		 * An empty name or a package that is not installed yields emptyResult, which is still
		 * published and counted in done.
		 */
		private ScanProgress scanPackage(final String paramString)
		{

			if (TextUtils.isEmpty(paramString)) {
				return emptyResult();
			}

			try {
				ApplicationInfo localApplicationInfo = packageManager.getApplicationInfo(paramString, 0);

				return scanApp(localApplicationInfo);
			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			}
			return emptyResult();
		}

		private ScanProgress emptyResult() {
			return buildResult(false, null, null);
		}

		/**
		 * Goes on only when the storage status from IntentHelper equals 3 and the path is an
		 * existing directory. All paths are collected before scanning, so total is known before
		 * the first item is published.
		 */
		private void scanDirectory() {
			if (cancelled)
				return;
			if (IntentHelper.getExternalStorageStatus() != 3)
				return;

			String path = IntentHelper.getExternalStoragePath();

			if (path == null) {
				return;
			}

			File dir = new File(path);
			if (dir.isDirectory() == false)
				return;

			done = 0;
			ArrayList apkPaths = collectApks(dir, 0);
			setTotal(apkPaths.size());
			Iterator localIterator = apkPaths.iterator();
			while (true) {
				if (cancelled)
					break;
				if (!localIterator.hasNext())
					break;
				publishItem(scanFile(new File((String) localIterator.next())));
			}

		}

		/**
		 * Iterates the installed-app list that onPreExecute fetched for this task.
		 */
		private void scanInstalledApps()
		{
			setTotal(installedApps.size());
			done = 0;
			malwareScanner.close();
			Iterator localIterator = installedApps.iterator();
			while ((true)) {
				if (cancelled)
					break;
				if (localIterator.hasNext() == false)
					break;

				ApplicationInfo localApplicationInfo = (android.content.pm.ApplicationInfo) localIterator.next();

				publishItem(scanApp(localApplicationInfo));
			}
		}

		/**
		 * Like the other loops, this one checks cancelled between items.
		 */
		private void scanList(ArrayList<String> paramArrayList)
		{
			// A null or empty list returns without publishing anything and leaves total untouched.
			if ((paramArrayList == null) || (paramArrayList.isEmpty()))
				return;
			setTotal(paramArrayList.size());
			done = 0;
			Iterator localIterator = paramArrayList.iterator();

			while (!cancelled && localIterator.hasNext()) {
				publishItem(scanPackage((String) localIterator.next()));
			}

		}

		/**
		 * Apps that PackageLookup.isSystemApp accepts are reported clean without being diagnosed.
		 * Otherwise only a non-empty diagnosis increments found and makes the result a finding.
		 */
		private ScanProgress scanApp(final ApplicationInfo applicationInfo) {

			if (PackageLookup.isSystemApp(applicationInfo)) {
				return buildResult(false, null, applicationInfo);
			}

			String diagnosis = diagnoseApp(applicationInfo);

			if (TextUtils.isEmpty(diagnosis)) {
				return buildResult(false, null, applicationInfo);
			}

			found = (1 + found);

			return buildResult(true, diagnosis, applicationInfo);
		}

		@SuppressWarnings("unchecked")
		protected Long doScan(final Integer... integers) {
			switch (mode) {
			case 1282:
				scanInstalledApps();
				break;
			case 1283:
				scanDirectory();
				break;
			case 1284:
				runFullScan();
				break;
			case 1281:
				scanList(items);
				break;
			}

			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return doScan((Integer[]) params);
		}

		/**
		 * The loops test this flag only between items, so the item being scanned still completes
		 * and is published.
		 */
		@SuppressWarnings("unused")
		public void markCancelled() {
			cancelled = true;

		}

		public int getTotal() {
			return total;
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			reportProgress((ScanProgress[]) values);
		}

		/**
		 * Percent uses integer division, so the first of three items gives 33. total is at least 1
		 * whenever an item is published, because each loop sets it to its list size first. The
		 * label lookup fails for file paths and missing packages, leaving it null. Only findings
		 * (type 8192) are logged, and a malware record is added only when none exists yet for that
		 * name.
		 */
		protected void reportProgress(ScanProgress... paramVarArgs) {
			super.onProgressUpdate(paramVarArgs);
			listener.onProgress(paramVarArgs[0].current * 100 / paramVarArgs[0].total, paramVarArgs[0]);
			String str1 = ((ScanItem) paramVarArgs[0].items.get(0)).packageName;
			String loadLabel = null;

			try {
				PackageManager pm = context.getPackageManager();
				loadLabel = pm.getApplicationInfo(str1, PackageManager.GET_META_DATA).loadLabel(pm).toString();
			} catch (Exception e) {

			}

			if (paramVarArgs[0].type == 8192) {
				reporter.logScanResult(str1, loadLabel, ((ScanItem) paramVarArgs[0].items.get(0)).diagnosis,
						((ScanItem) paramVarArgs[0].items.get(0)).status, 1);

				if (reporter.countMalware(((ScanItem) paramVarArgs[0].items.get(0)).packageName) == 0) {
					reporter.logMalware(((ScanItem) paramVarArgs[0].items.get(0)).packageName,
							((ScanItem) paramVarArgs[0].items.get(0)).diagnosis,
							((ScanItem) paramVarArgs[0].items.get(0)).status);
				}
			}
		}

		/**
		 * Clears running before sending message 4096, so the handler sweep that follows drops this
		 * task from the map. It also logs event 8003 with the number of findings.
		 */
		protected void finishScan(Long paramLong)
		{
			super.onPostExecute(paramLong);
			running = false;

			if (reporter != null)
				reporter.logEvent(8003, String.valueOf(found));

			listener.onComplete();
			handler.sendEmptyMessage(4096);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (reporter != null)
				reporter.logEvent(8002, String.valueOf(found));

			listener.onCancel();
			markCancelled();
		}

		@Override
		protected void onPostExecute(Object paramObject) {
			finishScan((Long) paramObject);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cancelled = false;
			found = 0;
			reporter = EventLogger.getInstance(context);

			reporter.logEvent(8001, String.valueOf(mode));

			installedApps = packageManager.getInstalledApplications(0);
			listener.onStart();
		}

	}

	static ScanHandler getHandler(ScanEngine ie)
	{
		return ie.handler;
	}

	private ScanHandler handler;

	/**
	 * Holds the engine weakly, so a pending message does nothing once the engine has been
	 * collected.
	 */
	static class ScanHandler extends Handler {
		WeakReference<ScanEngine> ref;

		ScanHandler(ScanEngine paramScanEngine) {
			ref = new WeakReference<ScanEngine>(paramScanEngine);
		}

		public void handleMessage(Message paramMessage) {
			// Drops the tasks that are no longer running.
			if (paramMessage.what == 4096) {
				ScanEngine localScanEngine = this.ref.get();
				if (localScanEngine != null) {
					// A ConcurrentHashMap iterator tolerates removals during iteration, so entries
					// can be deleted inside this loop without a ConcurrentModificationException.
					Iterator localIterator = ScanEngine.getTasks(localScanEngine).keySet().iterator();
					while (localIterator.hasNext()) {
						ScanListener localScanListener = (ScanListener) localIterator.next();
						if (!ScanEngine.ScanTask.isRunning((ScanEngine.ScanTask) ScanEngine.getTasks(localScanEngine)
								.get(localScanListener)))
							ScanEngine.getTasks(localScanEngine).remove(localScanListener);
					}
				}
			}
		}
	}

	static EventLogger getReporter(ScanEngine ie) {
		return ie.reporter;
	}

	static ZipDuplicateChecker getDuplicateChecker(ScanEngine ie) {
		return ie.duplicateChecker;
	}

	static MalwareScanner getMalwareScanner(ScanEngine ie) {
		return ie.malwareScanner;
	}

	static ConcurrentHashMap getTasks(ScanEngine ie) {
		return ie.tasks;
	}

	static void setReporter(ScanEngine ie, EventLogger reporter) {
		ie.reporter = reporter;
	}

	private void putTask(ScanListener listener, ScanTask task) {
		tasks.put(listener, task);
	}

	private ScanTask startTask(ScanListener listener, int scanMode) {
		return startTaskWithList(listener , scanMode , null);
	}

	/**
	 * Looks up executeOnExecutor and THREAD_POOL_EXECUTOR by reflection, so tasks run on the
	 * shared pool and can overlap. Any reflection failure is caught and ignored, and the task is
	 * returned unstarted.
	 */
	private ScanTask startTaskWithList(ScanListener listener, int scanMode, ArrayList object) {
		ScanTask localScanTask = new ScanTask(listener, scanMode);
		if (object != null)
			localScanTask.setItems(object);
		try {
			Method m = Class.forName("android.os.AsyncTask").getMethod("executeOnExecutor", Executor.class,
					Object[].class);
			Field f = Class.forName("android.os.AsyncTask").getField("THREAD_POOL_EXECUTOR");
			// THREAD_POOL_EXECUTOR is static, so the instance passed to Field.get is ignored.
			Executor e = (Executor) f.get(localScanTask);
			m.invoke(localScanTask, e, new Integer[] {});
		} catch (ClassNotFoundException e) {

		} catch (NoSuchMethodException e) {

		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {
		}

		return localScanTask;
	}

	private void startAll(ScanListener listener) {
		putTask(listener, startTask(listener, 1284));
	}

	private void startDirScan(ScanListener listener) {
		putTask(listener, startTask(listener, 1283));
	}

	private void startAppScan(ScanListener listener) {
		putTask(listener, startTask(listener, 1282));
	}

	private void startListScan(ScanListener listener, final ArrayList items) {
		putTask(listener, startTaskWithList(listener, 1281, items));
	}

	private Context getContext() {
		return context;
	}

	public synchronized static ScanEngine getInstance() throws ClearException {
		if (instance == null)
			throw new ClearException("Fail to Init IxScanner-Engine");
		return instance;
	}

	private ScanTask getTask(ScanListener paramScanListener) {
		return (ScanTask) tasks.get(paramScanListener);
	}

	/**
	 * Runs the one-time alarm cleanup first, then creates the singleton only once. Later calls
	 * keep the first context.
	 */
	public synchronized static void init(Context context) {
		ScanAlarms.cancelStaleAlarms(context);
		if (instance == null)
			instance = new ScanEngine(context);

	}

	private boolean hasTask(ScanListener paramScanListener) {
		return tasks.containsKey(paramScanListener);
	}

	/**
	 * Code 260 is the master status flag, and 257, 258 and 259 are the boot, mount and installed
	 * options. Any other code returns false.
	 */
	public static boolean isEnabled(Context paramContext) {
		return isEnabled(paramContext, 260);
	}

	public static boolean isEnabled(Context paramContext, int paramInt) {
		boolean bool = false;

		switch (paramInt) {
		case 257:
			bool = ScanPrefs.isOptionRealtimeBoot(paramContext);
			break;
		case 258:
			bool = ScanPrefs.isOptionRealtimeMount(paramContext);
			break;
		case 259:
			bool = ScanPrefs.isOptionRealtimeInstalled(paramContext);
			break;
		case 260:
			bool = ScanPrefs.isOptionRealtimeStatus(paramContext);
			break;
		}
		return bool;

	}

	/**
	 * A listener with no task makes the removed value null, and the resulting exception is caught
	 * by the Throwable handler and ignored.
	 */
	private void removeTask(ScanListener paramScanListener) {
		try {

			ScanTask localScanTask = (ScanTask) tasks.remove(paramScanListener);

			localScanTask.finalize();
		} catch (Throwable localThrowable) {
		}

	}

	public static void setEnabled(Context paramContext, boolean paramBoolean) {
		setEnabled(paramContext, 260, paramBoolean);
	}

	/**
	 * Turning the master flag 260 off also clears the boot, mount and installed options. Turning
	 * it on leaves them unchanged.
	 */
	public static void setEnabled(Context paramContext, int paramInt, boolean paramBoolean) {

		switch (paramInt) {
		case 257:
			ScanPrefs.setOptionRealtimeBoot(paramContext, paramBoolean);
			break;
		case 258:
			ScanPrefs.setOptionRealtimeMount(paramContext, paramBoolean);
			break;
		case 259:
			ScanPrefs.setOptionRealtimeInstalled(paramContext, paramBoolean);
			break;
		case 260:
			ScanPrefs.setOptionRealtimeStatus(paramContext, paramBoolean);
			if (paramBoolean == false) {
				ScanPrefs.setOptionRealtimeBoot(paramContext, false);
				ScanPrefs.setOptionRealtimeMount(paramContext, false);
				ScanPrefs.setOptionRealtimeInstalled(paramContext, false);
			}

			break;
		}

	}

	/**
	 * cancel(true) interrupts the worker and markCancelled stops its loop at the next item. The
	 * map entry is then removed at once, since onCancelled does not clear running for the sweep.
	 */
	public synchronized void cancelTask(ScanListener listener) {
		if (listener == null)
			return;

		ScanTask task = getTask(listener);

		if (task != null) {
			task.cancel(true);
			task.markCancelled();
		}
		removeTask(listener);
	}

	/**
	 * With cancelOld set, an existing task is cancelled and replaced. Without it, a task still
	 * running makes this call a no-op, while a finished one is dropped and a new one started. Mode
	 * 1281 with a null or empty list starts nothing, and neither does an unknown type.
	 */
	public synchronized void scan(final ScanListener listener, int type, ArrayList targetList, boolean cancelOld) {
		if (listener == null)
			return;
		if (hasTask(listener)) {
			if (cancelOld)
				cancelTask(listener);
			else {
				if (ScanEngine.ScanTask.isRunning(getTask(listener)))
					return;

				getTask(listener).cancel(true);

				removeTask(listener);
			}
		}

		// This check runs after any removal above, so replacing the only task also releases the
		// pattern database before the new task starts.
		if (tasks.size() == 0)
			PatternDatabase.releaseIfActive(context);

		switch (type) {
		case 1284:
			startAll(listener);
			break;
		case 1283:
			startDirScan(listener);
			break;
		case 1282:
			startAppScan(listener);
			break;
		case 1281:
			if ((targetList != null) && (!targetList.isEmpty()))
				startListScan(listener, targetList);
			break;
		}
	}

	public synchronized boolean isRunning(ScanListener paramScanListener) {

		if (paramScanListener == null)
			return false;

		if (tasks.get(paramScanListener) != null) {
			return ScanTask.isRunning((ScanEngine.ScanTask) tasks.get(paramScanListener));
		}
		return false;
	}

}
