/*
 * Extracts a zip archive found in a source directory into a destination directory, writing every
 * file entry to one fixed file name. All failures are swallowed, so callers learn nothing about
 * whether extraction happened.
 */
package device.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipUtils {
    /**
     * Both the zip and the output live in the app's files directory.
     */
    public static void unzipFromFilesDir(Context context, String fileName) {
        unzipFile(context.getFilesDir().getAbsolutePath(),fileName, null);
    }

    /**
     * The zip is read from srcDir/zipFileName. A null or empty
     * dstDir falls back to srcDir. A missing zip returns without error.
     */
    public static void unzipFile(String srcDir, String zipFileName, String dstDir) {
        ZipInputStream zin = null;

        if (null == dstDir || TextUtils.isEmpty(dstDir)) {
            dstDir = srcDir;
        }

        try {
            // The destination is created before the zip is checked, so it exists even when the zip
            // is missing.
            File file = new File(dstDir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }

            file = new File(srcDir+"/"+zipFileName);
            if (!file.exists()) {
                return;
            }

            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(srcDir+"/"+zipFileName)));

            byte[] buffer = new byte[1024];
            int len;

            while (true) {
                ZipEntry zipEntry = zin.getNextEntry();
                if ( null == zipEntry ) {
                    break;
                }

                // every entry goes to the same fixed file name
                String sFileName = dstDir+"/"+"updateptn.db";
                if (zipEntry.isDirectory()) {
                    file = new File(sFileName);
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                } else {
                    // append is false, so each file entry truncates the output first; with several
                    // file entries only the last one's bytes remain.
                    FileOutputStream fos = new FileOutputStream(sFileName, false);
                    try {
                        while ((len = zin.read(buffer)) != -1){
                            fos.write(buffer, 0, len);
                        }

                        zin.closeEntry();

                    } finally{
                        fos.close();
                    }
                }
            }

            zin.close();
        } catch (Exception ignored) {
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception closeIgnored) {
                }
            }
        }
    }

}
