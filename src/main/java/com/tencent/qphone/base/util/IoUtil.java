/*
 * Static file helpers for a loader. They copy a stream to a path and pick a writable root
 * directory: the app files dir, or a fixed sdcard folder as fallback. They create the "load" and
 * "cacheTemp" subfolders under that root and load a native library by trying three places in turn.
 * loadLibrary chains getSaveRootPath and getLoadRootFilePath, so a library dropped into root/load/
 * wins over the app's lib folder and the system search path. The synchronized helpers share the
 * class lock, so their exists/mkdirs checks don't interleave.
 */
package com.tencent.qphone.base.util;

import android.content.Context;

import com.tencent.msf.boot.model.BootGR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtil {
    private static String backMSFSdcardPath = "/sdcard/MSF/files";

    /**
     * Returns true only when read reaches -1. Any exception returns false and may leave a partial
     * file behind. The output is closed here, but the input stream stays open for the caller.
     */
    public static boolean copyFile(InputStream inStream, String newPath) {
        boolean res;
        FileOutputStream fs = null;
        int byteread = 0;
        try {
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = inStream.read(buffer);
                if (length == -1) {
                    res = true;
                    break;
                }
                byteread += length;
                fs.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e1) {
                }
            }
        }
        return res;
    }

    /**
     * The files dir is used only if it exists and is writable. Otherwise the sdcard path is
     * created and returned whatever mkdirs reports.
     */
    public static synchronized String getSaveRootPath(Context context) {
        String tempRootPath = context.getFilesDir().getAbsolutePath();
        File file = new File(tempRootPath);
        if (!file.exists() || !file.canWrite()) {
            tempRootPath = backMSFSdcardPath;
            file = new File(tempRootPath);
            file.mkdirs();
        }
        return tempRootPath;
    }

    /**
     * Appends "/load/" to the root and creates it on first use; later calls just return it.
     */
    public static synchronized File getLoadRootFilePath(String rootPath) {
        File temp = new File(rootPath + "/load/");
        if (!temp.exists()) {
            temp.mkdirs();
        }
        return temp;
    }

    public static synchronized File getclassloaderTempPath(String rootPath) {
        File temp = new File(rootPath + "/cacheTemp/");
        if (!temp.exists()) {
            temp.mkdirs();
        }
        return temp;
    }

    /**
     * Stops at the first success and returns false only if all three fail. The first two tries
     * treat libName as a file name passed to System.load. The last hands it to System.loadLibrary,
     * which resolves a short name through the platform's search path.
     */
    public static boolean loadLibrary(String libName, Context context) {
        File libPath = getLoadRootFilePath(getSaveRootPath(context));
        boolean loadOk = false;
        File libFile = new File(libPath.getAbsolutePath() + "/" + libName);
        if (libFile.exists()) {
            try {
                BootGR.getLogger().d("try to load library: " + libFile.getAbsolutePath());
                System.load(libFile.getAbsolutePath());
                loadOk = true;
            } catch (UnsatisfiedLinkError e) {
                BootGR.getLogger().e("cannot load library " + libFile.getAbsolutePath());
            }
        }
        if (!loadOk) {
            String defaultLibPath;
            try {
                defaultLibPath = context.getCacheDir().getAbsolutePath();
                // Derives the app's lib folder as a sibling of its cache dir:
                // "/data/data/pkg/cache" becomes "/data/data/pkg/lib/".
                int index = defaultLibPath.lastIndexOf('/');
                if (index != -1) {
                    defaultLibPath = defaultLibPath.substring(0, index);
                    defaultLibPath = defaultLibPath + "/lib/";
                } else {
                    // No '/' in the path leaves no prefix, so libName is looked up as a relative
                    // file.
                    defaultLibPath = "";
                }
            } catch (Exception e2) {
                // If the cache dir can't be read, the same layout is built from the package name
                // instead.
                defaultLibPath = "/data/data/" + context.getPackageName() + "/lib/";
            }
            libFile = new File(defaultLibPath + libName);
            if (libFile.exists()) {
                try {
                    BootGR.getLogger().d("try to load library: " + libFile.getAbsolutePath());
                    System.load(libFile.getAbsolutePath());
                    loadOk = true;
                } catch (UnsatisfiedLinkError e3) {
                    BootGR.getLogger().e("cannot load library " + libFile.getAbsolutePath());
                }
            }
        }
        if (!loadOk) {
            try {
                BootGR.getLogger().d("try to load library: " + libName + " with default path");
                System.loadLibrary(libName);
                loadOk = true;
            } catch (UnsatisfiedLinkError e4) {
                BootGR.getLogger().e("cannot load library " + libName);
            }
        }
        return loadOk;
    }
}
