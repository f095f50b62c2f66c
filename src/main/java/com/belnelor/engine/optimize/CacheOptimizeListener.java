package com.belnelor.engine.optimize;

/**
 * Callbacks of IxCacheOptimizer, delivered on the main thread: one onScanProgress per installed
 * package (its cache size and the running sum), then onScanFinished; onCleanFinished after a clean.
 */
public interface CacheOptimizeListener {
    /**
     * totalSize is the sum of cacheSize over all packages reported so far.
     */
    void onScanProgress(String packageName, long cacheSize, long totalSize);

    void onScanFinished();

    void onCleanFinished();
}
