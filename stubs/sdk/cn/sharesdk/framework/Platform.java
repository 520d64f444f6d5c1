/*
 * Keeps one platform's listener and its account in memory. Share and authorize never fail in this
 * stub, so the listener only ever gets onComplete, whereas the real service also reports failures
 * through onError and cancellations through onCancel.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * Part of the stand-in for the share and sign-in service (see ShareSDK). The client counts as
 * installed; share and authorize report to the listener on the main thread after the caller
 * returns, as the real service answers later. An authorization gives this install's account id,
 * kept in preferences, and a new token.
 */
public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int SHARE = 9;

    private final Context context;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams sp) {
        Log.i("ShareSDK", name + " share: " + sp.params);
        report(SHARE, new HashMap<String, Object>(sp.params));
    }

    public void authorize() {
        SharedPreferences prefs = context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = name.toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("userId", userId).commit();
        }
        db.userId = userId;
        db.token = UUID.randomUUID().toString().replace("-", "");
        report(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    private void report(final int action, final HashMap<String, Object> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, result);
                }
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
