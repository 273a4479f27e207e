package com.lordavia.thirdparty.entity.qq;

/**
 * STAND-IN (see qq.TencentSdk): the QQ user a sign-in returns.
 */
public class QQUserMessage {
    private String figureurl_qq_2;
    private String nickname;
    private String gender;
    private String openid;

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getOpenid() {
        return openid;
    }
}
