package com.evrovan.medicalrecord.account;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.util.AppUtil;
import com.google.gson.JsonParser;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.AccountOps;

/**
 * The account area's ways through the app, as a user goes: from the start to Settings, to Login,
 * and a login with phone and password. Accounts made beforehand are made through the server's
 * own ops, as the register screen would.
 */
class Steps {

    private static final Random random = new Random();

    /** A phone number no earlier test has used. */
    static String newPhone() {
        return "13" + String.format("%09d", random.nextInt(1000000000));
    }

    /** From the app's start, the main screen's personal button. */
    static Activity settings() throws Exception {
        Stub.server();
        return settings(Screens.launch());
    }

    /** The main screen's personal button (on the case tab). */
    static Activity settings(Activity entry) {
        entry.findViewById(R.id.personal).performClick();
        return Screens.next(entry);
    }

    /** Logs in with phone and password from the app's start, then opens Settings with its account shown. */
    static Activity settingsAs(String phone, String password) throws Exception {
        Activity settings = settings(loginWithPassword(phone, password));
        final TextView title = (TextView) settings.findViewById(R.id.title);
        Stub.waitFor(() -> !"设置".equals(title.getText().toString()));
        return settings;
    }

    /** From the app's start, Settings' "登录" row. */
    static Activity login() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.log).performClick();
        return Screens.next(settings);
    }

    /** The colour of the screen's main button: grey until its fields are filled, green then. */
    static int buttonColour(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.passWdLoginBtn).getBackground().getCurrent()).getColor();
    }

    static final int GREY = 0xFFBDBDBD;
    static final int GREEN = 0xFF4CAF50;

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses the screen's "获取验证码" and returns the code the server sent to the phone, once the
     * screen has had the answer.
     */
    static String requestCode(Activity activity, final String phone) throws Exception {
        final String before = AccountOps.lastCode(phone);
        activity.findViewById(R.id.newcheckcode).performClick();
        Stub.waitFor(() -> AccountOps.lastCode(phone) != null && !AccountOps.lastCode(phone).equals(before)
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return AccountOps.lastCode(phone);
    }

    /** Waits for a toast and returns its text; the next call waits for the next toast. */
    static String toast() throws Exception {
        Stub.waitFor(() -> ShadowToast.shownToastCount() > 0);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Registers phone with password on the server, the way the register screen asks it; returns the uid. */
    static String register(String phone, String password) throws Exception {
        Stub.server();
        get("http://medicine.example/sgtcm?op=get_authcode&app=ya&uid=" + phone);
        String answer = get("http://medicine.example/sgtcm?op=sf_login_code&app=ya&uid=" + phone
                + "&auth_code=" + AccountOps.lastCode(phone) + "&auth_sec=" + secret(password));
        return JsonParser.parseString(answer).getAsJsonObject().get("iuid").getAsString();
    }

    /** The password as the app sends it. */
    static String secret(String password) {
        return AppUtil.getMD5(password + "sfghfyllmx_rand");
    }

    /** The server's get_userinfo answer for a uid. */
    static String userInfo(String uid) throws Exception {
        return get("http://tcm.example/sgtcm/?app=ya&os=android&op=get_userinfo&uid=" + uid);
    }

    /** The URL a web screen was given to load. */
    static String loadedUrl(Activity web) {
        return Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return body;
    }

    /** From the app's start, logs in with phone and password; returns the main screen it reaches. */
    static Activity loginWithPassword(String phone, String password) throws Exception {
        final Activity login = login();
        login.findViewById(R.id.top_passwd).performClick();
        type(login, R.id.phonenumber, phone);
        type(login, R.id.loginpassWd, password);
        login.findViewById(R.id.passWdLoginBtn).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return Screens.next(login);
    }

    static boolean loggedIn() {
        return AppConfig.LOGIN;
    }
}
