/*
 * Thread that downloads the file at the given url into RssReader.apk under the storage path and
 * reports to RssContant.downloadHandler: 6003 for each chunk while bytes remain, 6001 when the
 * count reaches the declared length, and 6002 on failure. setUrl must come before start.
 * setCancelled(true) ends the copy at its next chunk and suppresses the failure message. Apn
 * settings are initialized on demand, and if they are still uninitialized afterwards the run fails
 * with status 600.
 */
package com.galrotec.net;

import com.galrotec.RssContant;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class RssHttpNewVersionTask extends Thread {
    private String url = null;
    private boolean cancelled = false;

    private void downloadApk() {
        boolean failed = false;
        if (url == null)
            return;
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            if(!Apn.initialized){
            	// 重新获取网络设置
        		Apn.init();
				// Status 600 sends the run into the catch below, so it is reported as a failure.
				if (!Apn.initialized)
					throw new HttpResponseException(600);
			}
            if(!Apn.initialized) {
				Apn.init();
            	// 重新获取网络设置
				if (!Apn.initialized)
					throw new HttpResponseException(600);
			}
            if (Apn.useProxy) {
            	// Only apnType 1 uses an explicit HTTP proxy; other proxy types open a direct
            	// connection.
            	if(Apn.apnType == 1) {
            		if (HttpClient.proxyAddress == null) {
						HttpClient.proxyAddress = new InetSocketAddress(Apn.proxyHost, Apn.proxyPort);
            		}
            		connection = (HttpURLConnection) u
            		.openConnection(new Proxy(Proxy.Type.HTTP,
            				HttpClient.proxyAddress));
            	} else 
            		connection = (HttpURLConnection) u
            		.openConnection();
            } else {
            	connection = (HttpURLConnection) u.openConnection();
            }
            connection.setConnectTimeout(30 * 1000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                is = connection.getInputStream();
                int length = connection.getContentLength();

                if (length != -1) {
                    // The buffer is about length/100 rounded to a power of two; for a length of
                    // 1000000, the integer 10000 gives log2 ≈ 13.29, which rounds to 13, so the
                    // buffer is 8192 bytes.
                    byte[] dataPacket = new byte[(int) Math.pow(2, Math.round(Math
                            .log10(length / 100) / Math.log10(2)))];
                    int offset = 0;
                    int len = 0;

                    File sd = new File(RssUtil.getStoragePath());
                    if (!sd.exists())
                        sd.mkdir();
                    File outFile = new File(RssUtil.getStoragePath()
                            + "RssReader.apk");

                    // Any earlier copy is deleted before the cancel check, so a cancel at this
                    // point leaves no apk behind.
                    if (outFile.exists()) {
                        outFile.delete();
                    }

                    if (cancelled) {
                        return;
                    }

                    FileOutputStream fos = new FileOutputStream(outFile);
                    while ((len = is.read(dataPacket)) > 0) {
                        // This return skips the failure report below, which would be suppressed
                        // anyway while cancelled is true.
                        if (cancelled)
                            return;
                        offset += len;
                        int progress = (offset * 100) / length;
                        fos.write(dataPacket, 0, len);
                        // For a length of 5000 read as 4096 and then 904, the first chunk sends
                        // 6003 and the second reaches 5000 and sends 6001.
                        if ((offset < length) && (RssContant.downloadHandler != null)) {
                            RssContant.downloadHandler
                                    .sendEmptyMessage(6003);
                        } else if (offset == length && (RssContant.downloadHandler != null)) {
                            RssContant.downloadHandler
                                    .sendEmptyMessage(6001);
                        }
                    }

                    fos.flush();
                    fos.close();
                } else {
                    // Without a length the download can't show its progress, so it fails.
                    failed = true;
                }
            } else {
                // Any status other than 200 also counts as a failure.
                failed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }

        try {
            // Throwable is caught so that an error in the handler does not escape the thread.
            if (!cancelled) {
                if (failed && RssContant.downloadHandler != null) {
                    RssContant.downloadHandler
                            .sendEmptyMessage(6002);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        downloadApk();
    }
}
