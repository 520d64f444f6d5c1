package cn.sharesdk.tencent.qq;

/** Part of the stand-in for the share and sign-in service: the platform's name (see ShareSDK). */
public class QQ {

    public static final String NAME = "QQ";
}
