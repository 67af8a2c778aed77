/*
 * Bridges a Unity game and a set of native web views. Unity calls the static methods with an
 * integer tag, and each method queues work on the activity's UI thread, looks the tag up in a
 * shared SparseArray and acts only if that view still exists. prepare must run first, because the
 * constructor it triggers creates the shared layout, handler and tag map that every other method
 * reads. createWebView hands out increasing tags, and the view behind each tag is built later on
 * the UI thread. Events go back to Unity through SendMessage, which wraps a call type, tag and
 * text into one JSON string, while shouleStartLoaing keeps Unity's answer to a loading query in
 * volatile static fields.
 */
package com.zenbevio.x5webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UnityWebViewHelper {
    private final static String TAG = UnityWebViewHelper.class.getSimpleName();
    /**
     * Singleton set once by prepare; the null check there keeps a second prepare from replacing
     * the layout, handler and tag map.
     */
    private static UnityWebViewHelper mWebViewHelper;
    /**
     * The activity's content FrameLayout; createWebView adds views to it and removeWebView takes
     * them out again.
     */
    private static FrameLayout sLayout;
    /**
     * Bound to the looper of the thread that ran the constructor; prepare constructs on the UI
     * thread, so callInMainThread posts its tasks there.
     */
    private static Handler sHandler;
    /**
     * Maps tags to live views; it is read and written only inside UI-thread runnables or handler
     * tasks, so all access happens on one thread.
     */
    private static SparseArray<UnityWebView> webViews;

    //下载弹窗
    protected static CustomDownloadDialog dlDialog=null;

    /**
     * Holds the floating view most recently built by showBannerMenu; each call replaces the
     * reference.
     */
    protected  static FloatingDraggedView floatingDraggedView;

    //是否拦截url，true：拦截，false：不拦截
    public static volatile boolean shouleStartLoaing;
    /**
     * Real tags start at 0, so -1 means no answer has been stored yet.
     */
    public static volatile int shouldStartLoadingViewTag=-1;
    /**
     * Starts true, so nothing counts as an unread answer until shouleStartLoaing stores one and
     * clears this flag.
     */
    public static volatile boolean shouleStartLoaingUsed=true;


    public static Activity GetCurrentActivity()
    {
        // Every UI-thread hop goes through this activity, so every method depends on Unity having
        // set it.
        return UnityPlayer.currentActivity;
    }

    public static void _shouldStartLoading(int viewTag,String str){
        SendMessage("shouldStartLoading",viewTag,str);
    }

    /**
     * Builds one JSON object and hands it to OnJavaMessage on the Unity object
     * WebViewAndroidStaticListener. For example, didFinishLoading with tag 3 and text ok gives
     * {"calltype":"didFinishLoading","index":3,"msg":"ok"}. A JSONException is only logged, and
     * that message is dropped.
     */
    public  static  void SendMessage(String message, int viewTag,String str){
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("calltype");
            stringer.value(message);
            stringer.key("index");
            stringer.value(viewTag);
            stringer.key("msg");
            stringer.value(str);
            stringer.endObject();
            // The same JSON is also logged at error level under the tag aar before it is sent.
            Log.e("aar",stringer.toString());
            UnityPlayer.UnitySendMessage("WebViewAndroidStaticListener", "OnJavaMessage", stringer.toString());
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        }
    }


    public static void _didFinishLoading(int viewTag,String str){
        SendMessage("didFinishLoading",viewTag,str);
    }

    public static void _didFailLoading(int viewTag, String str) {
        SendMessage("didFailLoading",viewTag,str);
    }

    public static void _onJsCallback(int viewTag,String str) {
        SendMessage("onJsCallback",viewTag,str);
    }
    public static void _onLuaCallback(int viewTag,String str) {
        SendMessage("onLuaCallback",viewTag,str);
    }

    /**
     * No tag is passed, so index 0 is sent; 0 is also the first tag createWebView hands out.
     */
    public static void _onNavigationAction(String str){
        SendMessage("onNavigationAction",0,str);
    }

    public static void _onJsCustomEvent(String str){
        SendMessage("onJsCustomEvent",0,str);
    }

    public static void _onAlertClick(String str){
        SendMessage("onAlertClick",0,str);
    }

    public static void _onConfirmClick(int viewTag,String str){
        SendMessage("onConfirmClick",viewTag,str);
    }

    /**
     * Stores Unity's answer to a shouldStartLoading query together with the tag it applies to.
     * Clearing the used flag, last, marks the answer as not yet read once tag and answer are set.
     */
    public static void shouleStartLoaing(int viewTag,boolean shouleStart){
        shouldStartLoadingViewTag=viewTag;
        shouleStartLoaing=shouleStart;
        shouleStartLoaingUsed=false;
    }

    /**
     * UnityWebView.prepare runs before any view exists. Looper.myLooper requires a thread with a
     * looper, which prepare supplies by constructing on the UI thread. Every call resets all the
     * static state, including the tag map.
     */
    public UnityWebViewHelper(FrameLayout layout) {
        UnityWebView.prepare();
        sLayout = layout;
        sHandler = new Handler(Looper.myLooper());
        webViews = new SparseArray<>();
    }

    public static final void prepare() {
        Log.e("aar","Prepare");
        // Runs asynchronously. When createWebView is later called from the same non-UI thread, its
        // runnable is queued behind this one, so the layout and map exist by the time it runs.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebViewHelper == null) {
                    // The content view is cast to FrameLayout; the cast throws if it is any other
                    // type.
                    View view = UnityPlayer.currentActivity.findViewById(android.R.id.content);
                    mWebViewHelper = new UnityWebViewHelper((FrameLayout) view);
                }
            }
        });
    }

    /**
     * Tags start at 0 and are never reused, even after removeWebView.
     */
    private static int viewTag = 0;
    public static int createWebView(){
        // The tag is captured before the increment. The first call captures 0, returns 0 and
        // leaves the counter at 1. The view is stored only when the queued runnable runs, but
        // calls made later from the same thread with this tag are queued behind it and will find
        // the view.
        final int index = viewTag;
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = new UnityWebView(UnityPlayer.currentActivity, index);
                webKitView.setBackgroundColor(Color.parseColor("#50000000"));
                webKitView.getBackground().setAlpha(150);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                sLayout.addView(webKitView, layoutParams);
                webViews.put(index, webKitView);
            }
        });
        return viewTag++;
    }

    /**
     * Parses cfgStr, and type defaults to "1". Type "2" hands off to showCustomNavigationBar with
     * naviTitle, which is null when absent, and returns. Any other type goes on to the floating
     * view. With invalid JSON the code also falls through, but the second parse fails too, so
     * nothing is added.
     */
    public static void showBannerMenu(final int viewTag,String cfgStr){
        Log.v("WebviewHelper:","showBannerMenu");

        try {
            JSONObject cfg=new JSONObject(cfgStr);

            String type="1";
            if(cfg.has("type"))
            {
                type=cfg.getString("type");
            }
            if("2".equals(type)) {
                String naviTitle = null;
                if(cfg.has("naviTitle")){
                     naviTitle=cfg.getString("naviTitle");
                }

                showCustomNavigationBar(viewTag,naviTitle);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




        // The config is parsed again on the UI thread, because the earlier JSONObject only exists
        // inside the try block above.
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {


                    try {
                        JSONObject cfg=new JSONObject(cfgStr);

                        // The floating view fills the whole web view and replaces the static
                        // reference, so only the newest one is tracked.
                        floatingDraggedView=new FloatingDraggedView(GetCurrentActivity(),cfg);
                        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        webKitView.addView(floatingDraggedView,params);

                        // Each click posts to the UI thread and sends onLuaCallback with event
                        // Click_CQ_BannerMenu. menuIdx is a string, so position 2 is sent as "2".
                        floatingDraggedView.setOnClickListener(new FloatingDraggedView.onClickListener() {
                            @Override
                            public void onclick(final int position) {
                                try {

                                    GetCurrentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.v("luacallback","---lua call back");
                                            JSONObject callback=new JSONObject();
                                            try {
                                                callback.put("event","Click_CQ_BannerMenu");
                                                callback.put("menuIdx",position+"");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            _onLuaCallback(viewTag,callback.toString());

                                        }
                                    });
                                } catch (Exception e) {
                                    Log.d(TAG, "Failed to create URI from url");
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




                }
            }
        });
    }

    /**
     * Like most tag methods below, this one does nothing when the tag is unknown or its view has
     * already been removed.
     */
    public static void enableWebviewScheme(final int viewTag)
    {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.enableWebviewScheme();
                }
            }
        });
    }

    public static void enableDownload(final int viewTag) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.enableWebviewDownload();
                }
            }
        });
    }

    /**
     * Only one download dialog exists at a time. While dlDialog is non-null, further prompts are
     * ignored until clearDownloadDialog resets it. A new dialog is added to fill the web view.
     */
    public static void showDownloadPromptLayer(final int viewTag,final String downloadurl, final String contentDisposition, final String mimeType) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);

                if (webKitView != null) {
                    if(dlDialog!=null) {
                        return ;
                    }

                    dlDialog=new CustomDownloadDialog(GetCurrentActivity(),downloadurl,contentDisposition,mimeType);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    webKitView.addView(dlDialog, layoutParams);
                }
            }
        });
    }

    /**
     * Only drops the reference so the next showDownloadPromptLayer can build a new dialog; the
     * dialog view itself is not detached here.
     */
    public static void clearDownloadDialog(){
        dlDialog=null;
    }

    /**
     * Adds a full-width bar to the web view and registers it through setCustomNavigationBar. No
     * bar is added while a download dialog is tracked.
     */
    public static void showCustomNavigationBar(final int viewTag,final  String naviTitle){
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final UnityWebView webKitView = webViews.get(viewTag);

                if (webKitView != null) {
                    if(dlDialog!=null) {
                        return ;
                    }

                    CustomNavigationBar navigationBar=new CustomNavigationBar(GetCurrentActivity(),naviTitle,viewTag);


                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    webKitView.addView(navigationBar, layoutParams);
                    webKitView.setCustomNavigationBar(navigationBar);
                }
            }
        });



    }


    /**
     * The view leaves the map first, so later calls with this tag find nothing. It is then
     * detached from the layout, its clients and tag are cleared, and it is destroyed.
     */
    public static void removeWebView(final int viewTag) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webViews.remove(viewTag);
                    sLayout.removeView(webKitView);

                    webKitView.stopLoading();
                    webKitView.setWebChromeClient(null);
                    webKitView.setWebViewClient(null);
                    webKitView.setTag(null);
                    webKitView.clearHistory();
                    webKitView.removeAllViews();
                    webKitView.destroy();
                    // The navigation bar reference is cleared last, after destroy.
                    webKitView.setCustomNavigationBar(null);
                }
            }
        });
    }

    /**
     * For a view not marked landscape, hiding it requests landscape orientation through
     * changeScreenOrigntation(viewTag, false), while showing it requests nothing. A landscape view
     * never changes orientation here.
     */
    public static void setVisible(final int viewTag, final boolean visible){
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    if(!webKitView.isLandscape)
                    {
                        if(!visible) {
                            changeScreenOrigntation(viewTag, visible);
                        }
                    }

                    webKitView.setVisibility(visible ? FrameLayout.VISIBLE : FrameLayout.GONE);
                }
            }
        });
    }

    /**
     * The rectangle values go to the view unchanged; views start out at WRAP_CONTENT size in
     * createWebView.
     */
    public static void setWebViewRect(final int viewTag, final int left, final int top, final int maxWidth, final int maxHeight) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.setWebViewRect(left, top, maxWidth, maxHeight);
                }
            }
        });
    }

    /**
     * @param scheme Sets the protocol scheme used to trigger the JavaScript interface.
     */
    public static void setJavascriptInterfaceScheme(final int viewTag, final String scheme) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.setJavascriptInterfaceScheme(scheme);
                }
            }
        });
    }

    /**
     * @param data Content to navigate to
     * @param mimeType Set the mimeType
     */
    public static void loadData(final int viewTag, final String data, final String mimeType, final String encoding, final String baseURL) {
        // The history URL passed to the web view is null.
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.loadDataWithBaseURL(baseURL, data, mimeType, encoding, null);
                }
            }
        });
    }

    /**
     * Mime type, encoding and history URL are all passed as null; only the HTML and base URL come
     * from the caller.
     */
    public static void loadHTMLString(final int viewTag, final String html, final String baseUrl) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.loadDataWithBaseURL(baseUrl, html, null, null, null);
                }
            }
        });
    }

    /**
     * @param url            Opens a URL
     */
    public static void loadURL(int viewTag, final String url) {
        //设置一下自定义浮标
        WebViewExt.setSobotWebFunItems(url);
        // The URL goes to WebViewExt.setSobotWebFunItems on the caller's thread, before the
        // UI-thread hop that loads it.
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.loadUrl(url);
                }
            }
        });
    }

    public static void loadFile(final int viewTag, final String path) {
        //设置一下自定义浮标
        WebViewExt.setSobotWebFunItems(path);
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.loadUrl(path);
                }
            }
        });
    }

    public static void stopLoading(final int viewTag) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.stopLoading();
                }
            }
        });
    }

    public static void reload(final int viewTag) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.reload();
                }
            }
        });
    }

    /**
     * Posts a FutureTask to sHandler and blocks until it has run; an exception thrown by the
     * callable comes back as ExecutionException. prepare must have run first, and the caller must
     * not be on the handler's own thread, because the task could not run while get() waits.
     */
    public static <T> T callInMainThread(Callable<T> callable)
            throws ExecutionException, InterruptedException {
        FutureTask<T> task = new FutureTask<>(callable);
        sHandler.post(task);
        return task.get();
    }

    /**
     * Answers synchronously by running the lookup on the UI thread. It returns false for an
     * unknown tag and also when the task fails or the wait is interrupted.
     */
    public static boolean canGoBack(final int viewTag) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                UnityWebView webKitView = webViews.get(viewTag);
                return webKitView != null && webKitView.canGoBack();
            }
        };
        boolean canGoBack = false;
        try {
            canGoBack = callInMainThread(callable).booleanValue();
        } catch (ExecutionException | InterruptedException e) {
            /* ignore */
        }
        return canGoBack;
    }

    /**
     * Same flow as canGoBack. It returns false for an unknown tag, a failed task or an interrupted
     * wait.
     */
    public static boolean canGoForward(final int viewTag) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                UnityWebView webKitView = webViews.get(viewTag);
                return webKitView != null && webKitView.canGoForward();
            }
        };
        boolean canGoForward = false;
        try {
            canGoForward = callInMainThread(callable).booleanValue();
        } catch (ExecutionException | InterruptedException e) {
            /* ignore */
        }
        return canGoForward;
    }

    public static void goBack(final int viewTag) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.goBack();
                }
            }
        });
    }

    public static void goForward(final int viewTag) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.goForward();
                }
            }
        });
    }

    /**
     * @param js Evaluates JavaScript in a web view
     */
    public static void evaluateJS(final int viewTag, final String js) {
        // The script is run by loading it as a javascript: URL. For example, alert(1) becomes
        // javascript:alert(1), and no result is returned.
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    public static void setScalesPageToFit(final int viewTag, final boolean enabled) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.setScalesPageToFit(enabled);
                }
            }
        });
    }

    /**
     * Only stores the flag that setVisible reads; the screen is not rotated here.
     */
    public static void setOrientationLandscape(final int viewTag, final boolean isLandscape)
    {
            Log.v("webview:","setOrientationLandscape");
            GetCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityWebView webKitView = webViews.get(viewTag);
                    if (webKitView != null) {

                            webKitView.isLandscape=isLandscape;
                    }
                }
            });
    }

    /**
     * true requests portrait and false requests landscape, applied to the current activity on the
     * UI thread.
     */
    public static void changeScreenOrigntation(final int viewTag,final boolean isVisible)
    {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isVisible)
                {
                    GetCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
                else
                {
                    GetCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
        });
    }



    /**
     * Only stores the strings on that view; no dialog is shown here.
     */
    public static void setConfirmWindowStyle(final int viewTag,final String confirTitle,final String confirDescStr,final String confirLbtnName,final String confirRbtnName)
    {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.confirTitle=confirTitle;
                    webKitView.confirDescStr=confirDescStr;
                    webKitView.confirLbtnName=confirLbtnName;
                    webKitView.confirRbtnName=confirRbtnName;
                }

            }
        });
    }

    /**
     * Only stores the strings on that view; no dialog is shown here.
     */
    public static void setAlertWindowStyle(final int viewTag,final String alertTitle,final String alertDescStr,final String alertbtnName)
    {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    webKitView.alertTitle=alertTitle;
                    webKitView.alertDescStr=alertDescStr;
                    webKitView.alertbtnName=alertbtnName;
                }

            }
        });
    }
    /**
     * Writes the static UnityWebView.jshandlerName, which is shared by all views. It is set only
     * when the view for this tag exists.
     */
    public static void addScriptMessageHandlerName(final int viewTag,final String jshandlerName)
    {

        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityWebView webKitView = webViews.get(viewTag);
                if (webKitView != null) {
                    UnityWebView.jshandlerName=jshandlerName;
                }

            }
        });
    }

}
