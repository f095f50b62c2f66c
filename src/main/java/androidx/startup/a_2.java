package androidx.startup;

import C.c_2;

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

/**
 * Process-wide instance that creates the classes named in the provider meta-data and caches each
 * result by class.
 */
public final class a_2 {
    final Set b;
    final Map a;
    final Context c;
    private static final Object e = new Object();
    private static volatile a_2 d;

    a_2(Context context) {
        // The instance lives for the whole process, so it keeps the application context, not the
        // caller's.
        this.c = context.getApplicationContext();
        this.b = new HashSet();
        this.a = new HashMap();
    }

    /**
     * Double-checked locking. Because d is volatile, other threads see the instance fully built.
     */
    public static a_2 d(Context context) {
        if (a_2.d == null) {
            final Object lock = a_2.e;
            synchronized (lock) {
                if (a_2.d == null) {
                    a_2.d = new a_2(context);
                }
            }
        }
        return a_2.d;
    }

    /**
     * set holds the classes being initialized on the current path. Meeting one again means a
     * cycle: A needs B, B needs A, so the call for A finds A still in set.
     */
    private Object c(final Class clazz, final Set set) {
        final boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(clazz.getSimpleName());
            }
            if (!set.contains(clazz)) {
                if (!this.a.containsKey(clazz)) {
                    set.add(clazz);
                    try {
                        final C.a_2 initializer = (C.a_2) clazz.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                        final List dependencies = initializer.a();
                        if (!dependencies.isEmpty()) {
                            for (final Class dependency : (List<Class>) dependencies) {
                                if (!this.a.containsKey(dependency)) {
                                    // Dependencies are initialized only to fill the cache; their
                                    // results are not used here.
                                    this.c(dependency, set);
                                }
                            }
                        }
                        final Object result = initializer.b(this.c);
                        // Removed before caching, so reaching the class again by another path
                        // returns the cached value at 220 and is not treated as a cycle.
                        set.remove(clazz);
                        this.a.put(clazz, result);
                        return result;
                    } catch (Throwable t) {
                        // This also wraps cycle errors thrown by the nested calls.
                        throw new c_2(t);
                    }
                }
                return this.a.get(clazz);
            }
            throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", clazz.getName()));
        }
        finally {
            Trace.endSection();
        }
    }

    void a() {
        try {
            Trace.beginSection("Startup");
            final ComponentName name = new ComponentName(this.c.getPackageName(), InitializationProvider.class.getName());
            // 128 is PackageManager.GET_META_DATA; without it metaData would not be filled in.
            this.b(this.c.getPackageManager().getProviderInfo(name, 128).metaData);
        }
        catch (PackageManager.NameNotFoundException ex) {
            throw new c_2((Throwable) ex);
        }
        finally {
            Trace.endSection();
        }
    }

    void b(final Bundle metaData) {
        // Only keys whose value equals this string are taken. Classes not assignable to C.a_2 are
        // skipped without an error.
        final String startupValue = this.c.getString(Strings.androidx_startup);
        if (metaData == null) {
            return;
        }
        try {
            final HashSet set = new HashSet();
            for (final String s : metaData.keySet()) {
                if (startupValue.equals(metaData.getString(s, (String) null))) {
                    final Class component = Class.forName(s);
                    if (C.a_2.class.isAssignableFrom(component)) {
                        this.b.add(component);
                    }
                }
            }
            // One path set is shared by all roots, and it is emptied again as each initialization
            // succeeds.
            for (final Class clazz : (Set<Class>) this.b) {
                this.c(clazz, set);
            }
        }
        catch (ClassNotFoundException ex) {
            throw new c_2((Throwable) ex);
        }
    }
}
