package com.belnelor.engine.optimize;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Measures the cache of every installed package and asks the system to free the caches. The work
 * runs on a worker thread; the listener is called on the main thread.
 */
public class IxCacheOptimizer {
    /**
     * How long one size query or a clean may take before it counts as finished. The system
     * answers through an observer, which it may never call when the app lacks the permission.
     */
    private static final long OBSERVER_TIMEOUT_MS = 3000L;
    /**
     * One instance per process, holding the application context, so no activity is kept alive by
     * it.
     */
    private static IxCacheOptimizer instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CacheOptimizeListener listener;

    private IxCacheOptimizer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One optimizer per process; each call makes the given listener the one that is told.
     */
    public static synchronized IxCacheOptimizer getInstance(Context context, CacheOptimizeListener listener) {
        if (instance == null) {
            instance = new IxCacheOptimizer(context);
        }
        // The listener is replaced on every call. A scan or clean already running keeps the
        // listener captured when it started.
        instance.listener = listener;
        return instance;
    }

    /**
     * Reports each installed package's cache size with the running sum, then onScanFinished.
     */
    public void scan() {
        final CacheOptimizeListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                List<ApplicationInfo> apps = pm.getInstalledApplications(0);
                long total = 0L;
                for (ApplicationInfo app : apps) {
                    final String packageName = app.packageName;
                    // Below API 26 each query may block up to OBSERVER_TIMEOUT_MS. With 100
                    // packages that never answer, the scan takes up to 300 s.
                    final long size = getCacheSize(pm, app);
                    total += size;
                    // Copied into a final local so the posted runnable reports the sum as of this
                    // package.
                    final long sum = total;
                    // Posts to one looper run in order, so progress arrives in package order and
                    // onScanFinished comes after the last one.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) target.onScanProgress(packageName, size, sum);
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) target.onScanFinished();
                    }
                });
            }
        }, "IxCacheOptimizer-scan").start();
    }

    /**
     * Asks the system to free as much cache as it can (all packages' caches), waits for its
     * answer, then reports onCleanFinished.
     */
    public void clean() {
        final CacheOptimizeListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch done = new CountDownLatch(1);
                try {
                    // Hidden API: requests freeing of Long.MAX_VALUE bytes, which clears every
                    // package's cache. Needs CLEAR_APP_CACHE.
                    context.getPackageManager().freeStorageAndNotify(Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName, boolean succeeded) {
                            done.countDown();
                        }
                    });
                    // The result of await is ignored, so a timeout is handled the same as an
                    // answer.
                    done.await(OBSERVER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (SecurityException | InterruptedException e) {
                    // nothing was freed; the rescan shows the sizes as they are
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) target.onCleanFinished();
                    }
                });
            }
        }, "IxCacheOptimizer-clean").start();
    }

    /**
     * Cache bytes of one package, internal and external; 0 when the size cannot be read. From API
     * 26 through StorageStatsManager, below through the hidden getPackageSizeInfo.
     */
    private long getCacheSize(PackageManager pm, ApplicationInfo app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            // A null storageUuid means the app lives on the default internal volume.
            UUID uuid = app.storageUuid != null ? app.storageUuid : StorageManager.UUID_DEFAULT;
            try {
                // For other packages this throws SecurityException without usage access. The catch
                // below then reports 0.
                StorageStats stats = ssm.queryStatsForPackage(uuid, app.packageName, Process.myUserHandle());
                return stats.getCacheBytes();
            } catch (Exception e) {
                return 0L;
            }
        }
        // A one-element array, so the observer callback can write the size back.
        final long[] size = new long[1];
        final CountDownLatch done = new CountDownLatch(1);
        try {
            pm.getPackageSizeInfo(app.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded && stats != null) {
                        size[0] = stats.cacheSize + stats.externalCacheSize;
                    }
                    done.countDown();
                }
            });
            // On a timeout the size stays 0. An answer that arrives later writes into an array
            // nobody reads.
            done.await(OBSERVER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Covers a refused call as well as the hidden method being absent at run time.
            return 0L;
        }
        return size[0];
    }
}
