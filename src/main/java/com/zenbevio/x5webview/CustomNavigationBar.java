/*
 * Navigation bar placed inside a UnityWebView, with a back button, a back-to-game button and a
 * title. Back steps the parent's history when possible; back-to-game sends a JSON event for the
 * given webview tag to UnityWebViewHelper._onLuaCallback. The title is either the one passed in
 * or, when none is given, read from the parent later and updated through refreshWebTitle.
 */
package com.zenbevio.x5webview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNavigationBar extends LinearLayout
{
    private View navigationView = null;
    /**
     * True while no fixed title was passed in; only then does refreshWebTitle change the title.
     */
    private boolean isAutoTitle = true;
    
    public CustomNavigationBar(Context context, String title, final int webviewTag)
    {
        super(context);
        this.navigationView = View.inflate(context, R.layout.custom_navigation_bar, this);
        
        ImageButton btnBack = this.navigationView.findViewById(R.id.navi_btn_back);
        btnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewGroup vg = (ViewGroup)getParent();
                // Nothing happens if the bar is not inside a UnityWebView or there is no history
                // to go back to.
                if (vg != null && vg instanceof UnityWebView)
                {
                	UnityWebView webView = (UnityWebView)vg;
                	if (webView.canGoBack())
                		webView.goBack();
                }
            }
        });
        
        Button btnBackGame = this.navigationView.findViewById(R.id.navi_btn_backgame);
        btnBackGame.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // The callback runs later on the activity's UI thread, not inside this click;
                    // any exception while posting is swallowed.
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("event", "Click_CQ_BannerMenu");
                                // menuIdx is put as the string "1", not a number.
                                object.put("menuIdx", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UnityWebViewHelper._onLuaCallback(webviewTag, object.toString());
                        }
                    });
                } catch (Exception e) {
        
                }
            }
        });

        final TextView titleText = this.navigationView.findViewById(R.id.navi_title);
        // Hidden until text is set, so no blank label shows.
        titleText.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(title))
        {
            isAutoTitle = false;
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        else
        {
            // Take the title from the parent web view once it has been attached
            Handler mainHandler = new Handler();
            // After 200 ms the bar should be attached; if it is still not inside a UnityWebView,
            // the title stays hidden until refreshWebTitle sets it.
            mainHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    ViewGroup vg = (ViewGroup)getParent();
                    if (vg != null && vg instanceof UnityWebView)
                    {
                        UnityWebView webView = (UnityWebView)vg;
                        titleText.setText(webView.getWebTitle());
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        }
    }
    
    public void refreshWebTitle(String title)
    {
        // A fixed title from the constructor is never overwritten.
        if (!isAutoTitle)
            return;

        TextView text = this.navigationView.findViewById(R.id.navi_title);
        // Empty or null titles leave the current text unchanged.
        if (!TextUtils.isEmpty(title))
        {
            // Longer titles are cut to six characters, so "ABCDEFGHIJ" shows as "ABCDEF..."; the
            // delayed constructor path has no such limit.
            if (title.length() > 6)
            {
                title = title.substring(0, 6) + "...";
            }
            text.setText(title);
            text.setVisibility(View.VISIBLE);
        }
    }
}
