/*
 * Robolectric tests of the Unity web view bridge. UnityWebViewHelper's static calls take a view
 * index and show their effect only after `idle()`. Answers travel to Unity as `OnJavaMessage` JSON
 * with `calltype`, `msg` and `index`. The shadow WebView stands in for the engine, so tests call
 * its clients and listeners directly to imitate page events. The helper keeps its singleton, tag
 * counter, download dialog and script handler name in statics, which setup resets. Calls Unity
 * makes from its own thread and then waits on run on a separate thread while the test thread idles
 * the main looper.
 */
package com.zenbevio.x5webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavedor.start.UnityTestBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class WebViewTest extends UnityTestBase {

    /**
     * The activity's content frame, whose children are the created views, in order of creation.
     */
    private FrameLayout content;

    @Before
    public void prepared() throws Exception {
        // The private statics are reset by reflection so tags restart at 0 and a fresh helper is
        // made; otherwise the indexes asserted below would continue from an earlier test.
        setStatic(UnityWebViewHelper.class, "mWebViewHelper", null);
        setStatic(UnityWebViewHelper.class, "viewTag", 0);
        UnityWebViewHelper.dlDialog = null;
        UnityWebView.jshandlerName = null;
        UnityWebViewHelper.prepare();
        idle();
        content = activity.findViewById(android.R.id.content);
    }

    private UnityWebView created() {
        // The tag is returned at once, but the view appears only after idle. Tag equals child
        // position because the frame holds only these views.
        int tag = UnityWebViewHelper.createWebView();
        idle();
        return (UnityWebView) content.getChildAt(tag);
    }

    private static ShadowWebView engine(UnityWebView view) {
        // Shadow of the inner `android.webkit.WebView`, which records loads, history calls,
        // clients and listeners.
        return shadowOf(view.getView());
    }

    /** The last message to Unity's web view listener with this call type. */
    private static JSONObject java(String calltype) throws Exception {
        // Gives null when no message of that type was sent, which the null checks below rely on.
        return lastWith("OnJavaMessage", "calltype", calltype);
    }

    /** Unity asks from its own thread while the UI thread runs. */
    private static boolean fromUnity(Callable<Boolean> call) throws Exception {
        // These queries block until the UI thread answers, so they run on another thread.
        // Meanwhile the test thread idles the main looper every 5 ms so the answer can be
        // produced.
        FutureTask<Boolean> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    private static JsResult jsResult() {
        // The result callback does nothing; the dialogs' effects are checked through the messages
        // sent to Unity.
        return new JsResult(result -> { });
    }

    @Test
    public void viewsAreCreatedPlacedShownAndRemoved() throws Exception {
        UnityWebView first = created();
        // Tags count up from 0 in order of creation, one child each.
        assertEquals(1, UnityWebViewHelper.createWebView());
        assertEquals(2, UnityWebViewHelper.createWebView());
        idle();
        assertEquals(3, content.getChildCount());
        assertSame(first, content.getChildAt(0));

        UnityWebViewHelper.setWebViewRect(0, 10, 20, 300, 400);
        idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) first.getLayoutParams();
        // `setWebViewRect(index, x, y, w, h)` becomes left and top margins plus width and height.
        assertArrayEquals(new int[]{10, 20, 300, 400}, new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});

        UnityWebViewHelper.setVisible(0, false);
        idle();
        assertEquals(View.GONE, first.getVisibility());
        // Hiding a view whose orientation was never set leaves the requested orientation
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        UnityWebViewHelper.setVisible(0, true);
        UnityWebViewHelper.setOrientationLandscape(0, false);
        UnityWebViewHelper.setVisible(0, false);
        idle();
        // After `setOrientationLandscape(0, false)`, hiding the view gives landscape;
        // `changeScreenOrigntation(0, true)` then gives portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        UnityWebViewHelper.changeScreenOrigntation(0, true);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Once removed, index 0 is dead: the load and show below leave the old view untouched, and
        // `canGoBack` answers false.
        UnityWebViewHelper.removeWebView(0);
        idle();
        assertNull(first.getParent());
        assertTrue(engine(first).wasDestroyCalled());
        UnityWebViewHelper.loadURL(0, "https://after.test/");
        UnityWebViewHelper.setVisible(0, true);
        idle();
        assertNull(engine(first).getLastLoadedUrl());
        assertEquals(View.GONE, first.getVisibility());
        assertFalse(fromUnity(() -> UnityWebViewHelper.canGoBack(0)));
    }

    @Test
    public void loadingReachesTheEngineAndItsAnswersReachUnity() throws Exception {
        UnityWebView view = created();
        ShadowWebView engine = engine(view);
        UnityWebViewHelper.loadURL(0, "https://a.test/");
        idle();
        assertEquals("https://a.test/", engine.getLastLoadedUrl());
        UnityWebViewHelper.loadFile(0, "file:///android_asset/page.html");
        idle();
        assertEquals("file:///android_asset/page.html", engine.getLastLoadedUrl());
        UnityWebViewHelper.evaluateJS(0, "go(1)");
        idle();
        assertEquals("javascript:go(1)", engine.getLastLoadedUrl());
        UnityWebViewHelper.loadData(0, "<p>x</p>", "text/html", "utf-8", "https://base.test/");
        idle();
        // `loadData` is expected to reach the engine as `loadDataWithBaseURL` with the given base
        // URL and MIME type.
        assertEquals("https://base.test/", engine.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("text/html", engine.getLastLoadDataWithBaseURL().mimeType);
        UnityWebViewHelper.loadHTMLString(0, "<b>y</b>", "https://html.test/");
        // Both calls are queued before one idle and run in order, so the HTML string and one
        // reload are recorded.
        UnityWebViewHelper.reload(0);
        idle();
        assertEquals("<b>y</b>", engine.getLastLoadDataWithBaseURL().data);
        assertEquals(1, engine.getReloadInvocations());

        // Calling the client directly stands in for the engine finishing a page; the URL arrives
        // as `msg` and the view's index as `index`.
        engine.getWebViewClient().onPageFinished(view.getView(), "https://a.test/");
        idle();
        assertEquals("https://a.test/", java("didFinishLoading").getString("msg"));
        assertEquals(0, java("didFinishLoading").getInt("index"));
        // A load error reports the failing URL, not the description, as `msg`.
        engine.getWebViewClient().onReceivedError(view.getView(), -2, "offline", "https://b.test/");
        idle();
        assertEquals("https://b.test/", java("didFailLoading").getString("msg"));

        // The shadow history starts empty; two pushed entries allow back but not forward, and
        // after `goBack` forward becomes possible.
        assertFalse(fromUnity(() -> UnityWebViewHelper.canGoBack(0)));
        engine.pushEntryToHistory("https://a.test/");
        engine.pushEntryToHistory("https://c.test/");
        assertFalse(fromUnity(() -> UnityWebViewHelper.canGoForward(0)));
        assertTrue(fromUnity(() -> UnityWebViewHelper.canGoBack(0)));
        UnityWebViewHelper.goBack(0);
        idle();
        assertTrue(fromUnity(() -> UnityWebViewHelper.canGoForward(0)));
        UnityWebViewHelper.goForward(0);
        idle();
        assertEquals(1, engine.getGoBackInvocations());
        assertEquals(1, engine.getGoForwardInvocations());
    }

    @Test
    public void urlsGoToTheScriptSchemeOrAskUnity() throws Exception {
        UnityWebView view = created();
        WebView inner = view.getView();
        // URLs in this scheme are expected to go to Unity as `onJsCallback` and return true,
        // without asking `shouldStartLoading`.
        UnityWebViewHelper.setJavascriptInterfaceScheme(0, "unity");
        idle();
        assertTrue(engine(view).getWebViewClient().shouldOverrideUrlLoading(inner, "unity://close?x=1"));
        assertEquals("unity://close?x=1", java("onJsCallback").getString("msg"));
        assertNull(java("shouldStartLoading"));

        // Unity answers from its own thread, a while after it hears the question.
        assertTrue(askUnity(view, "https://shop.example/item/7", true, 300));
        // Unity hears the question as `onNavigationAction` with the URL; whatever the answer, no
        // other activity starts.
        assertEquals("https://shop.example/item/7", java("onNavigationAction").getString("msg"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertFalse(askUnity(view, "https://shop.example/item/8", false, 1500));
        assertEquals("https://shop.example/item/8", java("onNavigationAction").getString("msg"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the web view scheme on and an answer of true given before the question, a `myapp`
        // link goes out as a VIEW intent with that URI.
        UnityWebViewHelper.enableWebviewScheme(0);
        idle();
        UnityWebViewHelper.shouleStartLoaing(0, true);
        assertTrue(engine(view).getWebViewClient().shouldOverrideUrlLoading(inner, "myapp://open"));
        assertEquals("myapp://open", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static boolean heard(String url) throws Exception {
        synchronized (UnityPlayer.class) {
            JSONObject question = java("shouldStartLoading");
            return question != null && url.equals(question.getString("msg"));
        }
    }

    /**
     * The engine asks on the UI thread, here a daemon thread standing in for it, and waits there.
     * Unity's thread answers once the question has reached it, after the given delay.
     */
    private boolean askUnity(UnityWebView view, String url, boolean answer, long delay) throws Exception {
        android.webkit.WebViewClient client = engine(view).getWebViewClient();
        // `shouldOverrideUrlLoading` waits for Unity's answer, so it runs on its own thread as a
        // task whose result is the returned boolean.
        FutureTask<Boolean> ask = new FutureTask<>(() -> client.shouldOverrideUrlLoading(view.getView(), url));
        Thread ui = new Thread(ask);
        Thread unity = new Thread(() -> {
            try {
                // The answer waits until the question has been recorded, so it can never come
                // before the question, then after `delay` it is given.
                while (!heard(url)) {
                    Thread.sleep(1);
                }
                Thread.sleep(delay);
                UnityWebViewHelper.shouleStartLoaing(0, answer);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Daemon threads cannot keep the JVM alive if a wait hangs past the timeout.
        ui.setDaemon(true);
        unity.setDaemon(true);
        Field uiThread = Activity.class.getDeclaredField("mUiThread");
        uiThread.setAccessible(true);
        Object main = uiThread.get(activity);
        uiThread.set(activity, ui);
        try {
            unity.start();
            ui.start();
            // Waits the answer's delay plus five seconds; a `TimeoutException` fails the test.
            return ask.get(delay + 5000, TimeUnit.MILLISECONDS);
        } finally {
            // Restored even on failure, so later work sees the real main thread again.
            uiThread.set(activity, main);
        }
    }

    @Test
    public void scriptBridgeAndDialogs() throws Exception {
        UnityWebView view = created();
        // The bridge is registered under `AndroidWebView`; the test holds it only as an Object, so
        // `postMessage` is called by reflection, as page script would call it.
        Object bridge = engine(view).getJavascriptInterface("AndroidWebView");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, "{\"pay\":1}");
        assertEquals("{\"pay\":1}", java("onJsCustomEvent").getString("msg"));

        UnityWebViewHelper.setAlertWindowStyle(0, "提示", "", "知道了");
        UnityWebViewHelper.setConfirmWindowStyle(0, "确认", "确定退出吗", "取消", "确定");
        // Only a dialog whose message equals a registered handler name sends its button click to
        // Unity, as the last block shows for another message.
        UnityWebViewHelper.addScriptMessageHandlerName(0, "exitGame");
        idle();
        android.webkit.WebChromeClient chrome = engine(view).getWebChromeClient();
        // `onJsAlert` returns true, so the app shows its own dialog with the configured title
        // instead of the engine's.
        assertTrue(chrome.onJsAlert(view.getView(), "https://a.test/", "exitGame", jsResult()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("exitGame", java("onAlertClick").getString("msg"));

        chrome.onJsConfirm(view.getView(), "https://a.test/", "exitGame", jsResult());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button reports index 1 and the positive one index 0.
        assertEquals(1, java("onConfirmClick").getInt("index"));
        chrome.onJsConfirm(view.getView(), "https://a.test/", "exitGame", jsResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, java("onConfirmClick").getInt("index"));

        // Another message: the dialog shows, Unity hears nothing.
        int before = sent("OnJavaMessage").size();
        chrome.onJsConfirm(view.getView(), "https://a.test/", "other", jsResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before, sent("OnJavaMessage").size());
    }

    private String image(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 PNG written to the files dir; the banner config passes such images by path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void bannerMenuReportsTheClickedItem() throws Exception {
        UnityWebView view = created();
        UnityWebViewHelper.setWebViewRect(0, 0, 0, 800, 600);
        // `menuCount` is given as the string "3", with `menu1` to `menu3` as image paths, so the
        // popup gets three items.
        JSONObject cfg = new JSONObject().put("btn_close", image("close.png")).put("btn_bg_r", image("bg.png"))
                .put("btn_show_l", image("l.png")).put("btn_show_r", image("r.png")).put("menuCount", "3")
                .put("menu1", image("m1.png")).put("menu2", image("m2.png")).put("menu3", image("m3.png"));
        UnityWebViewHelper.showBannerMenu(0, cfg.toString());
        idle();
        // The floating banner is the web view's second child, after the inner engine view.
        FloatingDraggedView floating = (FloatingDraggedView) view.getChildAt(1);
        floating.getChildAt(0).performClick();
        idle();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        assertEquals(3, items.getChildCount());
        // Clicking the item at position 1 sends an `onLuaCallback` whose JSON `msg` has `menuIdx`
        // "1" as a string, and closes the popup.
        items.getChildAt(1).performClick();
        idle();
        JSONObject click = new JSONObject(java("onLuaCallback").getString("msg"));
        assertEquals("Click_CQ_BannerMenu", click.getString("event"));
        assertEquals("1", click.getString("menuIdx"));
        assertFalse(menu.isShowing());

        // A second menu leaves the first one's button draggable.
        created();
        // A banner shown on view 1 must not take away the touch handling of view 0's banner.
        UnityWebViewHelper.showBannerMenu(1, cfg.toString());
        idle();
        View button = floating.getChildAt(0);
        int left = button.getLeft();
        float x = left + button.getWidth() / 2f, y = button.getTop() + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Moves left in growing steps from the down point; the button's left edge must end up left
        // of where it started.
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dx : new int[]{17, 60, 100}) {
            floating.dispatchTouchEvent(MotionEvent.obtain(now, now + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        assertTrue(button.getLeft() < left);

        // Without a map the view has its button and no menu.
        assertEquals(1, new FloatingDraggedView(activity).getChildCount());
    }

    @Test
    public void navigationBarGoesBackAndToTheGame() throws Exception {
        UnityWebView view = created();
        // Type "2" selects a navigation bar instead of the floating menu, with `naviTitle` as its
        // title.
        UnityWebViewHelper.showBannerMenu(0, "{\"type\":\"2\",\"naviTitle\":\"活动中心\"}");
        idle();
        CustomNavigationBar bar = (CustomNavigationBar) view.getChildAt(1);
        assertEquals("活动中心", ((TextView) bar.findViewById(R.id.navi_title)).getText().toString());
        engine(view).setCanGoBack(true);
        // Back reaches the engine's `goBack` once the engine can go back.
        bar.findViewById(R.id.navi_btn_back).performClick();
        assertEquals(1, engine(view).getGoBackInvocations());
        // The back-to-game button sends the same JSON as clicking menu item 1.
        bar.findViewById(R.id.navi_btn_backgame).performClick();
        idle();
        assertEquals("{\"event\":\"Click_CQ_BannerMenu\",\"menuIdx\":\"1\"}", java("onLuaCallback").getString("msg"));
        // A given title stays.
        engine(view).getWebChromeClient().onReceivedTitle(view.getView(), "Page title");
        assertEquals("活动中心", ((TextView) bar.findViewById(R.id.navi_title)).getText().toString());

        UnityWebView second = created();
        // A null config gives no fixed title, so page titles are shown. A long one is cut: the ten
        // letters "ABCDEFGHIJ" become "ABCDEF...", while the five-letter "Short" stays whole.
        UnityWebViewHelper.showCustomNavigationBar(1, null);
        idle();
        TextView title = second.getChildAt(1).findViewById(R.id.navi_title);
        engine(second).getWebChromeClient().onReceivedTitle(second.getView(), "ABCDEFGHIJ");
        assertEquals("ABCDEF...", title.getText().toString());
        engine(second).getWebChromeClient().onReceivedTitle(second.getView(), "Short");
        assertEquals("Short", title.getText().toString());
    }

    @Test
    public void apkDownloadsAskFirst() throws Exception {
        // On a device the public downloads lie in external storage, where the file provider's path is.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        UnityWebView view = created();
        UnityWebViewHelper.enableDownload(0);
        idle();
        android.webkit.DownloadListener listener = engine(view).getDownloadListener();
        // A non-APK download adds no prompt; the view keeps only its engine child.
        listener.onDownloadStart("https://cdn.test/files/readme.zip", "ua", "", "application/zip", 10);
        idle();
        assertEquals(1, view.getChildCount());

        listener.onDownloadStart("https://cdn.test/game.apk?v=2", "ua", "", "application/vnd.android.package-archive", 10);
        listener.onDownloadStart("https://cdn.test/other.apk", "ua", "", "application/vnd.android.package-archive", 10);
        idle();
        // Two APK downloads before one idle give a single prompt, for the first URL, with its
        // query string kept.
        assertEquals(2, view.getChildCount());
        CustomDownloadDialog prompt = (CustomDownloadDialog) view.getChildAt(1);
        assertEquals("https://cdn.test/game.apk?v=2", ((TextView) prompt.findViewById(R.id.dl_url)).getText().toString());
        // Cancel removes the prompt at once, without idle, and clears the static `dlDialog`.
        prompt.findViewById(R.id.dl_btn_cancel).performClick();
        assertEquals(1, view.getChildCount());
        assertNull(UnityWebViewHelper.dlDialog);

        listener.onDownloadStart("https://cdn.test/game.apk", "ua", "", "application/vnd.android.package-archive", 10);
        idle();
        view.getChildAt(1).findViewById(R.id.dl_btn_ok).performClick();
        assertEquals(1, view.getChildCount());
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        // OK enqueues one download request; in the shadow it gets id 0, which completes later
        // below.
        assertEquals(1, shadowOf(dm).getRequestCount());

        // Each completion opens its own file; the receiver stays until the last one and goes with the view.
        listener.onDownloadStart("https://cdn.test/second.apk", "ua", "", "application/vnd.android.package-archive", 10);
        idle();
        view.getChildAt(1).findViewById(R.id.dl_btn_ok).performClick();
        // Completions arrive out of order, id 1 before id 0, and each opens the file named in its
        // own request.
        assertEquals("second.apk", completed(dm, 1, "second.apk").getData().getLastPathSegment());
        assertEquals("game.apk", completed(dm, 0, "game.apk").getData().getLastPathSegment());
        // Both pending downloads are done, so the completion receiver is gone; a new download
        // registers it again.
        assertFalse(downloadReceiverRegistered());
        listener.onDownloadStart("https://cdn.test/third.apk", "ua", "", "application/vnd.android.package-archive", 10);
        idle();
        view.getChildAt(1).findViewById(R.id.dl_btn_ok).performClick();
        assertTrue(downloadReceiverRegistered());
        UnityWebViewHelper.removeWebView(0);
        idle();
        // Removing the view unregisters a receiver still waiting for a download.
        assertFalse(downloadReceiverRegistered());
    }

    /** The download manager reports download id done, with its file in place; returns the install that follows. */
    private Intent completed(DownloadManager dm, long id, String name) throws Exception {
        // The shadow request is marked successful so the receiver finds it done;
        // DownloadTypeShadow answers its MIME type.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The broadcast carries the download id and is aimed at the app's own package.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(activity.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // The install is started from the application context, so it is read from the
        // application's shadow.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private boolean downloadReceiverRegistered() {
        // True when any registered receiver's filter has the download-complete action.
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Test
    public void fileInputGetsThePickedImage() throws Exception {
        UnityWebView view = created();
        // One-element holder the callback lambda can write into.
        Uri[][] picked = new Uri[1][];
        engine(view).getWebChromeClient().onShowFileChooser(view.getView(), value -> picked[0] = value, null);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The result goes back through the activity, and the picked URI reaches the callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        assertArrayEquals(new Uri[]{image}, picked[0]);
    }
}
