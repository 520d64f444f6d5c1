package cn.sharesdk.framework;

import java.util.HashMap;

/** Part of the stand-in for the share and sign-in service (see ShareSDK). */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
