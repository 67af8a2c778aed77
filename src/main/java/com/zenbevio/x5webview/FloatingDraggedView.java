/*
 * Runs a full-size overlay layout holding one draggable image button that docks to the left or
 * right edge, remembers its position in shared preferences and opens a popup row of menu buttons.
 * A ViewDragHelper made in init receives touches through onInterceptTouchEvent and onTouchEvent,
 * keeps the button inside the layout, saves every position change, and on release slides it to the
 * side chosen by calculationFloatView; computeScroll drives each slide frame by frame. Tapping the
 * button calls showMenuDialog, which rebuilds the menu items from resMap in the order and rotation
 * that suit that side and shows the popup next to the button. Dismissing the popup restores the
 * closed image and posts a delayed message whose handler tucks the button partly past the edge.
 */
package com.zenbevio.x5webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingDraggedView extends RelativeLayout {


    /**
     * One per instance, made in init; its callbacks refer to this instance's button.
     */
    ViewDragHelper dragHelper;
    private LinearLayout mLinearLayout;
    private View floatingView;
    private ImageView floatingBtn;
    /**
     * Field initializers run after the superclass constructor and before init, so getContext
     * already works here; sp and editor are shared by savePosition and restorePosition.
     */
    SharedPreferences sp = getContext().getSharedPreferences("FloatingDraggedView", Context.MODE_PRIVATE);
    private PopupWindow mPopupWindow;
    SharedPreferences.Editor editor = sp.edit();
    /**
     * restorePosition runs on every layout pass; this flag limits its initial slide to the first
     * pass.
     */
    private boolean isFirstLoadPosition = true;
    public static final String KEY_FLOATING_X = "KEY_FLOATING_X";
    public static final String KEY_FLOATING_Y = "KEY_FLOATING_Y";
    /**
     * Rounded pixel sizes from dip2px: at density 2.0, 5dp gives 10 px and 35dp gives 70 px.
     */
    private final int BUTTON_MARGIN = dip2px(getContext(), 5);
    private final int FLOATING_VIEW_SIZE = dip2px(getContext(), 35);
    private FloatingDraggedView.onClickListener onClickListener;
    /**
     * Number of "menuN" entries that addButtons reads from resMap; stays 0 when there is no map.
     */
    private int menuCount = 0;
    /**
     * Receives the tag of a tapped menu item; items built from resMap are tagged zero-based, so
     * "menu1" reports 0.
     */
    public interface onClickListener {
        public void onclick(int id);
    }

    /**
     * Message 0 is posted two seconds after the popup closes; if the popup is still closed, the
     * button slides to its tucked edge position. Starting a drag, opening the menu and detaching
     * all remove pending messages so this slide cannot fight them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                int[] location = calculationFloatView(false);
                dragHelper.smoothSlideViewTo(floatingBtn, location[0], location[1]);
                invalidate();
            }
        }


    };
    /**
     * String copy of the JSON entries; null for the three standard constructors, and then no
     * images are loaded and the menu stays empty.
     */
    private HashMap<String, String> resMap = null;

    public FloatingDraggedView(Context context) {
        super(context);
        init();
    }

    public FloatingDraggedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingDraggedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it stores the menu
     * callback instead of registering a click on this layout; it returns this so calls can be
     * chained.
     */
    public FloatingDraggedView setOnClickListener(FloatingDraggedView.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are first placed from their layout params, then restorePosition moves the
        // button to its saved spot, which overrides the centred placement on every layout pass.
        super.onLayout(changed, left, top, right, bottom);
        restorePosition();
    }

    /**
     * A source starting with "assets" is opened from the app assets after its first seven
     * characters are dropped, so "assets/icon.png" becomes "icon.png"; any other text is decoded
     * as a file path, and a failed file decode returns null and clears the image. An IOException
     * is printed and leaves the image unchanged, and a null source throws at startsWith.
     */
    public void setWidgetImage(ImageView imageView, String imgSrc) {
        if (imgSrc.startsWith("assets")) {
            AssetManager am = this.getResources().getAssets();
            try {
                String path = imgSrc.substring(7);
                Log.v("--widget path:", path);
                InputStream is = am.open(path);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(bitmap);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imgSrc);
            imageView.setImageBitmap(bitmap);
        }
    }

    public FloatingDraggedView(Context context, JSONObject imgMap) throws JSONException {
        super(context);
        if (imgMap != null) {
            resMap = new HashMap<String, String>();
            Iterator it = imgMap.keys();
            // resMap must be filled before init runs, because init reads the images and
            // "menuCount" from it.
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = imgMap.getString(key);
                resMap.put(key, value);
            }
        }
        init();
    }

    void init() {
        // The popup content is inflated without a parent, so it is not a child of this layout; its
        // ll_root row holds the menu items.
        floatingView = View.inflate(getContext(), R.layout.floating_view_layout, null);
        floatingBtn = new ImageView(getContext());
        floatingBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        // CENTER_VERTICAL only holds until restorePosition lays the button out at its saved
        // coordinates.
        LayoutParams lp = new LayoutParams(FLOATING_VIEW_SIZE, FLOATING_VIEW_SIZE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(floatingBtn, lp);
        mLinearLayout = floatingView.findViewById(R.id.ll_root);
        if (resMap != null) {
            setWidgetImage(floatingBtn, resMap.get("btn_close"));
            setFloatingViewBackground(resMap.get("btn_bg_r"));
        }

        setFloatButtonImage(-1);

        // A map requires a "menuCount" entry holding an integer; Integer.parseInt throws on null
        // or non-numeric text. Without a map (the context and attribute constructors) the menu
        // has no items.
        menuCount = resMap == null ? 0 : Integer.parseInt(resMap.get("menuCount"));

        // Builds the items once so the popup content has children when createPopupWindow measures
        // it.
        addButtons(true);

        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the button can be captured; grabbing it closes an open menu and cancels the
                // pending tuck so that slide cannot pull the button away mid-drag.
                if (child == floatingBtn) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mHandler.removeMessages(0);
                    return true;
                }
                return false;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the button wholly inside the layout: with a height of 1000 and a 70 px
                // button, top is held between 0 and 930.
                if (top > getHeight() - child.getMeasuredHeight()) {
                    top = getHeight() - child.getMeasuredHeight();
                } else if (top < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (left > getWidth() - child.getMeasuredWidth()) {
                    left = getWidth() - child.getMeasuredWidth();
                } else if (left < 0) {
                    left = 0;
                }
                return left;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Fires for every move, including each frame of a smooth slide, and each call
                // writes to preferences synchronously.
                savePosition();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // When a slide begins, restorePosition lays the button out again at the last saved
                // coordinates.
                if (state == ViewDragHelper.STATE_SETTLING) {
                    restorePosition();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == floatingBtn) {
                    int[] location = calculationFloatView(false);
                    dragHelper.smoothSlideViewTo(releasedChild, location[0], location[1]);
                    invalidate();
                }
            }
        });
    }

    /**
     * true adds "menuN" down to "menu1"; false adds "menu1" up to "menuN". Both tag the item for
     * "menu i" with i - 1, so with 3 items the forward order is menu3, menu2, menu1 with tags 2,
     * 1, 0. After the 180° rotation used on the left side, that row reads menu1, menu2, menu3 from
     * left to right.
     */
    public  void addButtons(boolean forwards) {
        // Clearing first keeps repeated calls from stacking duplicate items.
        mLinearLayout.removeAllViews();
        if(forwards){
            for (int i = menuCount; i >0; i--) {
                String btnSrc = resMap.get("menu" + i);
                String btnName = "menu" + i + "Name";
                String menuName = "";
                if (resMap.containsKey(btnName)) {
                    menuName = resMap.get("menu" + i + "Name");
                }
                addButtonView(btnSrc, menuName, i - 1);
            }
        }else{
            for (int i = 0; i < menuCount; i++) {
                String btnSrc = resMap.get("menu" + (i + 1));
                String btnName = "menu" + (i + 1) + "Name";
                String menuName = "";
                if (resMap.containsKey(btnName)) {
                    menuName = resMap.get("menu" + (i + 1) + "Name");
                }
                addButtonView(btnSrc, menuName, i);
            }
        }

    }

    /**
     * Loads the image from a resource id and tags the item with its position at the moment it is
     * added; a tap reports that index without closing the popup.
     */
    public void addButtonView(int source, String text) {

        View buttonView = View.inflate(getContext(), R.layout.item_view, null);
        ((ImageView) buttonView.findViewById(R.id.item_image)).setImageResource(source);
        buttonView.setTag(mLinearLayout.getChildCount());
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onclick((int) v.getTag());
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(BUTTON_MARGIN / 2, 0, BUTTON_MARGIN / 2, 0);
        mLinearLayout.addView(buttonView, params);
    }

    /**
     * Loads the image through setWidgetImage and tags the item with id.
     */
    public void addButtonView(String resSrc, String text, int id) {
        View buttonView = View.inflate(getContext(), R.layout.item_view, null);
        setWidgetImage(buttonView.findViewById(R.id.item_image), resSrc);
        buttonView.setTag(id);
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // The popup is open when an item is tapped, so showMenuDialog dismisses it;
                    // that runs the dismiss listener before the id is reported, and neither
                    // happens when no listener is set.
                    showMenuDialog();
                    onClickListener.onclick((int) v.getTag());
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(BUTTON_MARGIN / 2, 0, BUTTON_MARGIN / 2, 0);
        //设置 按钮的垂直居中
        params.gravity = Gravity.CENTER_VERTICAL;
        mLinearLayout.addView(buttonView, params);
    }

    public void clearButton() {
        if (mLinearLayout != null)
            mLinearLayout.removeAllViews();
    }

    /**
     * Reapplies the closed image when a map exists, makes the button visible and installs the tap
     * that toggles the menu.
     */
    public void setFloatButtonImage(int res) {
        if (resMap != null) {
            setWidgetImage(floatingBtn, resMap.get("btn_close"));
        }
        floatingBtn.setVisibility(VISIBLE);
        floatingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
    }

    /**
     * Uses the same asset-or-file rule as setWidgetImage and sets the result as the menu row's
     * background.
     */
    public void setFloatingViewBackground(String imgSrc) {
        if (imgSrc.startsWith("assets")) {
            AssetManager am = this.getResources().getAssets();
            try {
                String path = imgSrc.substring(7);
                InputStream is = am.open(path);
                Drawable drawable = Drawable.createFromStream(is, null);
                mLinearLayout.setBackgroundDrawable(drawable);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Drawable drawable = Drawable.createFromPath(imgSrc);
            mLinearLayout.setBackgroundDrawable(drawable);
        }
    }

    public void showFloatingView() {
        if (floatingBtn != null) {
            floatingBtn.setVisibility(VISIBLE);
        }
    }

    public void hideFloatingView() {
        if (floatingBtn != null) {
            floatingBtn.setVisibility(GONE);
        }
    }

    /**
     * Only the field is replaced: the new view is not added to this layout, but the drag helper
     * and the position methods use whichever view the field holds.
     */
    public void setFloatingView(ImageView floatingView) {
        this.floatingBtn = floatingView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending tuck so the handler does not move a detached view.
        mHandler.removeMessages(0);
    }

    /**
     * getX and getY include any translation and are stored as floats.
     */
    void savePosition() {
        if (floatingBtn == null) return;
        float x = floatingBtn.getX();
        float y = floatingBtn.getY();

        editor.putFloat(KEY_FLOATING_X, x);
        editor.putFloat(KEY_FLOATING_Y, y);
        editor.commit();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reinstalls the menu toggle each time the layout is attached.
        floatingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
    }

    //检测 并且计算位置
    private int[] calculationFloatView(boolean showMenu) {
        int[] result = new int[3];
        float x = floatingBtn.getX();
        float y = floatingBtn.getY();
        //横坐标修正
        if (x < getMeasuredWidth() / 2f - floatingBtn.getMeasuredWidth() / 2f) {
            if (x < floatingBtn.getMeasuredWidth() / 3f) {
                x = 0;
                if (!showMenu) {
                    x = -floatingBtn.getMeasuredWidth() * 0.3f;
                }
            } else {
                x = 0;
                if (!showMenu) {
                    x = -floatingBtn.getMeasuredWidth() * 0.3f;
                }
            }
            result[2] = 0;
        } else {
            if (x > getMeasuredWidth() - floatingBtn.getMeasuredWidth() / 3f - floatingBtn.getMeasuredWidth()) {
                x = getMeasuredWidth() - (!showMenu ? floatingBtn.getMeasuredWidth() * 0.7f : floatingBtn.getMeasuredWidth());
            } else {
                x = getMeasuredWidth() - (!showMenu ? floatingBtn.getMeasuredWidth() * 0.7f : floatingBtn.getMeasuredWidth());
            }
            result[2] = 2;
        }
        //纵坐标修正
        if (y > getMeasuredHeight() - floatingBtn.getMeasuredHeight()) {
            y = getMeasuredHeight() - floatingBtn.getMeasuredHeight();
        }
        // The cast truncates toward zero, so -22.5 becomes -22.
        result[0] = (int) x;
        result[1] = (int) y;
        return result;
    }

    /**
     * Toggles the popup: it is created lazily, dismissed if already showing, and otherwise shown
     * after the button starts sliding fully onto its edge and the menu is rebuilt for that side.
     */
    public void showMenuDialog() {

        if (mPopupWindow == null) {
            mPopupWindow = createPopupWindow();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        //获取纵坐标
        int[] xy = new int[2];
        // The window position is read before the slide moves anything, so y is the button's
        // current top.
        floatingBtn.getLocationInWindow(xy);
        int[] location = calculationFloatView(true);
        dragHelper.smoothSlideViewTo(floatingBtn, location[0], location[1]);
        int locationRegion = location[2];
        int y = xy[1];
        int floatW = floatingBtn.getMeasuredWidth();
        int floatH = floatingBtn.getMeasuredHeight();
        int containerW = getMeasuredWidth();
        // On the left side the popup starts one button-width from the left, e.g. x = 70.
        int x = floatW;
        int divY = 0;
        int menuWidth = floatingView.getMeasuredWidth();
        switch (locationRegion) {
            case 0:
                //按钮在左边
                //设置菜单方向
                floatingView.setRotation(180);
                addButtons(true);
                for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                    mLinearLayout.getChildAt(i).setRotation(180);
                }
                if (resMap != null) {
                    setWidgetImage(floatingBtn, resMap.get("btn_show_l"));
                }
                break;
            case 1:
                x += location[0] - menuWidth;
                divY = floatH / 2;
                break;
            case 2:
                //按钮在右边 将弹出窗口放左边
                x = containerW - floatW - mLinearLayout.getMeasuredWidth();
                //设置菜单方向
                floatingView.setRotation(0);
                addButtons(false);
                for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                    mLinearLayout.getChildAt(i).setRotation(0);
                }
                if (resMap != null) {
                    setWidgetImage(floatingBtn, resMap.get("btn_show_r"));
                }
                break;
            case 3:
                x += location[0] - menuWidth;
                divY = -floatH / 2;
                break;
            default:
                x = 0;
        }
        // Cancels a pending tuck so the button cannot slide away while the menu is open.
        mHandler.removeMessages(0);
        // Centres the popup vertically on the button, shifted by divY, which is nonzero only in
        // cases 1 and 3: with y = 600, a button height of 70 and content height of 90, the popup
        // top is 590.
        mPopupWindow.showAtLocation(floatingBtn, Gravity.NO_GRAVITY, x, y + (floatH - floatingView.getMeasuredHeight()) / 2 + divY);
        // Triggers computeScroll so the slide started above gets its frames.
        invalidate();

    }

    /**
     * The content is measured once with no limits so showMenuDialog can read its width and height
     * before the first show. The dismiss listener restores the closed image and schedules the tuck
     * for 2000 ms later.
     */
    private PopupWindow createPopupWindow() {
        PopupWindow window = new PopupWindow(floatingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View rootView = window.getContentView();
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.setBackgroundDrawable(getResources().getDrawable(R.color.tran));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (resMap != null) {
                    setWidgetImage(floatingBtn, resMap.get("btn_close"));
                }
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        return window;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 35dp at density 2.75 is 96.25 +
     * 0.5, which becomes 96.
     */
    public int dip2px(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    public void restorePosition() {
        if (floatingBtn == null) return;

        // Both values -1 means nothing has been saved yet; the default is then the right edge at
        // two thirds of the height, computed in int, so a height of 1000 gives 666.
        float x = sp.getFloat(KEY_FLOATING_X, -1);
        float y = sp.getFloat(KEY_FLOATING_Y, -1);

        if (x == -1 && y == -1) {
            x = getMeasuredWidth() - floatingBtn.getMeasuredWidth();
            //位置调整
            y = getMeasuredHeight() * 2 / 3;
        }

        // Places the button directly, bypassing layout params; a saved x of -21 leaves 30% of a 70
        // px button hidden.
        floatingBtn.layout((int) x, (int) y, (int) x + floatingBtn.getMeasuredWidth(), (int) y + floatingBtn.getMeasuredHeight());

        // On the first pass only, the button slides to the flush position at its nearer edge.
        if (isFirstLoadPosition) {
            if (x != -1 || y != -1) {
                int[] location = calculationFloatView(true);
                dragHelper.smoothSlideViewTo(floatingBtn, location[0], location[1]);
            }
        }

        isFirstLoadPosition = false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides interception, so a drag that starts on the button takes over from its
        // click once the touch slop is passed.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is passed to the helper, while the return value comes from the superclass.
        dragHelper.processTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Each call advances one frame of a slide; invalidate keeps frames coming until it ends.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }
}
