/*
 * Extends the shared login screen with this app's operation names, its theme and a WeChat button
 * inflated into a ViewStub. A WeChat tap calls ShareUtil.login with type 3; loginCallback then
 * sends sf_login_wechat, and onSuccess handles the reply under THIRDPARTY_CHECK_REQUEST. On an ok
 * reply it calls AppManager.LoginSubmit and then gotoLogin. Replies with any other request code go
 * to the base class.
 */
package com.evrovan.medicalrecord.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.EntryActivity;
import com.evrovan.medicalrecord.callback.LoginCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.manager.AppManager;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.model.ThirdPartyLogin;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.ShareUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

/**
 * 登陆页，登陆页面通过此页面进行
 */
public class LoginActivity extends com.evrovan.medicinelib.login.LoginActivity implements LoginCallback {

	
    private View mWeChatLogin;

    private AsyncNetWorkTask loginTask;

    private static final int THIRDPARTY_CHECK_REQUEST = 11;

    static {
        AUTHOP = "get_authcode";
        AUTHLOGINOP = "sf_login_code";
        PASSWDLOGINOP = "sf_login_sec";
        APPNAME = "ya";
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
    protected void init() {
        super.init();

        // inflate replaces the stub in its parent, so this runs once for each view hierarchy.
        ViewStub stub = (ViewStub) findViewById(R.id.third_party_container);
        stub.setLayoutResource(R.layout.third_party_container);
        View newView = stub.inflate();

        mWeChatLogin = newView.findViewById(R.id.wechat_login);
        mWeChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 is the only type that loginCallback turns into a network request.
                ShareUtil.login(LoginActivity.this, 3,LoginActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loginTask != null) {
            loginTask.setStopped(true);
        }

    }

    @Override
    public void onSuccess(byte[] data, String url, int requestCode) {
        if (data != null) {
            if (requestCode == THIRDPARTY_CHECK_REQUEST) {
                String response = "";
                try {
                    // The raw bytes are decoded as UTF-8. person_id and iuid fall back to uid when
                    // absent, and verify_status falls back to "0". For example,
                    // {"code":"ok","uid":"42"} gives personId "42", euid "42" and status "0".
                    // Replies that are not ok are ignored, and parse errors are caught and
                    // printed.
                    response = new String(data, "utf-8");
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(response);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String codeString = DefaultGsonUtil.getAsString(jsonObject, "code", null);
                    if ("ok".equals(codeString)) {
                        String uid = DefaultGsonUtil.getAsString(jsonObject, "uid", "");
                        String personId = DefaultGsonUtil.getAsString(jsonObject, "person_id",
                                uid != null ? uid : "");
                        String euid = DefaultGsonUtil.getAsString(jsonObject, "iuid",
                                uid != null ? uid : "");
                        String verify_status = DefaultGsonUtil.getAsString(jsonObject, "verify_status", "0");

                        AppManager.LoginSubmit(this.getApplicationContext(), uid, personId, euid,verify_status);

                        gotoLogin();
                    }

                } catch (Throwable t) {

                    t.printStackTrace();
                }
            }else{
                // Every other request code, such as the base class's password and code logins, is
                // handled by the parent.
                super.onSuccess(data, url, requestCode);
            }
        }
    }

    @Override
    protected void gotoForget() {
        Intent intent = new Intent(LoginActivity.this, ForgetPassWdActivity.class);
        startActivity(intent);
    }

    @Override
    protected void gotoRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Every login ends here once LoginSubmit has run: the password and code logins, WeChat, and
     * register and reset password through from=2 and from=1.
     */
    @Override
    protected void gotoLogin() {
        // Syncs data for AppConfig.UID, then opens EntryActivity with CLEAR_TOP.
        SyncDataManager.syncData(AppConfig.UID);
        Intent intent = new Intent(this, EntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void loginCallback(boolean success, ThirdPartyLogin model) {
        if (success && model != null) {

            // Any earlier WeChat check is flagged stopped before a new one starts.
            if (loginTask != null) {
                loginTask.setStopped(true);
            }

            // The request goes out only when the model has an open id and a token and its type is
            // 3; it is sent with uid_from=1.
            if (model.getOpenId() != null && model.getToken() != null
                    && model.getType() == 3) {
                loginTask = new AsyncNetWorkTask(
                        this,
                        AppUtil.getTcmUrlWithoutUid("sf_login_wechat", "&uid="
                                + model.getOpenId() + "&uid_from=" + 1 + "&access_token="
                                + model.getToken()), false, 0, THIRDPARTY_CHECK_REQUEST);

                loginTask.execute();
            }
        }
    }
}
