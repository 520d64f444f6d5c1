package com.evrovan.medicinelib.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.medicinelib.config.AppConfig;

/**
 * The client CustomWebView installs by default. Links open inside the WebView, and a page that
 * fails to load is replaced by the local error page (AppConfig.ERRORPAGE). Subclasses override
 * the page callbacks and call super.
 */
public class DefaultWebViewClient extends WebViewClient {

	protected CustomWebView mWebView;

	public DefaultWebViewClient(CustomWebView webView)
	{
		mWebView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// false: the WebView loads the link itself instead of handing it to another app.
		return false;
	}

	/**
	 * Called for main-frame failures only (newer WebViews route their error callback here for the
	 * main frame). The error page itself is never reloaded, so a missing asset cannot loop.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		if(view != null && !AppConfig.ERRORPAGE.equals(failingUrl))
		{
			view.loadUrl(AppConfig.ERRORPAGE);
		}
	}
}
