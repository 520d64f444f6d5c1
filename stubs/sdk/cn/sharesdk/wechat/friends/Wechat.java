package cn.sharesdk.wechat.friends;

/** Part of the stand-in for the share and sign-in service: the platform's name (see ShareSDK). */
public class Wechat {

    public static final String NAME = "Wechat";
}
