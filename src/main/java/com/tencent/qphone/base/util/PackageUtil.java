/*
 * Reads a bundle named core.db, from the app's assets or its cache directory, and installs the APK
 * payload that follows its header. readStream gathers the whole stream into a growing buffer.
 * getHead decodes the header length from the first four bytes and hands the bytes to PackageHead.
 * unPack copies out everything after the header. updateBaseServiceFromFile ties these together: it
 * compares the header's version and signature with the installed base service found through
 * SignatureTools, writes the payload to temp.apk in the cache directory, then launches the system
 * installer through startInstall.
 */
package com.tencent.qphone.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 包工具类
 */
public class PackageUtil {
	
	private static final String tag = "PackageUtil";
	
	/**
	 * 读取输入流
	 * @param is 输入流
	 * @return 字节数组
	 * @throws IOException 异常
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		// Reads in chunks of up to 10240 bytes; the buffer starts at that same size, so the first
		// chunk always fits without growing.
		byte[] temp = new byte[10240];
		ByteBuffer bs = ByteBuffer.allocate(temp.length);
		int readed = 0;
		int readCount = 0;
		while ((readed = is.read(temp)) != -1) {
			// From the second chunk on, the buffer grows when fewer than readed bytes remain; e.g.
			// after one full 10240-byte read, a second read of 500 bytes gives a new capacity of
			// (10240+500)*2 = 21480.
			if (readCount > 0) {
				bs = reserve(bs, readed);
			}
			// A short read leaves stale bytes past readed in temp, so only the first readed bytes
			// are copied and put.
			if (readed < temp.length) {
				byte[] readed_byte = new byte[readed];
				System.arraycopy(temp, 0, readed_byte, 0, readed);
				bs.put(readed_byte);
			} else {
				bs.put(temp);
			}
			readCount++;
		} // end while
		// The backing array is usually larger than the data, so only bytes up to position() are
		// returned; an empty stream gives a zero-length array.
		byte[] newBytes = new byte[bs.position()];
		System.arraycopy(bs.array(), 0, newBytes, 0, bs.position());
		return newBytes;
	}
	
	/**
	 * 缓冲自我扩展
	 * @param bs Buffer
	 * @param len 长度
	 * @return ByteBuffer
	 */
	public static ByteBuffer reserve(ByteBuffer bs,int len) {
		// Grows only when needed, to twice the old capacity plus len, and copies the bytes written
		// so far (up to position) so later puts continue after them; callers must use the returned
		// buffer.
		if (bs.remaining() < len) {
			ByteBuffer larger = ByteBuffer.allocate((bs.capacity() 
					+ len) * 2);
			larger.put(bs.array(), 0, bs.position());
			bs = larger;
		}
		return bs;
	}
	
	/**
	 * 获取头部对象
	 * @param bytes 字节数组
	 * @return PackageHead
	 */
	public static PackageHead getHead(byte[] bytes) {
		// The first four bytes are read as a big-endian int (ByteBuffer's default order) and
		// passed to PackageHead.read as the header length; input shorter than four bytes makes
		// arraycopy throw.
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byte[] headLenBytes = new byte[4];
		System.arraycopy(bytes, 0, headLenBytes, 0, headLenBytes.length);
		byteBuffer.put(headLenBytes).flip();
		return PackageHead.read(bytes, 0, byteBuffer.getInt());
	}
	
	/**
	 * 解包
	 * @param head PackageHead
	 * @param bytes 字节数组
	 * @param bytesStartPoint 字节数组起点
	 * @return 字节数组
	 */
	public static byte[] unPack(PackageHead head, byte[] bytes, 
			int bytesStartPoint) {
		byte[] dest = null;
		// Only pack mode 0 is handled; any other mode returns null.
		if (head.getPackMode() == 0x0) {
			// Payload length is the total length minus head.allLen, copied from bytesStartPoint;
			// updateBaseServiceFromFile passes getAllLen() as the start, so the payload is
			// everything after the header.
			dest = new byte[(bytes.length - head.allLen)];
			System.arraycopy(bytes, bytesStartPoint, dest, 0, dest.length);
		}
		return dest;
	}
	
