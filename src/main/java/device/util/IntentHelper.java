/*
 * Gathers stateless Android helpers: network checks that turn any lookup failure into false, an
 * external-storage status code and path, an asset-to-file copy, PendingIntent builders that add
 * FLAG_IMMUTABLE from API 31, timestamp formatting, a files-dir path, and TLS defaults for
 * HttpsURLConnection. The only shared state is the hostname verifier captured at class load, which
 * the public delegating verifier wraps.
 */
package device.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public abstract class IntentHelper {
    /**
     * True only when the mobile network is both available and connected; a missing
     * ConnectivityManager gives false before the lookup.
     */
    public static boolean isMobileAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            // A device without that network gives null, and the catch turns that into false.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info.isAvailable() && info.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            // A null result is handled by the catch.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.isAvailable() && info.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True if either Wi-Fi or mobile is connected; a null manager or null NetworkInfo throws
     * inside the try and leaves result false. Unlike the two checks above, availability is not
     * tested.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Maps the storage state to a code: 1 for an empty state, 2 for read-only, 3 for mounted and 0
     * for anything else, so a state such as removed or unmounted gives 0.
     */
    public static int getExternalStorageStatus() {
        String state = Environment.getExternalStorageState();
        if (TextUtils.isEmpty(state)) {
            return 1;
        }

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 2;
        }

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 3;
        }

        return 0;
    }

    /**
     * Copies the asset at path into dstFile in 4096-byte chunks, overwriting it. A null context or
     * AssetManager returns without copying, while open, read or write failures propagate as
     * IOException.
     */
    public static void copyAsset(Context context,String path,File dstFile) throws IOException {
        if (context == null) {
            return;
        }

        AssetManager am = context.getAssets();
        if (am == null) {
            return;
        }

        InputStream input = am.open(path);

        FileOutputStream fos = new FileOutputStream(dstFile);

        byte[] arrayData = new byte[4096];
        int readLen = input.read(arrayData);

        // read returns -1 at end of stream, so the loop stops there; a 0 return also ends it.
        while (readLen > 0) {
            fos.write(arrayData,0, readLen);
            readLen = input.read(arrayData);
        }

        fos.flush();
        fos.close();
        input.close();
    }

    /**
     * Returns the absolute path of primary external storage, or null when that path is empty.
     */
    public static String getExternalStoragePath() {
        File path = Environment.getExternalStorageDirectory();
        String absPath = path.getAbsolutePath();
        if (TextUtils.isEmpty(absPath)) {
            return null;
        }

        return absPath;
    }

    /**
     * From API 31, a PendingIntent must state its mutability or creation throws.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int code, Intent intent, int flags) {
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            return PendingIntent.getActivity(context.getApplicationContext(), code, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context.getApplicationContext(), code, intent, flags);
        }
    }

    /**
     * Same rule as the activity variant: on API 31 and above FLAG_IMMUTABLE is OR-ed into flags;
     * below that, flags pass unchanged.
     */
    public static PendingIntent getBroadcastPendingIntent(Context context, int code, Intent intent, int flags) {
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            return PendingIntent.getBroadcast(context.getApplicationContext(), code, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context.getApplicationContext(), code, intent, flags);
        }
    }

    public static PendingIntent getServicePendingIntent(Context context, int code, Intent intent, int flags) {
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            return PendingIntent.getService(context.getApplicationContext(), code, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getService(context.getApplicationContext(), code, intent, flags);
        }
    }

    /**
     * timestamp must be epoch milliseconds as a decimal string, or Long.parseLong throws
     * NumberFormatException. hh is a 12-hour clock, so without showAmPm a morning and an evening
     * time print the same; the default locale and time zone apply.
     */
    public static String formatTimestamp(String timestamp, boolean showAmPm) {
        String format = "yyyy-MM-dd hh:mm:ss";
        if (showAmPm) {
            format += " a";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * Resolves name against the app's private files directory; the file itself is not created.
     */
    public static String getFilePath(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.getAbsolutePath();
    }

    /**
     * Passing null key and trust managers makes the TLS context use the platform defaults. The
     * resulting factory becomes the default for later HttpsURLConnection instances, and any
     * failure leaves the previous default in place.
     */
    public static void installDefaultSslSocketFactory() {
        try {
            SSLContext mySSLContext = SSLContext.getInstance("TLS");
            mySSLContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(mySSLContext.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    /**
     * Captured when the class loads, so DELEGATING_HOSTNAME_VERIFIER delegates to whatever default
     * was set at that moment.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final HostnameVerifier DELEGATING_HOSTNAME_VERIFIER = new HostnameVerifier() {
        // Adds no checks of its own and returns the captured verifier's verdict as is.
        public boolean verify(String hostName, SSLSession sslSession) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostName, sslSession);
        }
    };
}
