/*
 * Downloads an update list, decides from its version whether the pattern database is outdated, and
 * if so downloads the new database file. update runs five steps in order: network check, list
 * download, list parsing, version comparison and file download. It reports the first failing step
 * through the ScanCallback with a matching ScanResult. checkOnly runs the same steps up to the
 * comparison, with no callback. The parsed list, the local version and the update flags are kept
 * in fields between steps, so applyPatch relies on checkListForUpdate having run first.
 */
package app.update;

import android.content.Context;
import android.text.TextUtils;

import app.platform.ScanCallback;
import app.platform.ScanPrefs;

import device.util.HexEncoder;
import device.util.IntentHelper;
import device.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Updater {

    /**
     * Parsed list: format tag (204801 for the legacy layout, 204802 for the VERSION: layout),
     * database version, and the URL of the database file.
     */
    private class UpdateList {
        public int format;
        public long version;
        public String url;
    }

    /**
     * Null until a list parses. A later failed parse leaves the previous list in place.
     */
    private UpdateList updateList;

    private Context context;
    private ScanCallback callback;

    private String listFileName;
    private String patchPath;

    private int localVersion;
    /**
     * hasPatch and hasNewVersion are set by needsUpdate and read by applyPatch.
     */
    private boolean hasPatch = false;
    private boolean hasNewVersion = false;

    private String url;

    public Updater(Context context, ScanCallback callback) {
        this.context = context;
        this.callback = callback;
        updateList = null;
    }

    /**
     * listURL is where the list is fetched from, listFileName the name it is saved under in the
     * files directory, and localPath the target for a direct database download.
     */
    public Updater(Context context, ScanCallback callback, String listURL, String listFileName, String localPath) {
        this(context, callback);
        this.url = listURL;
        this.listFileName = listFileName;
        this.patchPath = localPath;
    }

    public boolean update() {
        prepare();

        if(!IntentHelper.isNetworkAvailable(context)) {
            callback.onScanFinished(false, UpdateManager.ScanResult.NETWORK_IS_NOT_AVAILABLE);
            return false;
        }

        if (-1 == downloadList()) {
            callback.onScanFinished(false, UpdateManager.ScanResult.FAIL_TO_READ_UPDATELIST);
            return false;
        }

        if (!checkListForUpdate()) {
            callback.onScanFinished(false, UpdateManager.ScanResult.ALL_IS_UP_TO_DATE);
            return false;
        }

        if(!applyPatch()) {
            callback.onScanFinished(false, UpdateManager.ScanResult.FAIL_TO_DOWNLOAD_FILES);
            return false;
        }

        // UpdateManager's adapter stores the passed ScanResult whenever the flag is false, so this
        // still leaves the status as UPDATE_IS_SUCCEEDED.
        callback.onScanFinished(false, UpdateManager.ScanResult.UPDATE_IS_SUCCEEDED);

        return true;
    }

    /**
     * The same first three steps as update, without the callback or any file download. True means
     * the list offers a newer version.
     */
    public boolean checkOnly() {

        if(!IntentHelper.isNetworkAvailable(context)) {
            return false;
        }

        if (-1 == downloadList()) {
            return false;
        }

        if (!checkListForUpdate()) {
            return false;
        }

        return true;
    }

    private void prepare() {
    }

    private int downloadList() {
        // The list is saved to the path IntentHelper gives for listFileName, then read back by
        // that name in checkListForUpdate.
        String localPath = IntentHelper.getFilePath(context, listFileName);
        return downloadFile(url, localPath, false);
    }

    private boolean readUpdateList(String path) {
        FileInputStream fis;

        try {
            // openFileInput looks the name up in the app's private files directory, so
            // listFileName must be a bare file name.
            fis = context.openFileInput(path);
            if (fis != null) {
                BufferedReader reader;
                reader = new BufferedReader(new InputStreamReader(fis));
                UpdateList list = parseList(reader, path);
                reader.close();
                if (list != null) {
                    updateList = list;
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    private boolean checkListForUpdate() {
        readUpdateList(listFileName);
        // Only the two formats the parsers produce pass. An unreadable list or an unknown format
        // counts as nothing to update.
        if (updateList != null && (updateList.format == 204801 || updateList.format == 204802)) {
            return needsUpdate();
        }
        return false;
    }

    /**
     * The first line selects the parser. A "VERSION:" prefix means the versioned layout, a leading
     * "<" means HTML, which yields no list. Anything else is the legacy layout, whose first line
     * is itself the purpose field. An empty first line or a read error gives null.
     */
    private UpdateList parseList(BufferedReader reader, String path) {
        String line;
        UpdateList list = null;
        try {
            line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                if (line.startsWith("VERSION:")) {
                    list = parseVersionList(reader, line);
                } else if (line.startsWith("<")) {
                    list = parseHtmlList(path);
                } else {
                    list = parseLegacyList(reader, line);
                }
            }
        } catch (IOException e) {
        }
        return list;
    }

    private UpdateList parseHtmlList(String path) {
        return null;
    }

    /**
     * Legacy layout: purpose, version, URL and size lines, then one line that is read and
     * discarded. All four must be non-empty, although size is not used afterwards.
     */
    private UpdateList parseLegacyList(BufferedReader reader, String line) {
        String purpose, version, url, size;

        try {
            purpose = line;
            version = reader.readLine();
            url = reader.readLine();
            size = reader.readLine();
            reader.readLine();

            if (TextUtils.isEmpty(purpose) || TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || TextUtils.isEmpty(size)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        UpdateList list = new UpdateList();
        list.format = 204801;
        list.version = parseVersion(version);
        list.url = url;

        return list;
    }

    /**
     * Versioned layout: purpose, format, version, r_version, URL and size lines. size may be
     * empty. format and r_version must be present but are not stored.
     */
    private UpdateList parseVersionList(BufferedReader reader, String line) {
        String purpose, format, version, r_version, url, size;

        try {
            purpose = line;
            format = reader.readLine();
            version = reader.readLine();
            r_version = reader.readLine();
            url = reader.readLine();
            size = reader.readLine();

            if (TextUtils.isEmpty(purpose) || TextUtils.isEmpty(format) || TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || TextUtils.isEmpty(r_version)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        UpdateList list = new UpdateList();
        list.format = 204802;
        list.version = parseVersion(version);
        list.url = url;

        return list;
    }

    private boolean needsUpdate() {
        // isForceUpdate returns false, so whether an update is needed comes down to the version
        // comparison.
        hasPatch = isForceUpdate();
        hasNewVersion = isNewerVersion();
        return hasPatch || hasNewVersion;
    }

    private boolean isNewerVersion() {
        localVersion = ScanPrefs.getMalwareDbUpdateVersion(context);
        // Strictly greater: list 120 against local 119 needs an update, 119 against 119 does not.
        // A version parsed as -1 loses whenever the local version is -1 or more.
        return updateList.version > localVersion;
    }

    private boolean isForceUpdate() {
        return false;
    }

    /**
     * Returns the byte count when the download is complete. It returns -1 for an empty URL, no
     * network, an I/O error, a non-positive content length, or a byte count that differs from that
     * length. withPublish turns on percentage progress reports.
     */
    private int downloadFile(String url, String path, boolean withPublish) {

        if (TextUtils.isEmpty(url)) return -1;
        if(!IntentHelper.isNetworkAvailable(context)) return -1;

        int total;
        int filesize;

        try {
            URL url2 = new URL(url);
            InputStream input;
            FileOutputStream output;

            System.setProperty("http.keepAlive", "false");
            HttpsURLConnection conn = (HttpsURLConnection) url2.openConnection();
            conn.setReadTimeout(4000);
            conn.setConnectTimeout(4000);
            // On a non-OK response, the connection is reopened once and used without checking the
            // response again.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                conn.disconnect();
                conn = (HttpsURLConnection) url2.openConnection();
            }
            conn.connect();

            filesize = conn.getContentLength(); // 파일 크기 얻기
            // An unknown (-1) or zero length stops here, which also keeps the percentage below
            // from dividing by zero.
            if (filesize <= 0) return -1;

            // The body is read through url2.openStream(), a separate request from conn.
            input = new BufferedInputStream(url2.openStream(), 8192);
            output = new FileOutputStream(new File(path));

            byte data[] = new byte[1024];

            int count;
            total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                if(withPublish && callback != null)
                    callback.onScanProgress(total * 100 / filesize);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            output.close();
            conn.disconnect();
        }
        catch (IOException e) {
            return -1;
        }

        // Rejects a truncated body whose byte count differs from the reported content length.
        if(total == filesize) {
            return total;
        }

        return -1;
    }

    private boolean applyPatch() {
        String filename = splitField(splitField(updateList.url, "\\.", 2), "/", 3);
        String localPath = context.getFilesDir().getAbsolutePath() + "/" + filename;

        // Replaces every "db" in the URL with "pzz", for example turning "name.db" into
        // "name.pzz".
        String tempUrl = updateList.url.replace("db", "pzz");

        boolean ret = true;

        // With no newer version, nothing is downloaded and true is returned.
        if (hasNewVersion) {
            // If the compressed variant is reported available, it is downloaded into the files
            // directory, unzipped there by name, and the archive is deleted. Otherwise the
            // database URL is downloaded straight to patchPath.
            if (HexEncoder.isAvailable(context, tempUrl)) {
                ret = (downloadFile(tempUrl, localPath, true) > 0);
                if (ret && new File(localPath).exists()) {
                    ZipUtils.unzipFromFilesDir(context, filename);
                    new File(localPath).delete();
                }
            } else {
                ret = (downloadFile(updateList.url, patchPath, true) > 0);
            }
        }

        return ret;
    }

    private int parseVersion(String version) {
        if (TextUtils.isEmpty(version)) return -1;
        try {
            // Parses the text after the first '@', for example "db@1207" gives 1207. A missing '@'
            // makes splitField return null, and parseInt then throws, so that case and non-numeric
            // text give -1.
            return Integer.parseInt(splitField(version, "@", 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * pattern is a regular expression, and String.split drops trailing empty strings. An index
     * outside the resulting tokens gives null.
     */
    private String splitField(String value, String pattern, int index) {
        String[] tokens;

        tokens = value.split(pattern);
        if (index < 0 || index >= tokens.length) return null;

        return tokens[index];
    }

    /**
     * Returns -1 until a list has been parsed. The cast cannot lose data because parseVersion
     * produces an int.
     */
    public int getVersion() {
        if(updateList == null)
            return -1;
        return (int) updateList.version;
    }

}
