package com.lordavia.thirdparty.entity.wx;

/**
 * STAND-IN (see wechat.WeChatApi): the WeChat user a sign-in returns.
 */
public class WeiXinInfo {
    private String headimgurl;
    private String nickname;
    private int sex;
    private String openid;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getOpenid() {
        return openid;
    }
}
