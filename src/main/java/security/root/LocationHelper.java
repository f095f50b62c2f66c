/*
 * Decides whether the device appears rooted by running several independent checks. It looks for
 * installed root-management or root-hiding packages and for su, sudo and busybox files at fixed
 * paths. It also tests whether an su binary can be launched and whether su runs the id command
 * successfully. isRooted chains these with short-circuit OR, so the first positive check ends the
 * search. The path tables are built once at class load, and a few entries sit under the external
 * storage directory.
 */
package security.root;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class LocationHelper {
    /**
     * Holds root binaries, su-related libraries and databases, and superuser APKs; fileExists
     * tests each entry, so either a file or a directory counts.
     */
    private static final String[] suPaths = new String[]{"/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/data/data/com.kingroot.kinguser/applib/su", "/data/data/com.noshufou.android.su", "/dev/kingroot/xbin_bind/su", "/sbin/su", "/system/su", "/system/bin/su", "/system/bin/.ext/.su", "/system/sbin/su", "/system/xbin/su", "/system/bin/failsafe/su", "/system/sd/xbin/su", "/tegrak/bin/su", "/vendor/su", "/vendor/bin/su", Environment.getExternalStorageDirectory().getPath() + "/system/bin/su", Environment.getExternalStorageDirectory().getPath() + "/system/xbin/su", "/system/lib/libsupol.so", "/system/xbin/daemonsu", "/system/xbin/supolicy", "/data/adb/su", "/data/adb/magisk.db", "/data/adb/magisk", "/sbin/.magisk", "/sbin/magisk", "/sbin/magiskhide", "/sbin/magiskinit", "/sbin/magiskpolicy", "/sbin/magisk.bin", "/system/app/SuperUser.apk", Environment.getExternalStorageDirectory().getPath() + "/system/app/SuperUser.apk", Environment.getExternalStorageDirectory().getPath() + "/data/com.noshufou.android.su"};
    private static final String[] sudoPaths = new String[]{"/sbin/sudo", "/system/sudo", "/system/bin/sudo", "/system/sbin/sudo", "/system/xbin/sudo", "/vendor/sudo", "/vendor/bin/sudo"};
    private static final String[] busyboxPaths = new String[]{"/sbin/busybox", "/system/busybox", "/system/bin/busybox", "/system/sbin/busybox/", "/system/xbin/busybox", "/vendor/busybox", "/vendor/bin/busybox", "/data/data/com.kingroot.kinguser/applib/busybox"};
    private static final String[] rootPackages = new String[]{"com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu", "eu.chainfire.supersu.pro", "eu.chainfire.mobileodin", "eu.chainfire.mobileodin.pro", "com.koushikdutta.superuser", "org.zenthougt.android.su", "stericson.busybox", "stericson.busybox.donate", "com.tegrak.lagfix", "com.tegrak.lagfix.donation", "kingoroot.supersu", "com.kingoapp.apk", "com.kingroot.kinguser", "com.thirdparty.superuser", "com.yellowes.su", "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license", "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch", "com.ramdroid.appquarantine", "com.ramdroid.appquarantinepro", "com.devadvance.rootcloak", "com.devadvance.rootcloakplus", "de.robv.android.xposed.installer", "com.saurik.substrate", "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot", "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium", "com.formyhm.hideroot", "me.phh.superuser", "com.kingouser.com"};

    private static boolean checkBusyboxPaths() {
        for (String path : busyboxPaths) {
            if (fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first package that resolves; a null context makes every lookup false.
     */
    private static boolean checkRootPackages(Context context) {
        for (String packageName : rootPackages) {
            if (isPackageInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null context or empty name gives false. An absent package throws NameNotFoundException,
     * which also gives false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        if (!(context == null || TextUtils.isEmpty(packageName))) {
            try {
                // GET_ACTIVITIES only affects what is returned; the call is used just to see
                // whether the package resolves.
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The two su process launches happen only when every package and file check before them is
     * false.
     */
    public static boolean isRooted(Context context, boolean flag) {
        return checkRootPackages(context) || checkSuPaths() || checkSudoPaths() || checkBusyboxPaths() || canExecSu() || checkSuId();
    }

    private static boolean checkSudoPaths() {
        for (String path : sudoPaths) {
            if (fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkSuPaths() {
        for (String path : suPaths) {
            if (fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runtime.exec throws an IOException when no su binary can be found on the search path, which
     * gives false. Any successful launch counts as root, and the process is destroyed at once
     * without waiting for it.
     */
    private static boolean canExecSu() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
        } catch (Exception e) {
            return false;
        }
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * Starts su, feeds it "exec id" on stdin, then waits for the exit code, and exit code 0 means
     * root. Otherwise the output is compared with the sentinel readStream returns on a read
     * failure, so a failed read also counts as root. A launch failure gives false.
     */
    private static boolean checkSuId() {
        Process process;
        Integer waitFor = null;
        String str = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());
            dataOutputStream.writeBytes("exec " + "id" + "\n");
            dataOutputStream.flush();
        } catch (Exception e) {
            return false;
        }
        try {
            waitFor = Integer.valueOf(process.waitFor());
            str = readStream(process.getInputStream());
        } catch (InterruptedException ignored) {
        }
        if (waitFor != null && waitFor.intValue() == 0) {
            return true;
        }
        if (str.equals("Deny su Access from other")) {
            return true;
        }
        return false;
    }

    /**
     * Joins all lines with no separator, so the output lines "a" and "b" give "ab". Any read error
     * returns the same sentinel that checkSuId matches.
     */
    private static String readStream(InputStream inputStream) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return stringBuilder.toString();
                }
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            return "Deny su Access from other";
        }
    }

    /**
     * A path counts when it is a regular file, a directory or anything else that exists. A
     * trailing slash, as in one busybox entry, still resolves because File drops it when
     * normalizing the path.
     */
    private static boolean fileExists(String fileName) {
        File file = new File(fileName);
        if (file.isFile()) {
            return true;
        }
        if (file.isDirectory()) {
            return true;
        }
        if (file.exists()) {
            return true;
        }
        return false;
    }
}
