package com.belnelor.engine.optimize;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device memory and frees memory by ending the background processes of packages that
 * are neither this app nor on the white list.
 */
public class MemoryOptimizer {
    private final Context context;

    public MemoryOptimizer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Total RAM in bytes from the MemTotal line of /proc/meminfo, or 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // The line reads "MemTotal:  1899384 kB".
                    String[] fields = line.trim().split("\\s+");
                    // The value is in kB: 1899384 kB × 1024 = 1944969216 bytes.
                    return Long.parseLong(fields[1]) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // falls through to 0
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return 0L;
    }

    /**
     * Total memory less what the system reports as available, in bytes.
     */
    public static long getUsedMemory(Context context) {
        // When MemTotal cannot be read, total is 0, and the clamp below returns 0.
        long used = getTotalMemory() - getAvailableMemory(context);
        return used > 0L ? used : 0L;
    }

    private static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Ends the background processes of every running package not white-listed, then reports the
     * growth of available memory (never below 0) and the number of packages ended. The system only
     * ends processes that are in the background, so foreground apps keep running.
     */
    public void optimize(Context context, MemoryOptimizeListener listener) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The white list is read once, so changes made during the loop are not seen.
        List whiteList = WhiteListManager.getInstance(this.context).getWhiteList();
        // Taken before any process is ended, so the difference below covers only this run.
        long before = getAvailableMemory(context);
        List<String> ended = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) {
                    continue;
                }
                for (String packageName : process.pkgList) {
                    // A package listed in several processes is ended once and counted once. This
                    // app itself is never ended.
                    if (packageName.equals(this.context.getPackageName()) || whiteList.contains(packageName)
                            || ended.contains(packageName)) {
                        continue;
                    }
                    // Needs the KILL_BACKGROUND_PROCESSES permission.
                    am.killBackgroundProcesses(packageName);
                    ended.add(packageName);
                }
            }
        }
        // Other apps can use memory in the meantime, so the difference can be negative; it is
        // clamped to 0 below.
        long freed = getAvailableMemory(context) - before;
        if (listener != null) {
            listener.onSizeMeasured(freed > 0L ? freed : 0L, ended.size());
        }
    }
}
