/*
 * Stand-in for Tencent YSDK's UserLoginRet (a sign-in record: platform, open id, tokens, pf);
 * not the SDK. The stand-in YSDKApi fills the tokens through setTokens.
 */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;

    private String accessToken;
    private String payToken;
    private String refreshToken;

    public void setTokens(String accessToken, String payToken, String refreshToken) {
        this.accessToken = accessToken;
        this.payToken = payToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", msg=" + msg + ", platform=" + platform
                + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}
