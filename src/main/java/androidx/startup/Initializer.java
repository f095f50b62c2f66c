package androidx.startup;

import android.content.Context;

import java.util.List;

/**
 * A start-up initializer named in the provider meta-data: dependencies() lists the initializer
 * classes that must run first, create() creates this component and returns its result.
 */
public interface Initializer {
    /**
     * An empty list means no dependencies. A null list fails with a StartupException.
     */
    List dependencies();

    Object create(Context context);
}
