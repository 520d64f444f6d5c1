package cn.sharesdk.tencent.qzone;

/** Part of the stand-in for the share and sign-in service: the platform's name (see ShareSDK). */
public class QZone {

    public static final String NAME = "QZone";
}
