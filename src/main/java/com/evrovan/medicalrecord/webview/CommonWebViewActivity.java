/*
 * Hosts the shared web view screen with this app's theme, a user agent extended by a fixed token
 * and the app version, and a JSInvoker bridge that page scripts reach under the name JSInvoker.
 * The page to open comes from the launching intent: a URL extra, plus an optional byte array that
 * turns the load into a POST.
 */
package com.evrovan.medicalrecord.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.JSCallback;
import com.evrovan.medicalrecord.javascript.JSInvoker;
import com.evrovan.medicinelib.util.AppUtil;

public class CommonWebViewActivity extends com.evrovan.medicinelib.webview.CommonWebViewActivity implements JSCallback {
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    @Override
    protected void initTheme() {
        setTheme(R.style.theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setValueCallback(ValueCallback callback) {
        mUploadMessage = callback;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initWebView() {
        mWebView.setParentContext(this);
        String userAgent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(userAgent + " zhongyiRose " + AppUtil.getVersion(getApplicationContext()));
        mWebView.addJavascriptInterface(new JSInvoker(this, mWebView), "JSInvoker");
    }

    @Override
    protected void loadUrl() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("webview_open_url");
        // With no URL extra the method returns without loading anything. The byte array extra is
        // only read when a URL is present, and it sends the URL as a POST with that body instead
        // of a GET.
        if(url != null){
            byte[] postData = intent.getByteArrayExtra("webview_open_bytes");
            if(postData == null)
                mWebView.loadUrl(url);
            else
                mWebView.postUrl(url, postData);
        }
    }

    @Override
    public void JSCallback(int identifier, Object... obj) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
