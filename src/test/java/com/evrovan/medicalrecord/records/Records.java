package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.util.AppUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.AccountOps;

import static org.junit.Assert.assertTrue;

/**
 * What the case-record tests share: an account on the servers' replacement, the login a user goes
 * through, the database rows, and the way offline is had (the proxy pointed at a closed port).
 */
class Records {

    static final String PASSWORD = "yian2024";
    private static int phones = 0;

    /**
     * The database outlives each test in this JVM (its helper is made once), and so would the
     * cases of the tests before: a fresh install starts with none.
     */
    static void freshInstall() throws Exception {
        Stub.server();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        DataBaseHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM mritem");
        DataBaseHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM mrsitem");
    }

    /**
     * The system's media store, as far as a camera intent needs it: the framework has the file://
     * path a photo is to be written to scanned before the camera gets it (for apps that target an
     * old SDK). The store answers a content uri for the file; this one answers the file's own uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Registers a new account on the replacement, as another install did, and returns its phone. */
    static String account() throws Exception {
        String phone = "1390000" + String.format("%04d", (System.nanoTime() / 1000 + phones++) % 10000);
        get("http://medicine.example/sgtcm?op=get_authcode&app=ya&uid=" + phone);
        get("http://medicine.example/sgtcm?op=sf_login_code&app=ya&uid=" + phone + "&auth_code="
                + AccountOps.lastCode(phone) + "&auth_sec=" + AppUtil.getMD5(PASSWORD + "sfghfyllmx_rand"));
        return phone;
    }

    /** The uid an account's login answers. */
    static String uid(String phone) throws Exception {
        return get("http://medicine.example/sgtcm?op=sf_login_sec&app=ya&uid=" + phone + "&auth_sec="
                + AppUtil.getMD5(PASSWORD + "sfghfyllmx_rand")).get("iuid").getAsString();
    }

    /**
     * Logs in from the case tab as a user does (adding a folder asks a logged-out user to log in)
     * and returns the main screen the login opens.
     */
    static Activity login(Activity entry, String phone) throws Exception {
        entry.findViewById(R.id.add_mrs).performClick();
        Activity login = Screens.next(entry);
        ((EditText) login.findViewById(R.id.phonenumber)).setText(phone);
        login.findViewById(R.id.top_passwd).performClick();
        ((EditText) login.findViewById(R.id.loginpassWd)).setText(PASSWORD);
        login.findViewById(R.id.passWdLoginBtn).performClick();
        Stub.waitFor(() -> AppConfig.LOGIN);
        return Screens.next(login);
    }

    /** Fills in and submits the dialog shown last (a folder name, a confirmation). */
    static void submitDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.mrs_name)).setText(text);
        }
        dialog.findViewById(R.id.submit).performClick();
    }

    /**
     * Lets ms pass on the main looper's clock: delayed posts run, and screens are laid out (their
     * frames wait for the clock).
     */
    static void later(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The screen's window is shown and takes the focus, as the screen a user sees is and does (here
     * a window starts hidden; a suggestion dropdown shows only in a visible, focused window).
     */
    static void focus(Activity activity) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        later(20);
    }

    /** A view of the window shown last that has it: a popup menu, a picker, a dialog. */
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

    /** Writes a photo of one colour, as a camera or the gallery holds it. */
    static File photo(File file, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /**
     * Picks a photo in the image picker a screen opened (the gallery, or the camera, which writes
     * it where it was asked to) and waits until the picker has uploaded it and closed.
     */
    static void pick(Activity screen, int colour) throws Exception {
        Activity picker = Screens.next(screen);
        Shadows.shadowOf(picker).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            photo(new File(output.getPath()), colour);
        } else {
            File file = photo(new File(picker.getCacheDir(), "gallery" + System.nanoTime() + ".jpg"), colour);
            result = new Intent().setData(Uri.fromFile(file));
        }
        Shadows.shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, result);
        Stub.waitFor(() -> picker.isFinishing());
    }

    /** Hands the result a screen finished with to the screen that asked for it. */
    static void result(Activity asking, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(asking).getNextStartedActivityForResult();
        Shadows.shadowOf(asking).receiveResult(asked.intent, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Rows of a query on the app's database, each as its columns' text. */
    static List<String[]> rows(String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor cursor = DataBaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    static String value(String sql, String... args) {
        List<String[]> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    private static final String PORT = System.getProperty("http.proxyPort");

    /** Offline: every connection goes to a proxy port that refuses it. Callers go online in finally. */
    static void offline(boolean offline) {
        System.setProperty("http.proxyPort", offline ? "1" : PORT);
    }

    static JsonObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        String body = new String(in.readAllBytes(), "utf-8");
        in.close();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    static String text(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        String body = new String(in.readAllBytes(), "utf-8");
        in.close();
        return body;
    }

    static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "utf-8");
    }
}
