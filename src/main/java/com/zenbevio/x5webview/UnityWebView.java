/*
 * Wraps the SDK WebView for a Unity host: the constructor configures settings, a JavaScript bridge
 * and a chrome client that shows alert and confirm dialogs and forwards titles and file chooser
 * requests. UnityWebViewClient reports navigation, load finish and load failure to static
 * UnityWebViewHelper callbacks tagged with mViewTag, and hands some URLs to external apps through
 * ACTION_VIEW intents. enableWebviewDownload sends .apk downloads to the helper's prompt, and
 * downloadBySystem enqueues with DownloadManager. The id set mDownloadIds is shared by
 * downloadBySystem, the completion receiver and destroy: the receiver is registered only while the
 * set is non-empty. Dialogs, intents and toasts go through UnityPlayer.currentActivity, which must
 * be set when these run.
 */
package com.zenbevio.x5webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.URLUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

public class UnityWebView extends X5WebView {
    /**
     * Uses UnityWebViewHelper's simple name, so log lines from this class appear under the
     * helper's tag.
     */
    private static final String TAG = UnityWebViewHelper.class.getSimpleName();

    public FrameLayout parent;
    /**
     * Static, so one value is shared by every instance; alert and confirm clicks are forwarded to
     * Unity only when the page's message equals this non-empty string.
     */
    public static String        jshandlerName = null;
    /**
     * Title, message and left/right button labels for the confirm dialog; the page's own confirm()
     * text is not displayed, only confirDescStr.
     */
    public String confirTitle = null;
    public String confirDescStr = null;
    public String confirLbtnName = null;
    public String confirRbtnName = null;
    /**
     * Alert dialog title and button label; the alert's message text comes from the page.
     */
    public String alertTitle = null;
    public String alertDescStr = null;
    public String alertbtnName = null;
    public String confirmBodyMsg = null;

    public boolean isLandscape   = true;

    /**
     * Starts empty and is replaced by each title the chrome client receives.
     */
    private String webTitle = "";
    private CustomNavigationBar customNavigationBar = null;
    public String getWebTitle() {
        return webTitle;
    }
    /**
     * Null means no bar is refreshed when the title changes.
     */
    public void setCustomNavigationBar(CustomNavigationBar customNavigationBar) {
        this.customNavigationBar = customNavigationBar;
    }

    /**
     * Passed to every helper callback so Unity can tell views apart; the one-argument constructor
     * sets -1.
     */
    private int mViewTag;
    /**
     * URLs starting with this scheme plus "://" are intercepted as JavaScript callbacks; the empty
     * default makes the prefix just "://".
     */
    private String mJSScheme;

    public UnityWebView(Context context) {
        this(context, -1);
    }

    @SuppressLint("JavascriptInterface")
    public UnityWebView(Context context, final int viewTag) {
        super(context);

        mViewTag = viewTag;

        this.mJSScheme = "";

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // Zoom is switched off entirely here; setScalesPageToFit can turn zoom support back on
        // later.
        WebSettings settings = this.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);

        // Exposes JsInterface to pages as the global AndroidWebView, so a page calls
        // AndroidWebView.postMessage(text).
        this.addJavascriptInterface(new JsInterface(this), "AndroidWebView");

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        // createInstance must come before getInstance, which only returns the instance once it has
        // been created.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();

        // getMethod throws rather than returning null when the method is absent, so the catch
        // handles that case; when present, the "searchBoxJavaBridge_" interface is removed.
        try {
            Method method = this.getClass().getMethod("removeJavascriptInterface", new Class[] { String.class });
            if (method != null) {
                method.invoke(this, "searchBoxJavaBridge_");
            }
        } catch (Exception e) {
            Log.d(TAG, "This API level do not support `removeJavascriptInterface`");
        }

