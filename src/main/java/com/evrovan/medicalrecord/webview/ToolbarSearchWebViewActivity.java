/*
 * Search web view screen with its own toolbar layout and a share button. A script call of type 1
 * that carries a title and content in JSON fills the ShareDialog and shows the button, and each
 * new page load hides it again. Clicking the button logs a show_share event and opens the dialog,
 * and shareCallback closes the dialog after a successful share.
 */
package com.evrovan.medicalrecord.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.JSCallback;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.javascript.JSInvoker;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

public class ToolbarSearchWebViewActivity extends com.evrovan.medicinelib.webview.SearchWebViewActivity implements JSCallback, ShareCallback {
    private ShareDialog dialog;
    public static final String SEARCH_WEB_VIEW_QUERYURL = "queryurl";
    public static final String SEARCH_WEB_VIEW_HINT = "hint";

    @Override
    protected void initTheme() {
        setTheme(R.style.theme);
    }

    private View share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        suggType = intent.getStringExtra("webview_sugg");
        queryUrl = intent.getStringExtra(SEARCH_WEB_VIEW_QUERYURL);
        hint = intent.getStringExtra(SEARCH_WEB_VIEW_HINT);
        if (hint == null)
            hint = "";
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
        // Replaces the base content setup instead of extending it. The theme is applied, the
        // toolbar layout is set and init() runs before the hint goes onto mSearchQuery, then the
        // dialog and share button are wired.
        initTheme();
        setContentView(R.layout.activity_toolbar_search_web_view);
        init();
        mSearchQuery.setHint(hint);

        dialog = new ShareDialog(this, this);
        share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobClickAgentUtil.onEvent(ToolbarSearchWebViewActivity.this, "show_share");
                dialog.show();
            }
        });
    }

    @Override
    protected void onPageStarted(String url) {
        super.onPageStarted(url);
        // Share data belongs to one page, so the button is hidden at each page start and only
        // comes back when that page sends type 1.
        share.setVisibility(View.GONE);
    }

    @Override
    public void JSCallback(int type, Object... datas) {
        // Every call must carry datas[0] as a JSON object string, because it is parsed before the
        // type is checked; only type 1 is acted on.
        if (datas.length == 0)
            return;
        String json = (String) datas[0];
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        if (type == 1) {
            String title = DefaultGsonUtil.getAsString(jsonObject, "title", null);
            String content = DefaultGsonUtil.getAsString(jsonObject, "content", null);
            String img = DefaultGsonUtil.getAsString(jsonObject, "imgUrl", null);
            if (title != null && content != null) {
                // Title and content are both required. A missing imgUrl falls back to a fixed
                // default image, but an empty one is kept. The share link is the URL shown at the
                // time of the call.
                if (img == null)
                    img = "http://img02.sogoucdn.com/app/a/200574/26877d609538ddc09bb5d47f2e54942a.jpg";
                dialog.setTitle(title);
                dialog.setContent(content);
                dialog.setUrl(mWebView.getUrl());
                dialog.setImg(img);
                share.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void shareCallback(boolean isSuccess) {
        if (isSuccess) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
