/*
 * Toolbar web view that makes every loaded page shareable and keeps its own back history. The
 * launching intent may give a share URL and image, and these apply only to the opening page; other
 * pages are shared with their own URL and the default image. A custom web view client shows the
 * share button and refills the dialog when a page finishes, hides the button when the next page
 * starts, and appends each settled URL to the histories list that back() walks from the end.
 */
package com.evrovan.medicalrecord.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicinelib.webview.CustomWebView;
import com.evrovan.medicinelib.webview.DefaultWebViewClient;

import java.util.LinkedList;

public class ToolbarWebViewShareActivity extends ToolbarWebViewActivity {

    private String img;
    private String url;
    private String shareUrl;
    private LinkedList<String> histories;
    public static final String SHAREURL = "shareurl";
    public static final String IMG = "img";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        img = intent.getStringExtra(IMG);
        url = intent.getStringExtra("webview_open_url");
        shareUrl = intent.getStringExtra(SHAREURL);
        histories = new LinkedList<>();
        // The listener and client are only replaced when the base setup produced the web view,
        // button and dialog. The new listener does not log the analytics event and does not reopen
        // a dialog that is already showing.
        if(mWebView != null && share != null && dialog != null){
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog!=null && !dialog.isShowing())
                        dialog.show();
                }
            });
            mWebView.setCustomWebViewClient(new ToolbarWebViewShareClient(mWebView, share, dialog, img, url, shareUrl, histories));
        }
    }

    @Override
    protected void back() {
        // Example: histories is [A, B] and B is shown. B is taken, matches the current URL and is
        // dropped, so A loads; once A settles it is appended again, giving [A]. The next back
        // takes A, finds it matches, gets null and finishes. An empty list or a null current URL
        // also finishes.
        if(histories.size() == 0)
            finish();
        else{
            String url = histories.pollLast();
            String trueurl = mWebView.getUrl();
            if(trueurl == null) {
                finish();
                return;
            }
            if(url.equals(trueurl))
                url = histories.pollLast();
            if(url == null) {
                finish();
                return;
            }
            mWebView.loadUrl(url);
        }
    }

    private static class ToolbarWebViewShareClient extends DefaultWebViewClient{
        private View mShare;
        private ShareDialog dialog;
        private String img;
        private String url;
        private String shareUrl;
        private LinkedList<String> histories;
        private Handler handler;

        public ToolbarWebViewShareClient(CustomWebView customWebView, View share, ShareDialog dialog, String img, String url, String shareUrl, LinkedList<String> histories) {
            super(customWebView);
            this.mShare = share;
            this.dialog = dialog;
            this.img = img;
            this.url = url;
            this.shareUrl = shareUrl;
            this.histories = histories;
            handler = new Handler();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if(mShare != null){
                mShare.setVisibility(View.VISIBLE);
            }
            if(dialog != null){
                dialog.setTitle("大象中医："+webView.getTitle());
                // The intent's share URL and image apply only when the finished URL equals the
                // opening URL exactly. A redirected or later page uses its own address and the
                // default image.
                if(url.equals(this.url) && shareUrl != null)
                    dialog.setUrl(shareUrl);
                else
                    dialog.setUrl(url);
                dialog.setContent(webView.getTitle());
                if(url.equals(this.url) && img != null && !"".equals(img))
                    dialog.setImg(img);
                else
                    dialog.setImg("http://img02.sogoucdn.com/app/a/200574/26877d609538ddc09bb5d47f2e54942a.jpg");
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if(mShare != null){
                mShare.setVisibility(View.GONE);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public void doUpdateVisitedHistory(final WebView webView, final String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            // Record the page only if it is still shown after the delay and is not the error page
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 1200 ms wait keeps out URLs that were left quickly, such as redirect
                    // steps. A reload of the same page adds it again.
                    if(url != null && url.equals(webView.getUrl()) && !"file:///android_asset/html/error.html".equals(url))
                        histories.add(url);
                }
            }, 1200);
        }

    }
}