        this.setWebViewClient(new UnityWebViewClient());
        this.setWebChromeClient(new WebChromeClient() {

            // Captured once when the client is created, so dialogs use that activity even if
            // currentActivity changes later.
            Activity myActivity = UnityPlayer.currentActivity;

            // These overloads carry no @Override; all three funnel into WebViewExt.selectImage
            // with the single-Uri callback, while onShowFileChooser passes the array callback
            // instead.
            public void openFileChooser( ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, "");
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                WebViewExt.selectImage(null, valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture){
                openFileChooser( valueCallback, acceptType);
            }


            @Override
            public boolean onShowFileChooser(
                    com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                WebViewExt.selectImage(filePathCallback, null);
                // Returning true tells the WebView the chooser is handled, so filePathCallback is
                // left for selectImage to answer.
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d(TAG, title + "");

                webTitle = title;
                if(customNavigationBar != null){
                    customNavigationBar.refreshWebTitle(webTitle);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, final String message, final JsResult result) {
                Log.d("webview onJsAlert ", "onJsAlert:" + message);
                // The cast holds because this chrome client is installed only by the UnityWebView
                // constructor.
                UnityWebView myView = (UnityWebView) webView;
                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                builder.setTitle(myView.alertTitle)
                        .setMessage(message)
                        .setPositiveButton( myView.alertbtnName,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Example: with jshandlerName "close", alert("close") calls
                                // _onAlertClick("close"); alert("hi") only closes the dialog.
                                if( (jshandlerName != null && !jshandlerName.equals("")) && (jshandlerName.equals(message)) )
                                    UnityWebViewHelper._onAlertClick(message);
                                // The page's alert() stays blocked until confirm() is called,
                                // since returning true claims the dialog.
                                result.confirm();
                            }
                        }).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, final String message, final JsResult result) {
                Log.d("webview onJsConfirm", "onJsConfirm:" + message);
                UnityWebView myView = (UnityWebView) webView;
                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                builder.setTitle(myView.confirTitle)
                        .setMessage(myView.confirDescStr)
                        .setNegativeButton(myView.confirLbtnName,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if( (jshandlerName != null && !jshandlerName.equals("")) && (jshandlerName.equals(message)) )
                                            //1 is Cancel 0 is OK
                                            UnityWebViewHelper._onConfirmClick(1,message);
                                        // cancel makes the page's confirm() return false, and
                                        // confirm below makes it return true; Unity gets 1 or 0
                                        // respectively.
                                        result.cancel();
                                    }
                                })
                        .setPositiveButton(myView.confirRbtnName,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if( (jshandlerName != null && !jshandlerName.equals("")) && (jshandlerName.equals(message)) )
                                             //1 is Cancel 0 is OK
                                            UnityWebViewHelper._onConfirmClick(0,message);
                                        result.confirm();
                                    }
                                }).create().show();
                return true;
            }
        });
    }

    /**
     * Decides per URL whether to intercept it as a JS callback, defer to Unity, or open an
     * external app, and reports load results.
     */
    class UnityWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
            final Activity myActivity = UnityPlayer.currentActivity;

            // JSInterface Scheme
            try {
                if (urlString.startsWith((mJSScheme + "://").toLowerCase())) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityWebViewHelper._onJsCallback(mViewTag, urlString);
                        }
                    });
                    return true;
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed to create URI from url");
            }

            // WebViewClient Scheme
            final boolean[] ret = {true};

            // The worker gets the latch and the result array and runs on the UI thread; await
            // returns once the latch reaches zero. If interrupted, ret[0] keeps its default true,
            // which blocks the load.
            final CountDownLatch latch = new CountDownLatch(1);
            myActivity.runOnUiThread(new ShouldStartLoadingWorker(latch, ret, mViewTag, urlString));
            try {
                latch.await();
            } catch (InterruptedException e) {
                Log.d(TAG, "'shouldOverrideUrlLoading' failed");
            }

            // Every URL not caught by the JS scheme is reported here, whatever the worker decided.
            UnityWebViewHelper._onNavigationAction(urlString);

            // Both markers are decoded from Base64 on each call: the first is matched as a URL
            // prefix, the second as a substring.
            byte[] firstSchemeBytes = android.util.Base64.decode("d2VpeGluOi8v", Base64.DEFAULT);
            String firstScheme = new String(firstSchemeBytes);

            byte[] secondMarkerBytes = android.util.Base64.decode("YWxpcGF5czovL3BsYXRmb3JtYXBp", Base64.DEFAULT);
            String secondMarker = new String(secondMarkerBytes);
            // 匹配的链接交给外部APP打开
            if(urlString.startsWith(firstScheme)){
                // Component and selector are cleared so the system resolves the handling app; if
                // none exists the exception is printed and ignored.
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlString));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    UnityPlayer.currentActivity.startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else if(urlString.contains(secondMarker)){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(urlString));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    UnityPlayer.currentActivity.startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }

            } else{
                // When enabled, every URL not matching the markers also leaves the WebView,
                // including ordinary web links, after stopping the current load.
                if( isEnableScheme ){
                    try{
                        webView.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(urlString));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        UnityPlayer.currentActivity.startActivity(intent);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // The return value is the worker's decision, not whether an external app was started.
            return ret[0];
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, final String url) {
            super.onPageFinished(view, url);

            // Posted to the UI thread so the helper is called there.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityWebViewHelper._didFinishLoading(mViewTag, url);
                }
            });
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityWebViewHelper._didFailLoading(mViewTag, failingUrl);
                }
            });
        }
    }

    private boolean isEnableScheme = false;
    public void enableWebviewScheme(){
        isEnableScheme = true;
    }

    public void enableWebviewDownload() {

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                String downloadPath = url.split("\\?")[0];
                if (downloadPath.endsWith(".apk")) { //现在只允许下载apk
                    UnityWebViewHelper.showDownloadPromptLayer(mViewTag, url,contentDisposition,mimetype);
                }

            }
        });
    }


