package cn.sharesdk.wechat.moments;

/** Part of the stand-in for the share and sign-in service: the platform's name (see ShareSDK). */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
