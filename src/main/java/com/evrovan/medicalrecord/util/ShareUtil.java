/*
 * Shares content to, or authorizes login with, QQ, QZone, WeChat or WeChat Moments through
 * ShareSDK, picking the platform from one of four int type constants. Both entry points look up
 * the platform and show a toast when the type is unknown or the client app is missing. Otherwise
 * they attach a fresh action listener before starting the share or authorize call. The listeners
 * post their work to the activity's UI thread, so toasts and the login callback run there. The
 * login listener turns a valid authorization into a ThirdPartyLogin carrying the type, open id and
 * token.
 */
package com.evrovan.medicalrecord.util;

import android.app.Activity;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evrovan.medicalrecord.callback.LoginCallback;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.model.ThirdPartyLogin;

import java.util.HashMap;

public class ShareUtil {

    /**
     * Type codes accepted by share and login; any other value finds no platform and shows the
     * error toast.
     */
    public static final int QQTYPE = 1;

    public static final int QZONETYPE = 2;

    public static final int WECHATTYPE = 3;

    public static final int MOMTYPE = 4;

    public static void share(Activity activity, String shareTitle, String text,String shareUrl,String shareImg,int type,ShareCallback shareCallback) {
        // Passes MOMTYPE's value 4 as the ShareSDK share type, whichever platform type is chosen.
        share(activity, shareTitle, text, shareUrl, shareImg, type, MOMTYPE,shareCallback);
    }

    public static void share(Activity activity, String shareTitle, String text,String shareUrl,String shareImg,int type,int wechatType,ShareCallback shareCallback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Each field is set only when non-null, so omitted values keep the ShareParams defaults;
        // the URL serves as both the link and the title link.
        if (shareImg != null) {
            sp.setImageUrl(shareImg);
        }
        if (shareUrl != null) {
            sp.setUrl(shareUrl);
            sp.setTitleUrl(shareUrl);
        }
        if(shareTitle != null) {
            sp.setTitle(shareTitle);
        }
        if (text != null) {
            sp.setText(text);
        }
        // wechatType is applied as the share type for every platform, not just the WeChat ones.
        sp.setShareType(wechatType);
        Platform platform = null;
        if (type == QQTYPE) {
            platform = ShareSDK.getPlatform(QQ.NAME);
        } else if (type == QZONETYPE) {
            platform = ShareSDK.getPlatform(QZone.NAME);
        } else if (type == WECHATTYPE) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (type == MOMTYPE) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }

        // An unknown type leaves platform null; only the error toast is shown and no callback is
        // invoked.
        if (platform == null) {
            Toast.makeText(activity, "分享出错", Toast.LENGTH_SHORT).show();
        } else {
            // QZone skips the installed-client check, so a QZone share proceeds even when
            // isClientValid is false.
            if (!platform.isClientValid() && type != QZONETYPE) {
                if (type == QQTYPE) {
                    Toast.makeText(activity, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
                } else if (type == QZONETYPE) {
                    Toast.makeText(activity, "没有安装QZONE客户端", Toast.LENGTH_SHORT).show();
                } else if (type == WECHATTYPE || type == MOMTYPE) {
                    Toast.makeText(activity, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A new listener per call carries the activity, type and callback into the
                // asynchronous result.
                platform.setPlatformActionListener(new SharePlatformActionListener(activity, type,shareCallback));
                platform.share(sp);
            }
        }
    }

    public static void login(Activity activity, int type, LoginCallback loginCallback) {
        // A null activity makes login do nothing at all, since both the toasts and the listener
        // need it.
        if (activity != null) {
            Platform platform = null;
            if (type == QQTYPE) {
                platform = ShareSDK.getPlatform(QQ.NAME);
            } else if (type == QZONETYPE) {
                platform = ShareSDK.getPlatform(QZone.NAME);
            } else if (type == WECHATTYPE) {
                platform = ShareSDK.getPlatform(Wechat.NAME);
            } else if (type == MOMTYPE) {
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
            }
            if (platform == null) {
                Toast.makeText(activity, "分享出错", Toast.LENGTH_SHORT).show();
            } else {
                // Unlike share, every type, QZone included, needs a valid client before authorize
                // is called.
                if (!platform.isClientValid()) {
                    if (type == QQTYPE) {
                        Toast.makeText(activity, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
                    } else if (type == QZONETYPE) {
                        Toast.makeText(activity, "没有安装QZONE客户端", Toast.LENGTH_SHORT).show();
                    } else if (type == WECHATTYPE || type == MOMTYPE) {
                        Toast.makeText(activity, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    platform.setPlatformActionListener(new LoginPlatformActionListener(activity, type, loginCallback));
                    // authorize only starts the flow; the outcome arrives through
                    // LoginPlatformActionListener.
                    platform.authorize();
                }
            }
        }
    }

    /**
     * Reacts only to errors, and then only for the WeChat and Moments types, with a toast;
     * completion and cancellation do nothing.
     */
    private static class SharePlatformActionListener implements PlatformActionListener {

        private Activity activity;

        private int type;

        private ShareCallback shareCallback;

        public SharePlatformActionListener(Activity activity, int type, ShareCallback shareCallback) {
            this.activity = activity;
            this.type = type;
            this.shareCallback = shareCallback;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // The toast is posted through runOnUiThread so it is shown on the UI thread whichever
            // thread delivers the error.
            if(activity != null && (type == WECHATTYPE || type == MOMTYPE)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "没有安装客户端", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

    /**
     * Turns authorization results into LoginCallback calls: true with a ThirdPartyLogin on
     * success, false with null on error or cancel.
     */
    private static class LoginPlatformActionListener implements PlatformActionListener {

        private Activity activity;

        private int type;

        private LoginCallback loginCallback;

        public LoginPlatformActionListener(Activity activity, int type, LoginCallback loginCallback) {
            this.activity = activity;
            this.type = type;
            this.loginCallback = loginCallback;
        }

        @Override
        public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the authorization is not valid or the platform database is missing,
                        // neither the callback nor the toast fires.
                        if (platform != null && platform.isAuthValid() && platform.getDb() != null) {
                            // The open id and token are read from the platform's stored auth data
                            // once authorization has completed.
                            String openId = platform.getDb().getUserId();
                            String token = platform.getDb().getToken();
                            if (loginCallback != null) {
                                loginCallback.loginCallback(true, new ThirdPartyLogin(type, openId, token));
                            }
                            Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is shown only for the WeChat types, but the failure callback
                        // is sent for every type.
                        if (type == WECHATTYPE || type == MOMTYPE) {
                            Toast.makeText(activity, "没有安装客户端", Toast.LENGTH_SHORT).show();
                        }
                        if (loginCallback != null) {
                            loginCallback.loginCallback(false, null);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation reports failure with a null login, like an error but
                        // without a toast.
                        if (loginCallback != null) {
                            loginCallback.loginCallback(false, null);
                        }
                    }
                });
            }
        }
    }

}
