/*
 * Carries the result of a third-party login as a type code, open id and token, all fixed by the
 * constructor since there are no setters.
 */
package com.evrovan.medicalrecord.model;

/**
 * 第三方登录数据实体类
 */
public class ThirdPartyLogin {
    private int type;
    private String openId;
    private String token;

    public ThirdPartyLogin(int type, String openId, String token) {
        this.type = type;
        this.openId = openId;
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
