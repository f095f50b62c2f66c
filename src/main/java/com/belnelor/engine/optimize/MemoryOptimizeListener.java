package com.belnelor.engine.optimize;

/**
 * Result of MemoryOptimizer.optimize: size is the memory freed in bytes, result the number of
 * packages whose background processes were ended.
 */
public interface MemoryOptimizeListener {
    /**
     * size is never negative; it is 0 when available memory did not grow.
     */
    void onSizeMeasured(long size, int result);
}
