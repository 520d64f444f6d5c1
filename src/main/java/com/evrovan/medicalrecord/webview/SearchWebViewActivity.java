/*
 * Search screen built on the shared search web view. It reads the suggestion type, query URL and
 * hint from the launching intent, adds a fixed token and the app version to the user agent,
 * registers the JSInvoker script bridge and puts the hint into the search box.
 */
package com.evrovan.medicalrecord.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.JSCallback;
import com.evrovan.medicalrecord.javascript.JSInvoker;
import com.evrovan.medicinelib.util.AppUtil;

public class SearchWebViewActivity extends com.evrovan.medicinelib.webview.SearchWebViewActivity implements JSCallback {

    public static final String SEARCH_WEB_VIEW_QUERYURL = "queryurl";
    public static final String SEARCH_WEB_VIEW_HINT = "hint";

    @Override
    protected void initTheme() {
        setTheme(R.style.theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        suggType = intent.getStringExtra("webview_sugg");
        queryUrl = intent.getStringExtra(SEARCH_WEB_VIEW_QUERYURL);
        hint = intent.getStringExtra(SEARCH_WEB_VIEW_HINT);
        // A missing hint extra becomes an empty string, so setHint in initContentView never
        // receives null.
        if (hint == null)
            hint = "";
        // The extras are read before super.onCreate, so the fields are already filled for any
        // setup the base class runs there.
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initWebView() {
        super.initWebView();
        mWebView.setParentContext(this);
        String userAgent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(userAgent + " zhongyiRose " + AppUtil.getVersion(getApplicationContext()));
        mWebView.addJavascriptInterface(new JSInvoker(this, mWebView), "JSInvoker");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        mSearchQuery.setHint(hint);
    }

    @Override
    public void JSCallback(int identifier, Object... datas) {

    }
}
