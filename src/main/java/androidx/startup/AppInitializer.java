/*
 * Finds component classes listed in the meta-data of the InitializationProvider entry for this
 * package, then creates each one once, after the dependencies it names. Creation goes depth-first
 * through doInitialize, which caches each result in initialized. A set of classes on the current
 * dependency path is passed through the recursion so that a cycle stops with an exception. One
 * instance is made lazily and shared. Failures while building or creating a component are wrapped
 * in StartupException.
 */
package androidx.startup;

import androidx.tracing.Trace;

import res.Strings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    /**
     * Classes picked from meta-data; it is never cleared, so later discovery calls add to it.
     */
    final Set discovered;
    /**
     * Maps each class to what its create() returned; it is checked before building, so each class
     * is created at most once per instance.
     */
    final Map initialized;
    final Context context;
    private static final Object lock = new Object();
    private static volatile AppInitializer instance;

    AppInitializer(Context context) {
        // Keeps the application context rather than the caller's, because the shared instance
        // lives for the whole process.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet();
        this.initialized = new HashMap();
    }

    /**
     * Double-checked locking. Because instance is volatile, other threads see the instance fully built.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Only the first caller's context is kept; later calls ignore their argument.
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    private Object doInitialize(final Class clazz, final Set set) {
        final boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(clazz.getSimpleName());
            }
            // A class already in set is an ancestor on the current path: if A depends on B and B
            // depends on A, A and B are added, then A is met again and the exception below is
            // thrown.
            if (!set.contains(clazz)) {
                if (!this.initialized.containsKey(clazz)) {
                    set.add(clazz);
                    try {
                        // Uses the declared no-argument constructor; if it is missing or cannot be
                        // called, the failure is wrapped below.
                        final Initializer initializer = (Initializer) clazz.getDeclaredConstructor().newInstance();
                        final List dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (final Class dependency : (List<Class>) dependencies) {
                                // Dependencies are created before this class's create() runs;
                                // their results go only to the cache, not to this initializer.
                                if (!this.initialized.containsKey(dependency)) {
                                    this.doInitialize(dependency, set);
                                }
                            }
                        }
                        final Object result = initializer.create(this.context);
                        // Removed before caching, so reaching the class again by another path
                        // returns the cached value and is not treated as a cycle.
                        set.remove(clazz);
                        this.initialized.put(clazz, result);
                        return result;
                    } catch (Throwable t) {
                        // This also wraps the exceptions thrown by nested calls, so a cycle deeper
                        // in the chain reaches the caller as a StartupException.
                        throw new StartupException(t);
                    }
                }
                return this.initialized.get(clazz);
            }
            throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", clazz.getName()));
        }
        finally {
            Trace.endSection();
        }
    }

    void discoverAndInitialize() {
        try {
            Trace.beginSection("Startup");
            // Looks up this package's provider registered under InitializationProvider's class
            // name; its meta-data lists the components.
            final ComponentName name = new ComponentName(this.context.getPackageName(), InitializationProvider.class.getName());
            this.discoverAndInitialize(this.context.getPackageManager().getProviderInfo(name, PackageManager.GET_META_DATA).metaData);
        }
        catch (PackageManager.NameNotFoundException ex) {
            // Thrown when no such provider is declared for the package.
            throw new StartupException(ex);
        }
        finally {
            Trace.endSection();
        }
    }

    void discoverAndInitialize(final Bundle metaData) {
        // Only keys whose value equals this string are taken. Classes not assignable to Initializer are
        // skipped without an error.
        final String startupValue = this.context.getString(Strings.androidx_startup);
        // With no meta-data, nothing is discovered or created.
        if (metaData == null) {
            return;
        }
        try {
            // One path set is shared by all top-level classes; each successful run removes its
            // class again, so the set is empty between them.
            final HashSet set = new HashSet();
            for (final String s : metaData.keySet()) {
                if (startupValue.equals(metaData.getString(s, null))) {
                    // An unknown class name ends discovery with a StartupException, before any
                    // component is created.
                    final Class component = Class.forName(s);
                    if (Initializer.class.isAssignableFrom(component)) {
                        this.discovered.add(component);
                    }
                }
            }
            // Runs over every class discovered so far, including earlier calls; classes already
            // cached return at once.
            for (final Class clazz : (Set<Class>) this.discovered) {
                this.doInitialize(clazz, set);
            }
        }
        catch (ClassNotFoundException ex) {
            throw new StartupException(ex);
        }
    }
}
