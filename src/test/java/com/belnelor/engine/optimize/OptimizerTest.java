/*
 * Tests the cache optimizer's scan and clean, and the memory optimizer's white list, under
 * Robolectric shadows. Fake packages get cache sizes through the StorageStatsManager shadow. The
 * optimizer reports from its own thread, and the listener's main-thread callbacks append strings
 * to events, which await polls for and then clears. The FreeingPackageManager shadow, registered
 * for the whole class, plays the system's part when clean frees storage.
 */
package com.belnelor.engine.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Singletons;

/** Cache scan and clean, and the memory optimizer's white list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OptimizerTest.FreeingPackageManager.class)
public class OptimizerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Callback strings in arrival order; await removes them after each match.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
	}

	@Test
	public void scanSumsCacheSizesAndCleanLowersThem() throws Exception {
		setCache("com.example.a", 1000);
		setCache("com.example.b", 2000);
		setCache("com.example.c", 3000);
		// sum holds the running total of one scan: each progress call must report that running
		// total, and finishing resets it for the next scan.
		IxCacheOptimizer optimizer = IxCacheOptimizer.getInstance(app, new CacheOptimizeListener() {
			long sum;

			public void onScanProgress(String pkg, long size, long total) {
				sum += size;
				assertEquals(sum, total);
			}

			public void onScanFinished() {
				events.add("scanned " + sum);
				sum = 0;
			}

			public void onCleanFinished() {
				events.add("cleaned");
			}
		});
		optimizer.scan();
		// 1000 + 2000 + 3000.
		await("scanned 6000");

		optimizer.clean();
		await("cleaned");
		optimizer.scan();
		// Clean cleared every stored size, so the rescan sums to 0.
		await("scanned 0");
	}

	@Test
	public void memoryOptimizeEndsOnlyProcessesNotWhiteListed() {
		ActivityManager am = app.getSystemService(ActivityManager.class);
		// Two running processes, one per package.
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.one"), process("com.example.two")));
		WhiteListManager.getInstance(app).addPackage("com.example.two");

		// The callback receives the freed size and the count of ended processes.
		new MemoryOptimizer(app).optimize(app, (size, count) -> events.add(size + " bytes, " + count + " ended"));

		// Only com.example.one, which is not white-listed, is ended; the freed size reads 0 here.
		assertEquals(Arrays.asList("0 bytes, 1 ended"), events);
		// The shadow records the package whose background processes were killed.
		assertEquals("com.example.one", shadowOf(am).getBackgroundPackage());
	}

	/**
	 * Installs pkg and registers cacheBytes for it on the default volume and the current user,
	 * where the cache scan reads its sizes.
	 */
	private void setCache(String pkg, long bytes) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		StorageStats stats = new StorageStats();
		stats.cacheBytes = bytes;
		shadowOf(app.getSystemService(StorageStatsManager.class))
				.addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
	}

	private static ActivityManager.RunningAppProcessInfo process(String pkg) {
		// 1000 is the pid argument; the process name and its only package are both pkg.
		return new ActivityManager.RunningAppProcessInfo(pkg, 1000, new String[] { pkg });
	}

	/** Waits for the optimizer's worker thread, running the main looper for its callbacks. */
	private void await(String event) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 s; idling the main looper each round runs callbacks
		// posted from the worker thread.
		for (int i = 0; i < 1000 && !events.contains(event); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(events + " lacks " + event, events.contains(event));
		// Clearing makes a later await for the same string require a new event.
		events.clear();
	}

	/**
	 * The system's side of freeStorageAndNotify, which Robolectric leaves out (no sizes lowered, no
	 * answer, so clean would wait its 3 s in real time): every cache freed, then the answer. The
	 * two-argument form the app calls, since ShadowPackageManager stubs that one itself.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class FreeingPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
			// Order matters: the sizes are gone before onRemoveCompleted, so whatever the app does
			// on that answer sees the freed state.
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class)).clearStorageStats();
			try {
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				// RemoteException is checked, so it is wrapped to keep the shadow method's
				// signature.
				throw new IllegalStateException(e);
			}
		}
	}
}
