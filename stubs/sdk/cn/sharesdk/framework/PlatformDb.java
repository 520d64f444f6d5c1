package cn.sharesdk.framework;

/** Part of the stand-in for the share and sign-in service: the authorized account (see Platform). */
public class PlatformDb {

    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
