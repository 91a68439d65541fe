/*
 * Downloads one resource per thread over HTTP and stores it: a source icon or headline icon, a
 * summary picture, an article HTML page, or a bare image URL. run calls fetchData with the fields.
 * fetchData picks the URL from the type of the data object and skips work already cached on the
 * card. It then opens a connection, through the APN proxy when one is set, reads the whole body
 * into a byte array, and hands it to the matching DAO or cache file. Article pages pass through
 * cacheImages, which queues downloads of the pictures they reference through singleton commands,
 * and results and failures reach the handler as message codes.
 */
package com.galrotec.network;

import android.content.Context;
import android.os.Message;
import android.webkit.URLUtil;

import com.galrotec.RssContant;
import com.galrotec.activity.RssHandle;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssMainbodyData;
import com.galrotec.database.RssPicturesDAO;
import com.galrotec.database.RssPicturesData;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.network.http.Apn;
import com.galrotec.network.http.HttpResponseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Http请求任务，下载图片和HTML页面内容并缓存
 */
public class RssHttpTask extends Thread {

    /**
     * Its type selects both the URL to fetch and where the bytes are stored; null means the url
     * field is fetched as a plain image.
     */
    private Data data; // 数据对象
    private boolean primary; // true 取图标，false 取头条图片
    /**
     * Passed as text to cacheImages, so only picture URLs ending in width= followed by this value
     * are matched.
     */
    private int width; // 宽屏、普屏标志
    /**
     * Kept in a field so the finally block can disconnect it; it is set back to null afterwards.
     */
    private volatile HttpURLConnection connection;
    private String url; // URL
    private RssHandle handler; // 消息发送handler
    private Context context; // context
    /**
     * When true, pictures found in a page go to RssOfflineCMD instead of RssImageDownloadCMD, the
     * inner url= target is queued as well, and a failed article fetch sends no error message.
     */
    private boolean offline; // 离线请求

    /**
     * 缓存网络图片
     * 1.按宽屏还是普屏匹配图片
     * 2.未缓存的图片发送下载命令
     *
     * @param htmlString 内容
     * @param widthType  类型
     * @return String
     */
    public String cacheImages(String htmlString, String widthType) {
        // 获得宽、普屏图片
        Pattern pattern_width = Pattern.compile("[\"|']http://.+width=" + widthType
                + "[\"|']", Pattern.CASE_INSENSITIVE);
        // Splitting on '>' leaves about one tag per piece, so find() reports at most one match per
        // piece; the greedy .+ stretches that match to the last width= value in the piece.
        String[] pretreat_htmlData = htmlString.split(">"); // 按照>切分
        for (int i = 0; i < pretreat_htmlData.length; ++i) {
            Matcher matcher = pattern_width.matcher(pretreat_htmlData[i]);
            if (matcher.find()) {
                String matchString = matcher.group();
                String urlString = matchString.replaceAll("\"", "");
                // 若未缓存到卡内，发送命令下载并缓存
                if (!new File(RssContant.cachePath + urlString.hashCode())
                        .exists() && RssContant.imageCacheEnabled) {
                    // The commands are singletons whose setters hold the request, so every field
                    // is set before the send call.
                    if (offline) {
                        // 离线图片
                        RssOfflineCMD.getInstance().setContext(context);
                        RssOfflineCMD.getInstance().setHandle(handler);
                        RssOfflineCMD.getInstance().setUrl(urlString);
                        RssOfflineCMD.getInstance().setData(null);
                        // setScreenWidth receives widthType parsed as an integer; a non-numeric
                        // value throws NumberFormatException, which fetchData's catch turns into
                        // its failure path.
                        RssOfflineCMD.getInstance()
                                .setScreenWidth(Integer.valueOf(widthType));
                        RssOfflineCMD.getInstance().sendOfflineRequest();
                    } else {
                        //下载图片
                        RssImageDownloadCMD.getInstance().setContext(
                                context);
                        RssImageDownloadCMD.getInstance().setHandle(handler);
                        RssImageDownloadCMD.getInstance().setUrl(urlString);
                        RssImageDownloadCMD.getInstance().setData(null);
                        RssImageDownloadCMD.getInstance().setScreenWidth(
                                Integer.valueOf(widthType));
                        RssImageDownloadCMD.getInstance().setNotifyLevel(1);
                        RssImageDownloadCMD.getInstance().sendImageRequest();
                    }
                }

                // The match is also split on '&' to find the url= parameter that names the real
                // picture; in the example above the piece url=b yields b.
                String[] src_url = matchString.split("&");
                for (int j = 0; j < src_url.length; ++j) {
                    if (src_url[j].startsWith("url=")) {
                        // 真实的图片url
                        src_url[j] = src_url[j].substring(4);
                        File file_test = new File(RssContant.cachePath
                                + src_url[j].hashCode());
                        // 若未缓存到卡内，发送命令下载并缓存
                        if (offline && !file_test.exists()
                                && RssContant.imageCacheEnabled) {
                            RssOfflineCMD.getInstance().setContext(context);
                            RssOfflineCMD.getInstance().setHandle(handler);
                            RssOfflineCMD.getInstance().setUrl(src_url[j]);
                            RssOfflineCMD.getInstance().setData(null);
                            RssOfflineCMD.getInstance().setScreenWidth(
                                    Integer.valueOf(widthType));
                            RssOfflineCMD.getInstance().sendOfflineRequest();
                        }
                        // Only the first url= parameter of a match is handled.
                        break;
                    }
                }// for src_url
            }
        }

        // The HTML is returned unchanged; the only effect of the method is the queued downloads.
        return htmlString;
    }

