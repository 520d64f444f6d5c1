package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.util.AppUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.AccountOps;

import static org.junit.Assert.assertTrue;

/** Base of the case-record tests, each a fresh install, with what they share. */
@RunWith(RobolectricTestRunner.class)
public abstract class Records {

    static final String PASSWORD = "yian2024";
    private static final String SECRET = AppUtil.getMD5(PASSWORD + "sfghfyllmx_rand");
    private static final String ACCOUNTS = "http://medicine.example/sgtcm?op=";
    private static int phones = 1000;

    @Before
    public void freshInstall() throws Exception {
        Stub.server();
        settled();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The media store a camera intent needs: it scans the photo's file:// path (old target SDK). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The test's account. */
    protected String phone;
    protected String uid;

    /** Registers an account, starts the app and logs in; returns the main screen. */
    Activity loggedIn() throws Exception {
        account();
        return login(Screens.launch(), phone);
    }

    @After
    public void finish() throws Exception {
        settled();
    }

    /** Waits until the database work and the server requests queued so far are done. */
    static void settled() throws Exception {
        CountDownLatch db = new CountDownLatch(1);
        DataManager.execute(db::countDown);
        assertTrue(db.await(10, TimeUnit.SECONDS));
        ExecutorService requests = ReflectionHelpers.getStaticField(SyncDataManager.class, "executor");
        if (requests != null) {
            requests.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
        waitFor(() -> true);
    }

    /** Starts a new case from the main screen. */
    static Activity newCase(Activity entry) {
        click(entry, R.id.add_mr);
        return Screens.next(entry);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Stub.waitFor(condition);
    }

    /** Registers the test's account (as another install did), with a phone no code went to yet. */
    void account() throws Exception {
        do {
            phone = "1390000" + (phones++);
        } while (AccountOps.lastCode(phone) != null);
        get(ACCOUNTS + "get_authcode&uid=" + phone);
        uid = get(ACCOUNTS + "sf_login_code&uid=" + phone + "&auth_code=" + AccountOps.lastCode(phone)
                + "&auth_sec=" + SECRET).get("iuid").getAsString();
    }

    /** Logs in from the case tab (adding a folder asks to log in first); returns the screen it opens. */
    static Activity login(Activity entry, String phone) throws Exception {
        click(entry, R.id.add_mrs);
        Activity login = Screens.next(entry);
        enter(login, R.id.phonenumber, phone);
        click(login, R.id.top_passwd);
        enter(login, R.id.loginpassWd, PASSWORD);
        click(login, R.id.passWdLoginBtn);
        waitFor(() -> AppConfig.LOGIN);
        return Screens.next(login);
    }

    /** Fills in (when text is given) and submits the dialog shown last. */
    static void submitDialog(String text) {
        if (text != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mrs_name)).setText(text);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
    }

    /** A shown view of the newest window that has one: a popup menu, a picker. */
    static View find(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View view = windows.getRootView(names[i]).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    /** The views of a type under root, in layout order. */
    static <T> List<T> views(View root, Class<T> type) {
        List<T> views = new ArrayList<T>();
        if (type.isInstance(root)) {
            views.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return views;
    }

    /** A finger's tap at height y on a view. */
    static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** Lets time pass on the main looper: delayed posts run, and windows are laid out. */
    static void later(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Shows the screen's window and focuses it, as a user's screen is (a dropdown opens only then). */
    static void focus(Activity activity) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        later(20);
    }

    /** A photo of one colour. */
    static File photo(File file, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** In the image picker a screen opened: a photo from the camera or the gallery, uploaded. */
    static void pick(Activity screen, int colour) throws Exception {
        Activity picker = Screens.next(screen);
        Shadows.shadowOf(picker).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            photo(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), colour);
        } else {
            result = new Intent().setData(Uri.fromFile(photo(new File(picker.getCacheDir(), System.nanoTime() + ".jpg"), colour)));
        }
        Shadows.shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, result);
        waitFor(picker::isFinishing);
    }

    /** Hands the result a screen finished with to the screen that asked for it. */
    static void result(Activity asking, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(asking).getNextStartedActivityForResult();
        Shadows.shadowOf(asking).receiveResult(asked.intent, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** The first value a query of the app's database gives, or null. */
    static String value(String sql) {
        Cursor cursor = DataBaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        String value = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    static String text(String url) throws Exception {
        InputStream in = new URL(url).openConnection().getInputStream();
        String body = new String(in.readAllBytes(), "utf-8");
        in.close();
        return body;
    }

    static JsonObject get(String url) throws Exception {
        return JsonParser.parseString(text(url)).getAsJsonObject();
    }

    static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "utf-8");
    }
}
