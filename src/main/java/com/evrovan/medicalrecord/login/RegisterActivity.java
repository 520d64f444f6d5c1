/*
 * Adapts the shared registration screen to this app. It sets the operation names, using the same
 * op for registration as for code login, and applies the theme. gotoLogin returns to LoginActivity
 * with from=2 and CLEAR_TOP, and gotoAgreement opens the agreement page in ToolbarWebViewActivity.
 */
package com.evrovan.medicalrecord.login;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;

public class RegisterActivity extends com.evrovan.medicinelib.login.RegisterActivity {
    static {
        AUTHOP = "get_authcode";
        AUTHLOGINOP = "sf_login_code";
        PASSWDLOGINOP = "sf_login_sec";
        APPNAME = "ya";
        REGISTEROP = "sf_login_code";
    }

    @Override
    protected void initTheme() {
        setTheme(R.style.theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from",2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void gotoAgreement() {
        // The agreement URL is built from a fixed path with an empty second argument and passed
        // under webview_open_url.
        String url = AppUtil.getHtmlUrl("/zhongyibang/yian/agreement.html","");
        Intent intent = new Intent(this, ToolbarWebViewActivity.class);
        intent.putExtra("webview_open_url", url);
        startActivity(intent);
    }
}
