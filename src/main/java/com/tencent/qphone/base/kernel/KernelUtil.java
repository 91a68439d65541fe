/*
 * Picks storage folders and loads native libraries by searching for their files. The three folder
 * methods are synchronized on the class, so concurrent callers do not interleave their exists and
 * mkdirs checks. loadLibrary tries files in the internal "load" folder, then a "lib" folder beside
 * the cache dir, then the system loader by name, and reports whether any of these loaded.
 */
package com.tencent.qphone.base.kernel;

import android.content.Context;

import java.io.File;

public class KernelUtil
{
  private static String backMSFSdcardPath = "/sdcard/MSF/files";

  public static synchronized String getSaveRootPath(Context context)
  {
    String tempRootPath = context.getFilesDir().getAbsolutePath();
    File root = new File(tempRootPath);
    // Falls back to the sdcard path when the internal files dir is missing or not writable; the
    // mkdirs result is not checked, so the returned path may not exist.
    if ((!root.exists()) || (!root.canWrite()))
    {
      tempRootPath = backMSFSdcardPath;
      root = new File(tempRootPath);
      root.mkdirs();
    }

    return tempRootPath;
  }

  public static synchronized File getLoadRootFilePath(String saveRootPath)
  {
    // Creates the folder if missing and returns it whether or not mkdirs succeeded.
    File temp = new File(saveRootPath + "/load/");
    if (!temp.exists()) temp.mkdirs();
    return temp;
  }

  public static synchronized File getclassloaderTempPath(String saveRootPath)
  {
    File temp = new File(saveRootPath + "/cacheTemp/");
    if (!temp.exists()) temp.mkdirs();
    return temp;
  }

  public static boolean loadLibrary(String libName, Context context)
  {
    File libsPath = getLoadRootFilePath(context.getFilesDir().getAbsolutePath());
    File soFile = new File(libsPath.getAbsolutePath() + "/" + libName);

    boolean bLoaded = false;

    // Names tried in order, e.g. for "foo": foo, foo.so, then libfoo.so.
    if (!soFile.exists())
      soFile = new File(libsPath.getAbsolutePath() + "/" + libName + ".so");
    if (!soFile.exists()) {
      soFile = new File(libsPath.getAbsolutePath() + "/lib" + libName + ".so");
    }
    if (soFile.exists())
      try
      {
        // An UnsatisfiedLinkError is swallowed so the next location is tried.
        java.lang.System.load(soFile.getAbsolutePath());
        bLoaded = true;
      }
      catch (UnsatisfiedLinkError e)
      {
      }
    if (!bLoaded)
    {
      // fall back to the app's native lib directory next to the cache dir
      String pathName;
      try
      {
        libsPath = context.getCacheDir();
        pathName = libsPath.getAbsolutePath();
        // Example: cache dir "/data/data/pkg/cache" gives "/data/data/pkg/lib/"; with no slash
        // pathName becomes empty and the bare names are tried relative to the working directory.
        int pos = pathName.lastIndexOf('/');
        if (pos != -1)
        {
          pathName = pathName.substring(0, pos);
          pathName = pathName + "/lib/";
        }
        else
        {
          pathName = "";
        }
      }
      catch (Exception e)
      {
        // Used only if reading the cache dir throws; libsPath then still points at the load
        // folder.
        pathName = "/data/data/" + context.getPackageName() + "/lib/";
      }
      soFile = new File(pathName + libName);
      if (!soFile.exists()) {
        soFile = new File(pathName + "/lib" + libName + ".so");
      }
      if (!soFile.exists()) {
        // libsPath now holds the cache dir, so these last two tries look there for the .so names.
        soFile = new File(libsPath.getAbsolutePath() + "/" + libName + ".so");
      }
      if (!soFile.exists()) {
        soFile = new File(libsPath.getAbsolutePath() + "/lib" + libName + ".so");
      }
      if (soFile.exists())
        try
        {
          java.lang.System.load(soFile.getAbsolutePath());
          bLoaded = true;
        }
        catch (UnsatisfiedLinkError e)
        {
        }
    }
    if (!bLoaded)
      try
      {
        System.out.println("try to load library: " + libName + " with default path");
        // Last resort: the platform loader maps the bare name to its own file name, such as
        // libfoo.so, and searches its default paths.
        java.lang.System.loadLibrary(libName);
        bLoaded = true;
      }
      catch (UnsatisfiedLinkError e)
      {
        System.out.println("cannot load library " + libName);
      }
    return bLoaded;
  }

  /**
   * Big-endian split: 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes; the mask keeps
   * only the low 8 bits of each shift.
   */
  public static byte[] convertInt2Bytes(int value)
  {
    byte[] addr = new byte[4];
    addr[0] = (byte)(value >>> 24 & 0xFF);
    addr[1] = (byte)(value >>> 16 & 0xFF);
    addr[2] = (byte)(value >>> 8 & 0xFF);
    addr[3] = (byte)(value & 0xFF);

    return addr;
  }
}
