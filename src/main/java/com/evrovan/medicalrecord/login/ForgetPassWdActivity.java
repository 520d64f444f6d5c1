/*
 * Adapts the shared forgot-password screen to this app. Its static block sets the base class's
 * operation names when the class loads, initTheme applies the app theme, and gotoLogin returns to
 * LoginActivity with from=1, clearing the activities above it.
 */
package com.evrovan.medicalrecord.login;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.medicalrecord.R;

public class ForgetPassWdActivity extends com.evrovan.medicinelib.login.ForgetPassWdActivity {

    static {
        AUTHOP = "get_authcode";
        AUTHLOGINOP = "sf_login_code";
        PASSWDLOGINOP = "sf_login_sec";
        APPNAME = "ya";
        MODPASSWDOP = "sf_mod_sec";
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
        intent.putExtra("from",1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
