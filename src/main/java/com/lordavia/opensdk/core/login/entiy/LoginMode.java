/*
 * Pairs a LoginService with the login mode derived from its runtime type and an order-environment
 * code. Callers go through build(service), may chain setOrderENV, then call create(). The builder
 * fills the private fields of the single instance it holds. So create() returns that same object
 * on every call, and a later setOrderENV on the same builder still changes it.
 */
package com.lordavia.opensdk.core.login.entiy;

import androidx.annotation.NonNull;

import com.lordavia.opensdk.ali.AliLoginService;

import d2.HuaweiLogin;
import d2.LoginService;
import d2.QqLogin;
import d2.WechatLogin;

public class LoginMode {

    /**
     * 指定订单的来源 国内
     */
    public final static int ORDER_SOURCE_CN = 1;
    /**
     *指定订单的来源 海外
     */
    public final static int ORDER_SOURCE_INTL = 0;

    public enum Mode {
        QQ,WECHAT,ZHIFUBAO,HUAWEI
    }

    private final Mode mode;
    private LoginService loginService;

    /**
     * Defaults to ORDER_SOURCE_CN (1). setOrderENV stores any int without checking it against the
     * two constants.
     */
    private int orderENV =ORDER_SOURCE_CN;

    private LoginMode(Mode mode){
        this.mode=mode;
    }
    public int getOrderENV(){
        return orderENV;
    }
    /**
     * The builder is returned as a raw type, so the type argument is not checked at the call site.
     */
    public static Builder build(@NonNull LoginService loginService){
        return new Builder<>(loginService);
    }
    public static class Builder<T extends LoginService> {
        private LoginMode loginMode;
        private Builder(@NonNull T loginService){
            // The first matching type wins. The service must be a QqLogin, WechatLogin,
            // AliLoginService or HuaweiLogin; any other type leaves loginMode null and the assignment
            // below throws NullPointerException.
            if (loginService instanceof QqLogin){
                loginMode = new LoginMode(Mode.QQ);
            }else if (loginService instanceof WechatLogin){
                loginMode = new LoginMode(Mode.WECHAT);
            }else if (loginService instanceof AliLoginService) {
                loginMode = new LoginMode(Mode.ZHIFUBAO);
            }else if(loginService instanceof HuaweiLogin){
                loginMode = new LoginMode(Mode.HUAWEI);
            }
            loginMode.loginService=loginService;
        }

        /**
         * No copy is made, so repeated calls return the same LoginMode.
         */
        public LoginMode create(){
            return loginMode;
        }

        public Builder<T> setOrderENV(int orderENV){
            loginMode.orderENV=orderENV;
            return this;
        }
    }


    public LoginService getLoginService() {
        return loginService;
    }

    public Mode getMode() {
        return mode;
    }




}
