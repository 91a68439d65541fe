/*
 * Shows one article at a time from a list passed in the launching intent, and lets the user page
 * backward and forward through it in a WebView. loadPage looks for a cached HTML file named after
 * the URL's hashCode. On a hit, the file is read, rewritten by processHtml so image and CSS
 * references point at local cache files (missing ones are queued for download), and displayed. On
 * a miss, the WebView is hidden and a fetch is queued on httpClient. The single index itemPosition
 * selects the current entry in urlList, uidList and titleList, so those three lists must keep the
 * same length and order. handleMessage is the one sink for page, image and forwarding results. The
 * CallbackUrlInterface bridge opens a full-size image viewer when a rewritten image is tapped.
 */
package com.galrotec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotec.RssContant;
import com.galrotec.command.RssCssDownloadCMD;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.RssFavoriteDAO;
import com.galrotec.database.RssFavoriteData;
import com.galrotec.database.RssMainbodyData;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.datamodel.RssForwardMicroData;
import com.galrotec.net.HttpClient;
import com.galrotec.net.HttpMessage;
import com.galrotec.net.MicroMessage;
import com.galrotec.util.RssUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssMainbodyActivity extends RssBaseActivity {
    /**
     * Application context captured in onCreate and handed to every HTTP message and download
     * command built here.
     */
    Context appContext;
    /**
     * Parallel to uidList and titleList: entry i of each describes the same article, and
     * itemPosition indexes all three. They are filled from the URL_LIST, UID_LIST and TITLE_LIST
     * extras.
     */
    ArrayList urlList = null;
    private ArrayList uidList = null;
    private ArrayList titleList = null;
    /**
     * Zero-based index of the shown article. The page indicator displays it plus one, and it is
     * returned to the caller as CUR_POS by finishWithResult.
     */
    int itemPosition = 0;

    private TextView pageIndicator = null;

    /**
     * URL of the shown article. Its hashCode names the cached HTML file and becomes the itemId of
     * the fetch request.
     */
    String currentUrl = null;
    /**
     * Parsed with Integer.valueOf when the source's unread counts are updated, so it must hold a
     * decimal integer string.
     */
    private String sourceId = "0";

    ViewGroup loadingLayout = null;
    WebView webView = null;
    
    ViewGroup webContainer = null;

    private ImageView prevButton = null;
    private ImageView nextButton = null;

    /**
     * Written by processHtml with the last image's 480 variant and by clickOnAndroid with the
     * tapped large image. The 5002 handler opens the viewer on this value's hashCode.
     */
    String currentImageUrl = null;

    /**
     * Decoded from the url= parameter of currentUrl by parseSourceUrl. It is sent when the item is
     * forwarded and is passed to the image viewer.
     */
    private String sourceMainpageUrl = null;
    private String sourceTitle = null;

    private SharedPreferences prefs = null;
    /**
     * Queue worker for article fetches. loadPage starts it on demand and finishWithResult stops
     * it.
     */
    private HttpClient httpClient = new HttpClient(1, 10, 5, 100);

    /**
     * Filled by splitting the semicolon-joined list that the page passes to clickOnAndroid.
     * currentBigImage is a one-based index into it, so slot n lives at bigImageArray[n - 1].
     */
    String[] bigImageArray = null;
    int currentBigImage = 0;

    /**
     * When true, loadPage skips the unread bookkeeping.
     */
    private boolean fromFavorite = false;
    private SharedPreferences.Editor prefsEditor = null;

    private WebViewClient mWebViewClient = new MainbodyWebViewClient(this);

    private WebChromeClient mWebChromeClient = new MainbodyWebChromeClient(this);

    /**
     * Moves itemPosition one step and reloads. At either end of the list it only disables the
     * matching button instead of moving. currentUrl and sourceTitle must be updated before
     * parseSourceUrl and loadPage, because both read currentUrl.
     */
    void navigate(boolean isForward) {
        if (isForward) {
            if (itemPosition < urlList.size() - 1) {
                itemPosition++;
                // Example: with 5 items at index 3, a forward step goes to index 4 and shows 5/5.
                // Pressing forward again takes the else branch and disables the next button.
                pageIndicator.setText((itemPosition + 1) + "/" + urlList.size());
                currentUrl = (String) urlList.get(itemPosition);
                sourceTitle = (String) titleList.get(itemPosition);

                parseSourceUrl();
                loadPage();
                
                incrementFlCntStat();
            } else {
                setNextButtonEnabled(false);
            }
        } else {
            if (itemPosition > 0) {
                itemPosition--;
                pageIndicator.setText((itemPosition + 1) + "/" + urlList.size());
                currentUrl = (String) urlList.get(itemPosition);
                sourceTitle = (String) titleList.get(itemPosition);

                parseSourceUrl();
                loadPage();
                
                incrementFlCntStat();
            } else {
                setPrevButtonEnabled(false);
            }
        }
    }

    /**
     * Swaps the icon along with clickability, so a disabled button also looks disabled. loadPage
     * disables both buttons while a fetch is pending.
     */
    void setPrevButtonEnabled(boolean isEnabled) {
        if (isEnabled == false) {
            prevButton.setImageResource(R.drawable.back);
            prevButton.setClickable(false);
        } else {
            prevButton.setImageResource(R.drawable.blueback);
            prevButton.setClickable(true);
        }
    }

    /**
     * Opens the viewer only when the image for one-based slot currentBigImage is already cached,
     * under the storage path plus the URL's hashCode. Otherwise it returns false so the caller can
     * download it. Example: slot 2 checks the file for bigImageArray[1].
     */
    private boolean openBigImage(int currentBigImage) {
        boolean flag = false;

        File tmpFile = new File(RssUtil.getStoragePath()
                + bigImageArray[currentBigImage - 1].hashCode());
        if (tmpFile != null && tmpFile.exists()) {
            Intent viewPhotoIntent = new Intent(RssMainbodyActivity.this,
                    RssViewImageActivity.class);
            viewPhotoIntent.putExtra("IMAGE_NAME",
                    bigImageArray[currentBigImage - 1].hashCode());
            viewPhotoIntent.putExtra("BIG_IMG_ARRAY", bigImageArray);
            viewPhotoIntent.putExtra("BIG_IMG_LENGTH", bigImageArray.length);
            // Reads the field rather than the parameter. clickOnAndroid sets the field to the same
            // value before calling, so the two agree.
            viewPhotoIntent.putExtra("CUR_BIG_IMG", this.currentBigImage);
            viewPhotoIntent.putExtra("SOURCE_MAINPAGE_URL", sourceMainpageUrl);
            viewPhotoIntent.putExtra("SOURCE_MAINPAGE_TITLE", sourceTitle);

            // onActivityResult handles request code 606 by restoring RssContant.activityHash to
            // this activity.
            startActivityForResult(viewPhotoIntent, 606);

            flag = true;
        }

        return flag;
    }

    /**
     * Mirror of setPrevButtonEnabled for the forward button.
     */
    final void setNextButtonEnabled(boolean flag) {
        if (flag == false) {
            nextButton.setImageResource(R.drawable.next);
            nextButton.setClickable(false);
        } else {
            nextButton.setImageResource(R.drawable.blueforward);
            nextButton.setClickable(true);
        }
    }

    private void parseSourceUrl() {
        String[] paramArray = currentUrl.split("&");
        if (paramArray != null) {
            for (int i = 0; i < paramArray.length; i++) {
                String paramItem = paramArray[i];
                if (paramItem != null && paramItem.toLowerCase().startsWith("url=")) {
                    sourceMainpageUrl = paramItem.substring(4);
                    sourceMainpageUrl = URLDecoder.decode(sourceMainpageUrl);
                    break;
                }
            }
        }
    }

    /**
     * JavaScript must stay enabled. The onclick handlers that processHtml injects, and the
     * loadImage calls made from handleMessage, both need it.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.setClickable(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The name MainbodyWebView must match the window.MainbodyWebView.clickOnAndroid calls that
        // processHtml writes into the page; renaming either side breaks image taps.
        webView.addJavascriptInterface(new CallbackUrlInterface(this),
                "MainbodyWebView");
        
        webContainer = (ViewGroup) findViewById(R.id.webview_container);
    }

    final void loadPage() {
        // Requests still pending for the previous article's images are cancelled before this page
        // queues its own.
        RssImageDownloadCMD.getInstance().cancelRequests();

        // 检查本地是否存在对应的文件，如存在显示之
        if (currentUrl != null && currentUrl.trim().length() != 0) {
            String fileName = "";
            if (RssUtil.isSdCardMounted()) {
                // Cache key is the storage path plus currentUrl.hashCode() plus .html; for
                // example, a hash of -12345 gives a name ending in -12345.html.
                // preloadAdjacentPages builds names the same way.
                fileName = RssUtil.getStoragePath() + currentUrl.hashCode() + ".html";
            } else {
                fileName = "//data/data/com.galrotec.activity/temp/"
                        + currentUrl.hashCode() + ".html";
            }
            File localFile = new File(fileName);
            // A zero-length file counts as missing, so it falls through to the fetch branch, which
            // deletes it first.
            if (localFile.exists() && localFile.length() > 0) {
                // 处理占位图片
                String html = null;
                // readLine strips line breaks and none are added back, so the last word of one
                // line joins the first word of the next. This affects processHtml, which splits on
                // spaces only.
                try (BufferedReader br = new BufferedReader(new FileReader(
                            localFile))) {
                    StringBuffer sb = new StringBuffer();
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    html = sb.toString();
                    
                    // Both settings come from the QQRSS_setting preferences. The screen width
                    // defaults to 0 when it was never stored.
                    boolean offlineViewFlag = this.prefs.getBoolean("RSS_OFFLINE_VIEW_FLAG", false);
                    int screenWidth = this.prefs.getInt("SCREEN_WIDTH", 0);
                    html = processHtml(html, screenWidth, offlineViewFlag);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8",
                        null);
                // Items opened from favorites leave unread state untouched. Otherwise the unread
                // flag is set to "1" only if it was still zero. Only when that update reports a
                // positive result does the source lose one local unread and gain one page view, so
                // re-reading an item does not count twice.
                if (!this.fromFavorite) {
                    // 更新未读
                    RssSummaryDAO.getInstance().init(getApplicationContext(),
                            "resource_summary");
                    RssSummaryData rssRequest = new RssSummaryData();
                    // The uid string for the current position must parse as an integer, or
                    // Integer.valueOf throws.
                    rssRequest.itemId = (Integer.valueOf((String) uidList
                            .get(itemPosition)));
                    rssRequest.unreadFlag = "1";
                    int result = RssSummaryDAO.getInstance()
                            .updateUnreadFlagIfZero(rssRequest);
                    if (result > 0) {
                        RssSourceDAO.getInstance().init(getApplicationContext(),
                                "rss_source");
                        RssSourceData temp = (RssSourceData) RssSourceDAO.getInstance().getSource(
                                Integer.valueOf(sourceId).intValue());
                        temp.localUnreadCount--;
                        temp.pvCount++;
                        RssSourceDAO.getInstance().updateUnreadCounts(temp, 2);
                    }
                }
                
                // Neighbours are prefetched only after a cached page is shown, and only while
                // external storage is mounted and not low.
                if (RssUtil.isSdCardMounted() && !RssUtil.isStorageLow()) {
                    preloadAdjacentPages();
                }
            } else {
                // Low storage drops the offline work and says so; otherwise the page is fetched.
                if (RssUtil.isStorageLow()) {
                    RssOfflineCMD.getInstance().clearPendingTasks();
                    RssImageDownloadCMD.getInstance().cancelRequests();
                    showDialog(400);
                } else {
                    
                    // Removes a zero-length leftover before it is fetched again.
                    if(localFile.exists()){
                        localFile.delete();
                    }
                    
                    // The loading view replaces the WebView and both nav buttons are disabled.
                    // onPrepareOptionsMenu hides the menu group while the WebView is GONE.
                    loadingLayout.setVisibility(View.VISIBLE);
                    webContainer.setVisibility(View.VISIBLE);
                    setPrevButtonEnabled(false);
                    setNextButtonEnabled(false);
                    webView.setVisibility(View.GONE);
                    RssMainbodyData mainbodyData = new RssMainbodyData();
                    mainbodyData.itemId = currentUrl.hashCode();
                    mainbodyData.url = currentUrl;

                    // The worker is started on first use and reused for later pages and
                    // prefetches.
                    if (httpClient.running == false) {
                        httpClient.start();
                    }

                    HttpMessage httpMessage = new HttpMessage();
                    httpMessage.setContext(appContext);
                    httpMessage.setHandle(handle);
                    int screenWidth = this.prefs.getInt("SCREEN_WIDTH", 0);
                    httpMessage.setScreenWidth(screenWidth);
                    if (prefs != null) {
                        boolean offlineViewFlag = this.prefs.getBoolean(
                                "RSS_OFFLINE_VIEW_FLAG", false);
                        if (offlineViewFlag) {
                            httpMessage.setOffline(true);
                        }
                    }
                    httpMessage.setData(mainbodyData);
                    httpMessage.setNotifyLevel(2);

                    // The queue is cleared before this request is added, so any messages still
                    // queued, such as neighbour prefetches, are dropped in favour of the page the
                    // user is waiting for.
                    httpClient.clearQueue();
                    httpClient.enqueue(httpMessage);
                }
            }
        }
    }    
    
    /**
     * Queues background fetches, at notify level 0, for the items just before and after
     * itemPosition whose cache file does not exist. It uses the same hash-based path as loadPage.
     * It neither clears the queue nor starts the client; it relies on loadPage having started it
     * already.
     */
    private void preloadAdjacentPages() {
        RssMainbodyData mainbodyData = new RssMainbodyData();
        // Skipped at the first item. Example: at index 0 of 3 items, only index 1 is considered.
        if (itemPosition > 0) {
            mainbodyData.itemId = Integer.valueOf((String) uidList.get(itemPosition - 1));
            mainbodyData.url = (String) urlList.get(itemPosition - 1);
            boolean exists = false;
            String fileName = "";
            
            if (RssUtil.isSdCardMounted()) {
                fileName = RssUtil.getStoragePath() + mainbodyData.url.hashCode() + ".html";
            } else {
                fileName = "//data/data/com.galrotec.activity/temp/" + mainbodyData.url.hashCode() + ".html";
            }
            
            // Only existence is checked here, unlike loadPage, which also requires a non-zero
            // length.
            exists = new File(fileName).exists();
            
            if (!exists) {
                HttpMessage httpMessage = new HttpMessage();
                httpMessage.setContext(appContext);
                httpMessage.setHandle(handle);
                int screenWidth = this.prefs.getInt("SCREEN_WIDTH", 0);
                httpMessage.setScreenWidth(screenWidth);
                if (prefs != null) {
                    boolean offlineViewFlag = this.prefs.getBoolean("RSS_OFFLINE_VIEW_FLAG", false);
                    if (offlineViewFlag) {
                        httpMessage.setOffline(true);
                    }
                }
                httpMessage.setData(mainbodyData);
                httpMessage.setNotifyLevel(0);
                httpClient.enqueue(httpMessage);
            }
        }

        // Skipped at the last item. The bound uses uidList, which relies on it having the same
        // length as urlList.
        if (itemPosition < uidList.size() - 1) {
            mainbodyData = new RssMainbodyData();
            mainbodyData.itemId = Integer.valueOf((String) uidList.get(itemPosition + 1));
            mainbodyData.url = (String) urlList.get(itemPosition + 1);
            boolean exists = false;
            String fileName = "";
            
            if (RssUtil.isSdCardMounted()) {
                fileName = RssUtil.getStoragePath() + mainbodyData.url.hashCode() + ".html";
            } else {
                fileName = "//data/data/com.galrotec.activity/temp/" + mainbodyData.url.hashCode() + ".html";
            }
            
            exists = new File(fileName).exists();
            
            if (!exists) {
                HttpMessage httpMessage = new HttpMessage();
                httpMessage.setContext(appContext);
                httpMessage.setHandle(handle);
                int screenWidth = this.prefs.getInt("SCREEN_WIDTH", 0);
                httpMessage.setScreenWidth(screenWidth);
                if (prefs != null) {
                    boolean offlineViewFlag = this.prefs.getBoolean("RSS_OFFLINE_VIEW_FLAG", false);
                    if (offlineViewFlag) {
                        httpMessage.setOffline(true);
                    }
                }
                httpMessage.setData(mainbodyData);
                httpMessage.setNotifyLevel(0);
                httpClient.enqueue(httpMessage);
            }
        }
    }
    
    // 将页面中的图片和CSS地址替换为本地缓存地址，缺失的资源交给下载命令
    public String processHtml(String html, int screenWidth, boolean showBigImage) {
        String pattern = "[\"|']http://.\\S*[\"|']";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        // Only spaces separate tokens, and only the first match in each token is handled.
        String[] htmlTempArray = html.split(" ");
        int i = 0;

        // The count starts at 1, so the onclick indices are one-based, matching openBigImage's use
        // of currentBigImage - 1.
        int count = 1;
        boolean isDownloadImage = updateDownloadImageFlag();

        Matcher m = null;
        boolean next = false;
        String bigImageUrls = "";
        final int TYPE_NONE = 0;
        final int TYPE_PAGE = 1;
        final int TYPE_IMAGE = 2;
        final int TYPE_CSS = 3;
        for (i = 0; i < htmlTempArray.length; i++) {
            m = p.matcher(htmlTempArray[i]);
            next = m.find();

            if (next) {
                String allGroup = m.group();
                int resourceType = TYPE_NONE;

                // Checked in order, so a reference that contains both type=page and type=image is
                // treated as a page.
                if (allGroup.contains("type=page")) {
                    resourceType = TYPE_PAGE;
                } else if (allGroup.contains("type=image")) {
                    resourceType = TYPE_IMAGE;
                } else if (allGroup.contains("url=css")) {
                    resourceType = TYPE_CSS;
                }

                if (resourceType == TYPE_IMAGE) {
                    boolean flagOne = false, flagTwo = false;
                    String sourceString = allGroup;
                    // The quotes are stripped so the bare URL can be hashed and downloaded, while
                    // sourceString keeps the original quoted text for the replacement.
                    allGroup = allGroup.replaceAll("\"", "");
                    allGroup = allGroup.replaceAll("'", "");
                    
                    if(allGroup.startsWith("qqrss")){
                        allGroup = allGroup.substring(4);
                    }

                    // A small image is cached as the storage path plus the hashCode of its bare
                    // URL, with no extension.
                    File oldVersionImage = new File(RssUtil.getStoragePath()
                            + allGroup.hashCode());
                    // flagOne means a download was just requested for this image; flagTwo means
                    // the image is already cached.
                    if (!oldVersionImage.exists() && isDownloadImage == true) {
                        flagOne = true;
                        // 下载图片
                        RssImageDownloadCMD.getInstance().setContext(appContext);
                        RssImageDownloadCMD.getInstance().setHandle(handle);
                        RssImageDownloadCMD.getInstance().setUrl(allGroup);
                        RssImageDownloadCMD.getInstance().setData(null);
                        RssImageDownloadCMD.getInstance().setScreenWidth(screenWidth);
                        RssImageDownloadCMD.getInstance().setNotifyLevel(1);
                        RssImageDownloadCMD.getInstance().sendImageRequest();
                    } else if (oldVersionImage.exists()){
                        flagTwo = true;
                    }

                    sourceString = Pattern.quote(sourceString);
                    currentImageUrl = allGroup.substring(0, allGroup
                            .lastIndexOf("=") + 1)
                            + "480";
                    File newVersionImage = new File(RssUtil.getStoragePath()
                            + this.currentImageUrl.hashCode());
                    // The large variant is prefetched only when showBigImage is set (from
                    // RSS_OFFLINE_VIEW_FLAG), downloads are allowed, and it is not already cached.
                    if (showBigImage && !newVersionImage.exists()
                            && isDownloadImage == true) {
                        // 下载图片
                        RssImageDownloadCMD.getInstance().setContext(appContext);
                        RssImageDownloadCMD.getInstance().setHandle(handle);
                        RssImageDownloadCMD.getInstance().setUrl(currentImageUrl);
                        RssImageDownloadCMD.getInstance().setData(null);
                        RssImageDownloadCMD.getInstance().setScreenWidth(screenWidth);
                        RssImageDownloadCMD.getInstance().setNotifyLevel(0);
                        RssImageDownloadCMD.getInstance().sendImageRequest();
                    }

                    String subString = "";
                    if (isDownloadImage == false && flagTwo == false) {
                        subString = "\"qqrss" + allGroup + "\"";
                    } else {
                        if (flagOne && !flagTwo) {
                            subString = "\"qqrss" + allGroup + "\"";
                        } else {
                            if(RssUtil.isSdCardMounted()){
                                subString = "\"file://sdcard/qqrss/"
                                        + allGroup.hashCode() + "\"";
                            }else{
                                subString = "\"file://data/data/com.galrotec.activity/temp/"
                                    + allGroup.hashCode() + "\"";
                            }
                        }
                        // Each clickable image appends its large URL to bigImageUrls and takes the
                        // running count. The k-th clickable image therefore passes k, and entry k
                        // of the list is its large URL.
                        if (currentImageUrl != null) {
                            bigImageUrls += currentImageUrl + ";";
                            subString += " id=\""
                                    + allGroup.hashCode()
                                    + "\" onclick=\"window.MainbodyWebView.clickOnAndroid('qqrss_bigImage', "
                                    + count + ")\"";
                            count++;
                        }
                    }
                    html = html.replaceAll(sourceString, subString);
                } else if (showBigImage && resourceType == TYPE_PAGE) {
                    new File(RssUtil.getStoragePath()
                            + allGroup.hashCode() + ".html");
                } else if (resourceType == TYPE_CSS) {
                    String sourceString = allGroup;
                    allGroup = allGroup.replaceAll("\"", "");
                    allGroup = allGroup.replaceAll("'", "");

                    // A CSS file is cached in a css/ subfolder with a .css suffix and is requested
                    // with type 1 when absent. The reference is rewritten to the local path even
                    // while that download is still pending.
                    File css = new File(RssUtil.getStoragePath() + "css/"
                            + allGroup.hashCode() + ".css");
                    if (!css.exists()) {
                        RssCssDownloadCMD cmd = RssCssDownloadCMD.getInstance();
                        cmd.setContext(appContext);
                        cmd.setHandle(handle);
                        cmd.setCssUrl(allGroup);
                        cmd.setCssType(1);
                        cmd.downloadCss();
                    }

                    // Pattern.quote makes replaceAll match the reference literally, even though
                    // URLs contain '?' and '.'.
                    sourceString = Pattern.quote(sourceString);
                    String subString = "";
                    if(RssUtil.isSdCardMounted()){
                        subString = "\"file://sdcard/qqrss/css/"
                            + allGroup.hashCode() + ".css\"";
                    }else{
                        subString = "\"file://data/data/com.galrotec.activity/temp/css/"
                            + allGroup.hashCode() + ".css\"";
                    }
                    html = html.replaceAll(sourceString, subString);
                }
            }
        }

        if (bigImageUrls != null
                && bigImageUrls.trim().length() > 0) {
            html = html.replaceAll("qqrss_bigImage", bigImageUrls);
        }

        return html;
    }

    /**
     * Stops the fetch worker and deletes the plain files in the internal temp folder, keeping any
     * subfolders. It then returns itemPosition as CUR_POS with RESULT_OK, so the caller can line
     * up its list with the last article viewed.
     */
    @Override
    public boolean finishWithResult() {
        // 结束线程
        handle = null;
        httpClient.stop();

        String folderName = "//data/data/com.galrotec.activity/temp/";
        File folder = new File(folderName);

        if (folder.exists() && folder.isDirectory()) {
            File[] fileArray = folder.listFiles();
            for (int i = 0; i < fileArray.length; i++) {
                if (fileArray[i].isDirectory() == false) {
                    fileArray[i].delete();
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("CUR_POS", itemPosition);
        this.setResult(RESULT_OK, intent);

        handle = null;
        finish();

        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 5000 and 5004 both reload whatever currentUrl now points to.
        if (msg.what == 5000) {
            loadPage();
        } else if (msg.what == 5002) {
            // 5002 means two things. With the progress dialog up, a tapped large image is treated
            // as ready, so the dialog closes and the viewer opens on currentImageUrl's hash.
            // Otherwise the message carries IMAGE_HASHCODE for an inline image.
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
                Intent viewPhotoIntent = new Intent(RssMainbodyActivity.this,
                        RssViewImageActivity.class);
                viewPhotoIntent.putExtra("IMAGE_NAME",
                        currentImageUrl.hashCode());
                viewPhotoIntent.putExtra("BIG_IMG_ARRAY", bigImageArray);
                viewPhotoIntent.putExtra("BIG_IMG_LENGTH", bigImageArray.length);
                viewPhotoIntent.putExtra("CUR_BIG_IMG", currentBigImage);
                viewPhotoIntent.putExtra("SOURCE_MAINPAGE_URL", sourceMainpageUrl);
                viewPhotoIntent.putExtra("SOURCE_MAINPAGE_TITLE", sourceTitle);
                
                RssMainbodyActivity.this.startActivityForResult(viewPhotoIntent, 606);
            } else {
                // Example: with storage path P and hash 42, the page runs loadImage('42',
                // 'file:P42'), using the same hash naming that processHtml gives image ids and
                // cache files.
                Bundle bundle = msg.getData();
                if (bundle.containsKey("IMAGE_HASHCODE")) {
                    String js = "javascript:loadImage('"
                            + bundle.getInt("IMAGE_HASHCODE") + "', 'file:"
                            + RssUtil.getStoragePath()
                            + bundle.getInt("IMAGE_HASHCODE") + "')";
                    webView.loadUrl(js);
                }
            }
        } else if (msg.what == -5550000) {
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
                this.showToast(getString(R.string.netempty));
            } else {
                if(loadingLayout != null){
                    loadingLayout.setVisibility(View.GONE);
                }
                this.showToast(getString(R.string.netempty));
                finishWithResult();
            }
        } else if (msg.what == -5550002) {
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
                this.showToast(getString(R.string.netempty));
            } else {
                if(loadingLayout != null){
                    loadingLayout.setVisibility(View.GONE);
                }
                this.showToast(getString(R.string.netempty));
                finishWithResult();
            }
        } else if (msg.what == 5004){
            loadPage();
        } else if (msg.what == 607) {
            TextView title = (TextView) loadingLayout.findViewById(R.id.message);
            title.setText("正在转播");
            loadingLayout.setVisibility(View.VISIBLE);
            MicroMessage message = new MicroMessage();
            message.setKey(sourceTitle);
            message.setValue(sourceMainpageUrl);
            RssForwardMicroData.getInstance().enqueueMessage(message);
        } else if (msg.what == 10000) {	
        	incrementMbRlyStat();

            Toast.makeText(appContext, "转播成功", 3).show();
            RssForwardMicroData.getInstance().setReady(false);
            loadingLayout.setVisibility(View.GONE);
        } else if (msg.what == 10005) {	
        	if (RssForwardMicroData.getInstance().isLoggedIn()) {
                TextView title = (TextView) loadingLayout.findViewById(R.id.message);
                title.setText("正在转播");
                loadingLayout.setVisibility(View.VISIBLE);
                try {
                    String account = RssForwardMicroData.getInstance().getAccount();
                    String pwd = RssForwardMicroData.getInstance().getPassword();
                    // When no account or password is stored yet, the logged-in account and
                    // password and a freshly fetched sid are copied into the forwarding state and
                    // saved to preferences before the message is queued.
                    if (account == null || account.trim().length() == 0 || pwd == null || pwd.trim().length() == 0) {
                        RssForwardMicroData.getInstance().setAccount(
                                RssForwardMicroData.getInstance().getLoggedAccount());
                        RssForwardMicroData.getInstance().setPassword(
                                RssForwardMicroData.getInstance().getLoggedPassword());
                        RssForwardMicroData.getInstance().setSid(RssForwardMicroData.getInstance().fetchSid());
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("account", RssForwardMicroData.getInstance().getAccount());
                        prefsEditor.putString("pwd", RssForwardMicroData.getInstance().getPassword());
                        prefsEditor.putString("sid", RssForwardMicroData.getInstance().getSid());
                        prefsEditor.commit();
                    }

                    MicroMessage message = new MicroMessage();
                    message.setKey(sourceTitle);
                    message.setValue(sourceMainpageUrl);
                    RssForwardMicroData.getInstance().enqueueMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (msg.what == 10010) {	
            Toast.makeText(appContext, "没有注册，请到官网开通", 3).show();
            loadingLayout.setVisibility(View.GONE);
        } else if (msg.what == 10011) {	
            Toast.makeText(appContext, "账号过期，请重新登录", 3).show();
            loadingLayout.setVisibility(View.GONE);
            openLoginActivity();
        } else if (msg.what == 10016) {	
            RssForwardMicroData.getInstance().setReady(true);

            openLoginActivity();
        } else if (msg.what == 10008) {		
            Toast.makeText(appContext, "连接超时,微博转播失败", 3).show();
            RssForwardMicroData.getInstance().setReady(false);
            loadingLayout.setVisibility(View.GONE);
        } else if (msg.what == 10018) {	
            RssForwardMicroData.getInstance().setPassword("");
            RssForwardMicroData.getInstance().setSid("");
            prefsEditor = prefs.edit();
            prefsEditor.putString("pwd", "");
            prefsEditor.putString("sid", RssForwardMicroData.getInstance()
                    .getSid());
            prefsEditor.commit();

            openLoginActivity();

            Toast.makeText(appContext, "用户名密码错误", 3).show();
        } else if (msg.what == 10020) {	
            Toast.makeText(appContext, "联网失败,请稍后再试", 3).show();
        } else if (msg.what == 10015) {	
            Toast.makeText(appContext, "转播失败", 3).show();
            RssForwardMicroData.getInstance().setReady(false);
            loadingLayout.setVisibility(View.GONE);
        } else if (msg.what == 10012) {	
            Toast.makeText(appContext, "转播失败", 3).show();
            loadingLayout.setVisibility(View.GONE);
        }

        // Every code, handled or not, is also passed to the base class.
        return super.handleMessage(msg);
    }

    /**
     * For 606, the viewer has returned and activityHash points back at this activity. For 607,
     * forwarding starts only if the login screen returned extras and an account is now set.
     * mainHandle is reset to this activity's handle for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 606:
            RssContant.activityHash = handleId;
            break;
        case 607:
            if (data != null && data.getExtras() != null && RssForwardMicroData.getInstance().getAccount() != null
                    && !RssForwardMicroData.getInstance().getAccount().equals("")) {
                handle.sendEmptyMessage(requestCode);
            }
            break;
        // 取消转发
        case 609:
            Toast.makeText(this, "转载微博被取消", Toast.LENGTH_SHORT).show();
            break;
        }

        // Runs after every result, including request codes not listed above.
        RssContant.mainHandle = handle;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        extras = new Bundle();
        extras.putBoolean("IsNotPushStachFlag", true);
        super.onCreate(savedInstanceState);

        this.appContext = this.getApplicationContext();
        RssContant.activityHash = handleId;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.mainbody);

        prefs = appContext.getSharedPreferences("QQRSS_setting",
                MODE_PRIVATE);

        // The intent must carry extras. currentUrl comes from RSS_NEWS_URL, while the title comes
        // from titleList at ITEM_POSITION.
        Bundle bundle = this.getIntent().getExtras();
        fromFavorite = bundle.getBoolean("FROMFAV");
        itemPosition = bundle.getInt("ITEM_POSITION");
        sourceId = bundle.getString("SOURCEID");

        urlList = bundle.getStringArrayList("URL_LIST");
        uidList = bundle.getStringArrayList("UID_LIST");
        titleList = bundle.getStringArrayList("TITLE_LIST");

        pageIndicator = (TextView) findViewById(R.id.page_indicator);

        // Without URL_LIST, the client is stopped and the activity finishes before any views or
        // listeners are set up.
        if (urlList == null) {
            httpClient.stop();
            handle = null;
            finish();
        } else {
            pageIndicator.setText((itemPosition + 1) + "/"
                    + urlList.size());

            // 显示载入框，并设置提示文字
            loadingLayout = (ViewGroup)findViewById(R.id.loadingview);
            TextView textView = (TextView) loadingLayout.findViewById(R.id.message);
            textView.setText(R.string.str_loading);
            loadingLayout.setVisibility(View.VISIBLE);

            // initWebView and the loadingLayout lookup must come before loadPage, which uses
            // webView, webContainer and loadingLayout.
            initWebView();
            currentUrl = bundle.getString("RSS_NEWS_URL");
            sourceTitle = (String) titleList.get(itemPosition);
            parseSourceUrl();
            prevButton = (ImageView) findViewById(R.id.back_button);
            prevButton.setOnClickListener(new BackPageClickListener(this));
            nextButton = (ImageView) findViewById(R.id.forward_button);
            nextButton.setOnClickListener(new ForwardPageClickListener(this));
            loadPage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // All three items are in group 5, which onPrepareOptionsMenu shows or hides together.
        // Their ids 29, 23 and 24 match the cases in onOptionsItemSelected.
        menu.add(5, 29, 0, R.string.link_to_weibo);
        menu.add(5, 23, 0, R.string.fav);
        menu.add(5, 24, 0, R.string.mark_unread);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        // Saves a copy of the current summary as a favorite, looked up by uid and sourceId.
        case 23: {
            RssSummaryDAO.getInstance().init(this.appContext, "resource_summary");
            RssSummaryData summary = (RssSummaryData) RssSummaryDAO.getInstance().findSummary(
                    Integer.valueOf((String) uidList.get(itemPosition))
                            .intValue(), sourceId);

            RssFavoriteDAO.getInstance().init(this.appContext, "rss_favorite");
            int result = RssFavoriteDAO.getInstance().countFavorites();
            // Favorites are capped at 1000. At 1000 or more, an alert is shown instead, and the
            // stat is counted in both cases.
            if (result < 1000) {
                RssFavoriteData favorite = new RssFavoriteData();
                favorite.itemId = summary.itemId;
                favorite.title = summary.title;
                favorite.url = summary.url;
                favorite.lastPubTime = summary.lastPubTime;
                favorite.desp = summary.desp;
                favorite.picUrl = summary.picUrl;
                RssFavoriteDAO.getInstance().save(favorite);

                Toast toast = Toast.makeText(this, R.string.is_new,
                        2000);
                toast.show();
            } else {
                AlertDialog about = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.overflow))
                        .setPositiveButton("确定",
                                new DismissMainbodyDialogListener(this))
                        .create();
                about.show();
            }
            
            incrementAdFavStat();

            break;
        }
        case 24: {
            RssSummaryDAO.getInstance().init(this.appContext, "resource_summary");
            RssSummaryData summary = (RssSummaryData) RssSummaryDAO.getInstance().findSummary(
                    Integer.valueOf((String) uidList.get(itemPosition))
                            .intValue(), sourceId);
            // A flag of "1" is what loadPage writes on reading, so marking unread turns "1" into
            // "0" and raises the source's local unread count by one. An already-unread item only
            // gets the toast.
            if (summary.unreadFlag.equals("1")) {
                summary.unreadFlag = "0";
                RssSummaryDAO.getInstance().updateUnreadFlag(summary);
                RssSourceDAO.getInstance().init(getApplicationContext(), "rss_source");
                RssSourceData info = (RssSourceData) RssSourceDAO.getInstance().getSource(
                        summary.sourceId);
                info.localUnreadCount++;
                RssSourceDAO.getInstance().updateUnreadCounts(info, 0);

                Toast toast = Toast.makeText(this, R.string.tip_mu_newstag,
                        2000);
                toast.show();
            } else {
                Toast toast = Toast.makeText(this, R.string.tip_mu_newstag,
                        2000);
                toast.show();
            }
            
            incrementMkUrStat();

            break;
        }
        // Forwards the current article's title and source URL.
        case 29: {	
            int result = getNetworkType();
            // A network type of 0 is treated as no connection and posts 10020, which shows a
            // toast.
            if (result == 0) {
                handle.sendEmptyMessage(10020);
            } else {
                RssForwardMicroData.getInstance().setContext(appContext);
                String account = prefs.getString("account", "");
                String password = prefs.getString("pwd", "");
                // With a stored account and password, checkLogin decides whether forwarding can
                // proceed. Without them, the login screen opens, and its 607 result restarts
                // forwarding.
                if (account != null && account.trim().length() > 0 && password != null && password.trim().length() > 0) {
                    boolean isReady = RssForwardMicroData.getInstance().checkLogin();
                    if (isReady) {
                        TextView text = (TextView) loadingLayout.findViewById(R.id.message);
                        text.setText("正在转播");
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    openLoginActivity();
                }
            }
            break;
        }
        }

        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean fromFavorites = this.getIntent().getExtras().getBoolean(
                "FROMFAV");
        // The forwarding, favorite and unread actions are hidden for favorites and while a page is
        // loading.
        if (fromFavorites || webView.getVisibility() == View.GONE) {
            menu.setGroupVisible(5, false);
        } else {
            menu.setGroupVisible(5, true);
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returns focus to the WebView so trackball movement keeps reaching the page.
        webView.requestFocus();
        return super.onTrackballEvent(event);
    }

    /**
     * Object exposed to page JavaScript as MainbodyWebView. It holds the activity so tap handling
     * can reach its fields and download commands.
     */
    public class CallbackUrlInterface {
        final RssMainbodyActivity activity;

        CallbackUrlInterface(RssMainbodyActivity activity) {
            this.activity = activity;
        }

        /**
         * Receives the semicolon list and one-based index from the onclick built by processHtml.
         * With no network, it can only open a cached copy, and it posts 10020 otherwise. With a
         * network and an index within the array, it opens the cached copy or requests the image.
         */
        @JavascriptInterface
        public void clickOnAndroid(String bigImageUrlList,
                int currentBigImage) {
        	
        	activity.incrementViImgStat();
        	
            activity.bigImageArray = bigImageUrlList.split(";");
            activity.currentBigImage = currentBigImage;

            if (RssMainbodyActivity.this.getNetworkType() == 0) {
                boolean exists = openBigImage(currentBigImage);
                if (exists == false) {
                    // 没有网
                    activity.handle.sendEmptyMessage(10020);
                }
            } else {
                // Example: for a list of 3 images, an index of 3 passes and reads slot 2, while 4
                // is ignored.
                if (activity.bigImageArray != null
                        && activity.bigImageArray.length >= currentBigImage) {
                    boolean exists = openBigImage(currentBigImage);
                    if (exists == false) {
                        // Low storage drops the offline work and says so; otherwise the picture is fetched.
                        if (RssUtil.isStorageLow()) {
                            RssOfflineCMD.getInstance().clearPendingTasks();
                            RssImageDownloadCMD.getInstance().cancelRequests();
                            activity
                                    .showDialog(400);
                        } else {
                            // The download happens only when the download-image setting allows it.
                            // The dialog shown here is what makes handleMessage treat the next
                            // 5002 as this image.
                            boolean isDownload = activity.updateDownloadImageFlag();
                            if (isDownload) {
                                activity.processDialog = new RssProcessDialog(
                                        activity,
                                        R.style.process_dialog);
                                activity.processDialog
                                        .setContentView(R.layout.loading_msg);
                                TextView msgLabel = (TextView) activity.processDialog
                                        .findViewById(R.id.message);
                                msgLabel.setText("正在获取图片");
                                activity.processDialog.show();

                                activity.currentImageUrl = activity.bigImageArray[currentBigImage - 1];
                                RssImageDownloadCMD.getInstance().setContext(
                                        activity.appContext);
                                RssImageDownloadCMD.getInstance().setHandle(
                                        activity.handle);
                                RssImageDownloadCMD.getInstance().setData(null);
                                RssImageDownloadCMD.getInstance().setUrl(
                                        activity.currentImageUrl);
                                // Requested with cacheOnly and notify level 2, which differs from
                                // the inline image requests in processHtml.
                                RssImageDownloadCMD.getInstance().setCacheOnly(true);
                                RssImageDownloadCMD.getInstance().setNotifyLevel(2);
                                RssImageDownloadCMD.getInstance().sendImageRequest();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses request code 607, which onActivityResult turns into a forwarding message once an
     * account is set.
     */
    public void openLoginActivity() {
        Intent intent = new Intent(this, RssLoginActivity.class);
        this.startActivityForResult(intent, 607);
    }
}