    /**
     * http请求发送
     *
     * @param data    数据对象
     * @param primary true 取图标，false 取头条图片
     */
    public void fetchData(Data data, boolean primary) {
        InputStream inStream = null;
        try {
            // Stays null when the data type is not handled or its URL is not an http or https URL,
            // and the method then ends without sending any message.
            String loc_url = null; // URL
            if (data instanceof RssSourceData) {
                RssSourceData sourceData = (RssSourceData) data;
                if (primary) {
                    if (URLUtil
                            .isNetworkUrl(((RssSourceData) data).iconUrl)) {
                        loc_url = sourceData.iconUrl;
                    }
                } else {
                    if (URLUtil
                            .isNetworkUrl(((RssSourceData) data).headlineIconUrl)) {
                        loc_url = sourceData.headlineIconUrl;
                    }
                }
            } else if (data instanceof RssSummaryData) {
                if (URLUtil
                        .isNetworkUrl(((RssSummaryData) data).picUrl)) {
                    loc_url = ((RssSummaryData) data).picUrl;
                }
            } else if (data instanceof RssMainbodyData) {
                RssMainbodyData mainbodyData = (RssMainbodyData) data;
                // Article pages are cached as cachePath + itemId + .html; a file that resolves
                // outside the cache directory is not treated as cached, so it is fetched again.
                String cache_file = RssContant.cachePath + mainbodyData.itemId + ".html";
                File cached = new File(cache_file);
                // 若当前正文页已缓存
                if (isInCacheDir(cached) && cached.exists()) {
                    return;
                }
                if (URLUtil.isNetworkUrl(((RssMainbodyData) data).url)) {
                    loc_url = ((RssMainbodyData) data).url;
                }
            } else if (data == null && url != null) {
                loc_url = url;
                // 若已缓存则不需要下载图片
                if (new File(RssContant.cachePath + url.hashCode()).exists()) {
                    return;
                }
            }
            if (loc_url == null) {
                return;
            }

            URL requestUrl = new URL(loc_url);
            // An unavailable APN is refreshed once; if it is still unavailable, code 600 is thrown
            // and the catch below reports it as an article failure.
            if (!Apn.apnAvailable) {
                Apn.refreshApn();
                if (!Apn.apnAvailable) {
                    throw new HttpResponseException(600);
                }
            }
            // A proxy is used only when useProxy is set and proxyType is 1; every other case
            // connects directly.
            if (Apn.useProxy) {
                if (Apn.proxyType == 1) {
                    InetSocketAddress sa = new InetSocketAddress(
                            Apn.proxyHost, Apn.proxyPort);
                    Proxy p = new Proxy(Proxy.Type.HTTP, sa);
                    connection = (HttpURLConnection) requestUrl.openConnection(p);
                } else {
                    connection = (HttpURLConnection) requestUrl.openConnection();
                }
            } else {
                connection = (HttpURLConnection) requestUrl.openConnection();
            }
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("GET");
            // Any status other than 200 ends the fetch. Code -5550002 is sent only for online
            // article requests, and only while the handler is still the current one, so stale
            // screens get nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // 请求失败
                if (handler != null
                        && handler.id == RssContant.currentHandleId) {
                    if ((data instanceof RssMainbodyData) && !offline) {
                        handler.sendEmptyMessage(-5550002);
                    }
                }
                return;
            }
            inStream = connection.getInputStream();

            // http操作
            int data_length = connection.getContentLength();
            if (data_length == -1) {
                // A chunked reply has no length: it is read whole to learn it.
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                byte[] part = new byte[512];
                for (int n; (n = inStream.read(part)) > 0; ) {
                    whole.write(part, 0, n);
                }
                inStream.close();
                // The body is replaced by an in-memory stream so that the copy loop below reads it
                // the same way as a response of known length.
                inStream = new ByteArrayInputStream(whole.toByteArray());
                data_length = whole.size();
            }
            if (data_length != -1) {
                // The buffer is sized to the exact length; a 1500-byte body is read in 512-byte
                // parts that land at offsets 0, 512 and 1024.
                byte[] buffer = new byte[data_length];
                byte[] place = new byte[512];
                int len = -1;
                int pos = 0;
                while ((len = inStream.read(place)) > 0) {
                    System.arraycopy(place, 0, buffer, pos, len);
                    pos += len;
                }

                if (data instanceof RssSourceData) {
                    // Each DAO singleton is initialised with the context and its table name before
                    // it is used.
                    RssSourceDAO.getInstance().init(context,
                            "rss_source");
                    RssSourceData sourceData = (RssSourceData) data;
                    if (primary) {
                        sourceData.icon = buffer;
                        RssSourceDAO.getInstance().updateIcon(sourceData);
                        if (handler != null
                                && handler.id == RssContant.currentHandleId) {
                            handler.sendEmptyMessage(2005);
                        }
                    } else {
                        sourceData.headlineIcon = buffer;
                        RssSourceDAO.getInstance().updateHeadlineIcon(
                                sourceData);
                        if (handler != null
                                && handler.id == RssContant.currentHandleId) {
                            handler.sendEmptyMessage(2003);
                        }
                    }
                } else if (data instanceof RssSummaryData) {
                    RssSummaryData summaryData = (RssSummaryData) data;
                    summaryData.picData = buffer;
                    RssSummaryDAO.getInstance().init(context,
                            "resource_summary");
                    RssSummaryDAO.getInstance().updatePicData(summaryData);
                    // 更新picture表
                    RssPicturesData picData = new RssPicturesData();
                    // The pictures row is keyed by the hash of picUrl, the same hash scheme used
                    // for cache file names.
                    picData.itemId = ((RssSummaryData) data).picUrl.hashCode();
                    picData.picData = buffer;
                    RssPicturesDAO.getInstance().init(context,
                            "rss_pictures");
                    RssPicturesDAO.getInstance().insert(picData);
                    if (handler != null
                            && handler.id == RssContant.currentHandleId) {
                        handler.sendEmptyMessage(3003);
                    }
                } else if (data instanceof RssMainbodyData) {
                    RssMainbodyData mainbodyData = (RssMainbodyData) data;
                    // The body is decoded with the platform charset over its full length, and
                    // cacheImages queues the page's pictures for the configured width.
                    mainbodyData.htmlData = cacheImages(new String(buffer, 0,
                            data_length), String.valueOf(width));
                    // 缓存正文到SDCard
                    File dir = new File(RssContant.cachePath);
                    if (!dir.exists()) {
                        // mkdir creates only the last directory level; if the parent is missing,
                        // the FileOutputStream below throws and the catch reports the failure.
                        dir.mkdir();
                    }
                    File file = new File(RssContant.cachePath + mainbodyData.itemId + ".html");
                    // 若已cache则不需要操作
                    if (!file.exists() && isInCacheDir(file)) {
                        FileOutputStream fOut = new FileOutputStream(file);
                        byte[] buffer_local = new byte[mainbodyData.htmlData.getBytes().length];
                        System.arraycopy(mainbodyData.htmlData.getBytes(), 0,
                                buffer_local, 0,
                                mainbodyData.htmlData.getBytes().length);
                        fOut.write(buffer_local);
                        fOut.flush();
                        buffer_local = null;
                        fOut.close();
                    }
                    if (handler != null
                            && handler.id == RssContant.currentHandleId) {
                        // Sent even when the file already existed, since htmlData was still filled
                        // in.
                        handler.sendEmptyMessage(5000);
                    }
                } else if (data == null && url != null) {
                    // 本地记录图片，以供之后读取时比较
                    File dir = new File(RssContant.cachePath);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The name matches the existence check at the start of fetchData, so a later
                    // request for the same url returns early.
                    File file = new File(RssContant.cachePath + url.hashCode());
                    // 缓存图片
                    FileOutputStream fOut = new FileOutputStream(file);
                    fOut.write(buffer);
                    fOut.flush();
                    buffer = null;
                    fOut.close();
                    if (handler != null
                            && handler.id == RssContant.currentHandleId) {
                        handler.sendEmptyMessage(5002);
                    }
                }
            } else if (handler != null
                    && data instanceof RssMainbodyData) {
                Message msg = new Message();
                msg.what = -5550002;
                msg.arg1 = handler.id;
                handler.sendMessage(msg);
            }

        } catch (Error e) {
            e.printStackTrace();
            if (handler != null
                    && handler.id == RssContant.currentHandleId) {
                if ((data instanceof RssMainbodyData) && !offline) {
                    handler.sendEmptyMessage(-5550002);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null
                    && handler.id == RssContant.currentHandleId) {
                if ((data instanceof RssMainbodyData) && !offline) {
                    handler.sendEmptyMessage(-5550002);
                }
            }
        } finally {
            // Stream and connection are closed on every path, each in its own try, so a failure
            // while closing the stream still lets the disconnect run.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
            }
            // 关闭连接
            try {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        fetchData(data, primary);
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links; the added trailing separator
     * stops a sibling such as /sdcard/cache2/x from passing for a base of /sdcard/cache.
     */
    private static boolean isInCacheDir(File file) throws IOException {
        String base = new File(RssContant.cachePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