/**
 * 使用系统downloadManager下载的回调接收器
 */
    DownloadCompleteReceiver mDownloadReceiver = new DownloadCompleteReceiver();
    /** This view's downloads not yet completed; the receiver is registered while there are any. */
    private final HashSet<Long> mDownloadIds = new HashSet<>();
    /**
     * Handles ACTION_DOWNLOAD_COMPLETE broadcasts and starts the package installer for finished
     * .apk files.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        public DownloadCompleteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this view's own downloads are handled, each by its own row.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // remove returns false for -1 (missing extra) and for ids this view did not enqueue,
            // so those return early; removing first means each id is handled once.
            if (!mDownloadIds.remove(id)) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
            DownloadManager dm = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            // Unregisters after the last pending id, matching downloadBySystem, which registers
            // only when the set was empty.
            if (mDownloadIds.isEmpty()) {
                getContext().unregisterReceiver(mDownloadReceiver);
            }
            if (intent != null && c != null && c.moveToFirst()) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    String type = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        type = dm.getMimeTypeForDownloadedFile(id);
                    }

                    if( TextUtils.isEmpty(type) ){
                        type = "*/*";
                    }
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Only successful downloads go further; others just close the cursor.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        // 已经下载好处理
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Uri downloadUri = Uri.parse(uriString);
                        // The installer starts only when the local file exists and its path ends
                        // in ".apk".
                        File file = new File(downloadUri.getPath());
                        if(file.exists()){
                            if( downloadUri.getPath().endsWith(".apk") ) {
                                Uri intentUri ;
                                // Below N a file URI is used; from N on a content URI comes from
                                // FileProvider, whose authority is the broadcast intent's package
                                // plus ".fileprovider" and must match a declared provider.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    intentUri = Uri.fromFile(file);
                                } else {
                                    intentUri = FileProvider.getUriForFile(context, intent.getPackage() + ".fileprovider", file);
                                }

                                if( intentUri != null ){
                                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        i.setDataAndType(intentUri, type);
                                    }else{
                                        // From N on the APK MIME type is set explicitly and read
                                        // permission on the content URI is granted to the
                                        // installer.
                                        i.setDataAndType(intentUri, "application/vnd.android.package-archive");
                                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    // NEW_TASK is needed because the receiver's context need not
                                    // be an activity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }
                            }

                        }


                    }

                }
            }
            // The cursor is closed on every path that reaches here, including unsuccessful
            // downloads.
            if (c != null) {
                c.close();
            }
        }
    }

    /** Downloads still running when the view is destroyed no longer keep its receiver, and so the view. */
    @Override
    public void destroy() {
        // Unregisters only when ids are pending, because only then is the receiver registered;
        // unregistering an unregistered receiver throws IllegalArgumentException.
        if (!mDownloadIds.isEmpty()) {
            mDownloadIds.clear();
            getContext().unregisterReceiver(mDownloadReceiver);
        }
        super.destroy();
    }

    /**
     * The WRAP_CONTENT sizes are replaced by the exact width and height, and margins position the
     * view from the top-left; for (10, 20, 300, 400) it sits 10 px from the left and 20 px down,
     * 300 by 400 px.
     */
    public void setWebViewRect(int left, int top, int width, int height) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        this.setLayoutParams(lp);
    }

    public void setJavascriptInterfaceScheme(String scheme) {
        // Null is stored as "" so the prefix built in shouldOverrideUrlLoading never contains
        // "null".
        this.mJSScheme = (null != scheme) ? scheme : "";
    }

    /**
     * Only toggles zoom support; other page-fitting settings are left as set in the constructor.
     */
    public void setScalesPageToFit(boolean scalesPageToFit) {
        this.getSettings().setSupportZoom(scalesPageToFit);
    }

    private class JsInterface {
        private Context mContext;
        public JsInterface(UnityWebView webView) {
        }
        @JavascriptInterface
        public void postMessage(final String param){
            Log.e("postMessage .... ","webviewjs:" + param);
            UnityWebViewHelper._onJsCustomEvent(param);

        }
    }


    /**
     * Enqueues a Wi-Fi-only download into the public Downloads folder, shows a toast, and
     * registers the receiver before recording the first pending id; a second download while one is
     * pending only adds its id.
     */
    public void downloadBySystem( final String url,String contentDisposition,String mimeType){

        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            // 通知栏显示通知，下载完成后仍保留
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Together with NETWORK_WIFI below, this keeps the download off metered and mobile
            // networks.
            request.setAllowedOverMetered(false);
        }
        //不在下载管理界面中显示
        request.setVisibleInDownloadsUi(false);

        request.setAllowedOverRoaming(true);
        // 设置下载的网络类型为WIFI，若为NETWORK_MOBILE则表示为手机网络
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        // The name is guessed from the URL, Content-Disposition and MIME type, and the same name
        // is used for the destination and the pre-delete check.
        String guessFileName = URLUtil.guessFileName(url,contentDisposition,mimeType);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);   //选择下载路径
        //之前已经下载好了就直接删了，看需求是否这么处理
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + guessFileName;
        File file = new File(filePath);
        // An existing file with that name in Downloads is deleted before enqueuing.
        if(file.exists()) {
            file.delete();
        }

        // DownloadManager and the toast use currentActivity, while the receiver is registered on
        // this view's own context, the same one destroy and the receiver unregister from.
        DownloadManager dm=(DownloadManager) UnityPlayer.currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = dm.enqueue(request);
        Toast.makeText(UnityPlayer.currentActivity,"正在下载",Toast.LENGTH_SHORT).show();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (mDownloadIds.isEmpty()) {
            getContext().registerReceiver(mDownloadReceiver, filter);
        }
        mDownloadIds.add(downloadId);

    }


}