	/**
	 * 开始安装
	 * @param context 上下文
	 * @param file  文件对象
	 * @throws IOException 异常
	 */
	public static void startInstall(Context context, File file) throws IOException {
		// Mode 644 lets other processes, such as the installer opening the file URI, read the file
		// in this app's cache directory.
		Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when the intent is started from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), 
				"application/vnd.android.package-archive");
		// From an Activity the installer is started for a result with request code 0; from any
		// other context it is a plain start.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, 0);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * 判断assets 目录下是否存在core安装包
	 * @param context 上下文
	 * @return true为有
	 * @throws IOException 异常
	 */
	public static boolean isCoreInstallOnAssets(Context context) 
		throws IOException {
		boolean isInstall = false;
		// Lists only the top level of assets, and a match needs the exact name core.db.
		String[] actName = context.getAssets().list("");
		for (String name : actName) {
			if (name.equals("core.db")) {
				isInstall = true;
				break;
			}
		} // end for
		return isInstall;
	}
	
	/**
	 * 获取安装包输入流
	 * @param context 上下文
	 * @return InputStream
	 * @throws IOException 异常
	 */
	public static InputStream getCoreInstallInputStream(Context context) 
		throws IOException {
		InputStream is = null;
		// Assets take priority; the cache directory is searched only when assets lack core.db, and
		// null is returned when neither has it.
		if (!isCoreInstallOnAssets(context)) {
			String[] acts = context.getCacheDir().list();
			for (String name : acts) {
				if (name.equals("core.db")) {
					is = new FileInputStream(context.getCacheDir() + "/core.db");
					break;
				}
			} // end for
		} else {
			is = context.getAssets().open("core.db");
		}
		return is;
	}
	
	/**
	 * 获取MSF Core信息
	 * @param context 上下文
	 * @return MulCoreInfo
	 * @throws IOException 异常
	 */
	public static MulCoreInfo getMSFCoreInfo(Context context) throws IOException {
		// Any failure, including a missing bundle (null stream) or a short header, is printed and
		// yields null instead of an exception.
		MulCoreInfo mulCoreInfo = null;
		InputStream srcStream = null;
		try {
			srcStream = getCoreInstallInputStream(context);
			byte[] srcBytes = readStream(srcStream);
			PackageHead head = getHead(srcBytes);
			mulCoreInfo = new MulCoreInfo(head.getVersion(), head.getSign(),
					head.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (srcStream != null) {
				try {
					srcStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mulCoreInfo;
	}
	
	/**
	 * 更新基础服务
	 * @param context 上下文
	 * @param mCache true时从缓存目录读取安装包
	 * @throws IOException 异常
	 */
	public static void updateBaseService(Context context, boolean mCache) 
			throws IOException {
		InputStream srcStream = null;
		try {
			// mCache picks the cache-directory copy over the assets copy; unlike
			// getCoreInstallInputStream there is no fallback, so a missing file is printed and
			// rethrown as IOException.
			if (mCache) {
				srcStream = new FileInputStream(new File(context.getCacheDir() + 
						"/core.db"));
			} else {
				srcStream = context.getAssets().open("core.db");
			}
			updateBaseServiceFromFile(context, srcStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// updateBaseServiceFromFile also closes this stream in its own finally block, so this
			// close may be a second one.
			if (srcStream != null) {
				try {
					srcStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 更新基础服务
	 * @param context 上下文
	 * @throws IOException 异常
	 */
	public static void updateBaseService(Context context) throws IOException {
		// Defaults to reading core.db from assets.
		updateBaseService(context, false);
	}
	
	/**
	 * 从文件更新服务
	 * @param context 上下文
	 * @param srcStream 输入流
	 */
	public static void updateBaseServiceFromFile(Context context, InputStream srcStream) {
		// checkUpdate ends true on both branches; the branch only decides whether the installed
		// version and signature are looked up, so with no exported base service installedVersion
		// stays -1 and the bundle is always installed.
		ServiceInfo installedMSFServiceInfo = SignatureTools.queryBaseService(context);
		boolean checkUpdate = false;
		int installedVersion = -1;
		String installedSign = "";
		if (installedMSFServiceInfo == null) {
			checkUpdate = true;
		} else {
			installedVersion = SignatureTools.getBaseSeviceVersion(context);
			installedSign = SignatureTools.getBaseServiceSign(context, installedMSFServiceInfo);
			checkUpdate = true;
		}
		if (checkUpdate) {
			try {
				byte[] srcBytes = readStream(srcStream);
				PackageHead head = getHead(srcBytes);
				// 签名不一致或版本不高于已安装版本时不更新
				if (-1 != installedVersion && installedSign != null
						&& (!head.getSign().endsWith(installedSign)
								|| head.getVersion() <= installedVersion)) {
					// Example: with installed version 5 and a header signature ending in the
					// installed one, a bundle of version 5 is skipped while version 6 is
					// installed; a null installed signature skips the check and installs.
					Log.d(tag, "msf not need update");
				} else {
					// The payload begins right after the header, at getAllLen().
					byte[] installBytes = unPack(head, srcBytes, head.getAllLen());
					// Overwrites any earlier temp.apk; try-with-resources closes the file before
					// the installer is launched.
					File file = new File(context.getCacheDir()+"/temp.apk");
					try (FileOutputStream out = new FileOutputStream(file)) {
						out.write(installBytes);
					}
					startInstall(context, file);
				}
			} catch (Exception e) {
				// Errors here, including those from startInstall, are only printed, so callers
				// cannot tell whether an install was started.
				e.printStackTrace();
			}finally{
				if (srcStream != null) {
					try {
						srcStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 字节数组到整数
	 * @param res 数组
	 * @return 整数
	 */
	static int bytes2int(byte[] res) {
		// Big-endian, res[0] being the high byte; the lower bytes are masked or shifted so sign
		// extension cannot leak, e.g. {0x00,0x00,0x01,0x02} gives 258.
		int targets = (res[3] & 0xff) | ((res[2] << 8) & 0xff00) 
		| ((res[1] << 24) >>> 8) | (res[0] << 24);
		return targets;
	}

	/**
	 * 整数到字节数组
	 * @param num 整数
	 * @return 字节数组
	 */
	static byte[] int2bytes(int num) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Writes the high byte first, so int2bytes(258) gives {0,0,1,2}, the inverse of
			// bytes2int.
			b[i] = (byte) (num >>> (24 - i * 8));
		}
		return b;
	}

}
