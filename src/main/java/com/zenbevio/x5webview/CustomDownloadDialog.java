/*
 * Inline download prompt that shows the URL with cancel and confirm buttons. Cancel always removes
 * it; confirm acts only when the parent is a UnityWebView and the URL is non-empty, asking that
 * view to download through the system and then removing the prompt. Removal also tells
 * UnityWebViewHelper to clear its dialog reference.
 */
package com.zenbevio.x5webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 显示下载提示的界面
 */
public class CustomDownloadDialog extends LinearLayout
{
	private View downloadPromptView = null;
	public CustomDownloadDialog(Context context, final String url, String contentDisposition, String mimeType)
	{
		super(context);
		
		downloadPromptView = View.inflate(context, R.layout.download_prompt_view, this);
		TextView dl_url = downloadPromptView.findViewById(R.id.dl_url);
		if (!TextUtils.isEmpty(url))
			dl_url.setText(url);
		
		Button btn_cancel = downloadPromptView.findViewById(R.id.dl_btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				removeSelf();
			}
		});
		
		Button btn_ok = downloadPromptView.findViewById(R.id.dl_btn_ok);
		btn_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewGroup vg = (ViewGroup)getParent();
				// If the prompt is not inside a UnityWebView or the URL is empty, the tap does
				// nothing and the prompt stays open.
				if (vg != null && vg instanceof UnityWebView && !TextUtils.isEmpty(url))
				{
					UnityWebView webView = (UnityWebView) vg;
					webView.downloadBySystem(url, contentDisposition, mimeType);
					removeSelf();
				}
			}
		});
	}
	
	private void removeSelf()
	{
		this.removeAllViews();
		ViewGroup vg = (ViewGroup)getParent();
		if (vg != null && vg instanceof ViewGroup)
		{
			// With this view given as the root, inflate returns this view itself, so this detaches
			// the whole prompt from its parent.
			vg.removeView(downloadPromptView);
			downloadPromptView = null;
		}
		
		UnityWebViewHelper.clearDownloadDialog();
	}
}
