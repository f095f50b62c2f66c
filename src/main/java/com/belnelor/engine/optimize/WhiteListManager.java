package com.belnelor.engine.optimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The packages the memory optimizer leaves running. Kept in SharedPreferences as one
 * comma-separated string in the order they were added.
 */
public class WhiteListManager {
    private static final String PREFERENCES_NAME = "WHITE_LIST";
    private static final String PACKAGES_KEY = "packages";
    private static WhiteListManager instance;
    private final SharedPreferences preferences;

    private WhiteListManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized WhiteListManager getInstance(Context context) {
        if (instance == null) {
            instance = new WhiteListManager(context);
        }
        return instance;
    }

    /**
     * A new list read from the stored value on every call; changing it does not change the store.
     */
    public synchronized ArrayList getWhiteList() {
        ArrayList<String> packages = new ArrayList<String>();
        String stored = preferences.getString(PACKAGES_KEY, "");
        if (!TextUtils.isEmpty(stored)) {
            // Package names cannot contain commas, so splitting on them restores each name whole.
            for (String packageName : stored.split(",")) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    /**
     * Adding a package already on the list changes nothing.
     */
    public synchronized void addPackage(String packageName) {
        ArrayList<String> packages = getWhiteList();
        // An empty name is refused; stored, it would add an empty field to the joined string.
        if (TextUtils.isEmpty(packageName) || packages.contains(packageName)) {
            return;
        }
        packages.add(packageName);
        save(packages);
    }

    public synchronized void removePackage(String packageName) {
        ArrayList<String> packages = getWhiteList();
        // remove() drops only the first match. addPackage keeps names unique, so that is the only
        // one.
        if (packages.remove(packageName)) {
            save(packages);
        }
    }

    private void save(ArrayList<String> packages) {
        // commit() writes to disk before returning and blocks the caller until it does.
        preferences.edit().putString(PACKAGES_KEY, TextUtils.join(",", packages)).commit();
    }
}
