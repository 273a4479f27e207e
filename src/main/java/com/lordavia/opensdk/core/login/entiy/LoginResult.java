/*
 * Carries the outcome of a third-party login: a SUCCESS/FAIL result, an integer code, a message
 * and, optionally, a ThreeLoginInfo holding the credential the provider returned. Codes are
 * grouped in numeric blocks by prefix: 0–2 general, 101–106 QQ, 200–204 WX, 300–302 HW/HUAWEI and
 * 400–405 ALI. The result and the code are stored separately, and no member keeps them consistent
 * with each other.
 */
package com.lordavia.opensdk.core.login.entiy;

import androidx.annotation.NonNull;

public class LoginResult {
    public final static int CODE_SUCCESS = 0;
    public final static int CODE_LOGIN_CANCEL = 1;
    public final static int CODE_NOT_INIT=2;


    /**
     * The ALI block runs from 400 to 405. A caller that tests a range, for example 400 <= code <
     * 500, relies on codes staying in their block.
     */
    public final static int CODE_ALI_ERROR_UNKNOWN = 400;
    public final static int CODE_ALI_ERROR_NOT_INSTALL = 401;
    public final static int CODE_ALI_ERROR_NOT_INIT = 402;
    public final static int CODE_ALI_AUTHTASK_EXCEPTION = 403;
    public final static int CODE_ALI_ONRESULT_FAIL = 404;
    public final static int CODE_ALI_ONRESULT_AUTH_CODE_NULL = 405;






    public final static int CODE_QQ_ERROR_NO_APPID = 101;
    public final static int CODE_QQ_RESULT_ERROR = 102;
    public final static int CODE_QQ_ONERROR = 103;
    public final static int CODE_QQ_TEO_NULL = 104;
    public final static int CODE_QQ_GET_INFO_CATCH_ERROR = 105;
    public final static int CODE_QQ_GET_INFO_ONERROR = 106;





    public final static int CODE_WX_ERROR_UNKNOWN = 200;
    public final static int CODE_WX_ERROR_NOT_INSTALL = 201;
    public final static int CODE_WX_ERROR_AUTH_DENIED = 202;
    public final static int CODE_WX_GETACCESSTOKEN_ERROR = 203;
    public final static int CODE_WX_GET_INFO_OBJ_NULL = 204;


    /**
     * The Huawei block mixes the HW and HUAWEI prefixes, but its codes run 300 to 302.
     */
    public final static int CODE_HW_ERROR_UNKNOWN = 300;
    public final static int CODE_HUAWEI_ERROR_NOT_INIT = 301;
    public final static int CODE_HUAWEI_LOGIN_FAIL = 302;



    /**
     * This is independent of code. A FAIL result can carry any code, including 0.
     */
    public enum Result {
        SUCCESS,FAIL
    }

    private int code;
    private Result result;
    private String msg;
    private ThreeLoginInfo loginInfo;

    /**
     * The code is not set here and keeps the int default 0, which equals CODE_SUCCESS. For
     * example, new LoginResult(Result.FAIL, "x").getCode() returns 0.
     */
    public LoginResult(Result result,String msg){
        this.result=result;
        this.msg=msg;
    }

    public LoginResult(Result result,int code,String msg){
        this.result=result;
        this.code=code;
        this.msg=msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null until setLoginInfo is called. Neither constructor sets it.
     */
    public ThreeLoginInfo getLoginInfo() {
        return loginInfo;
    }

    @NonNull
    public String getMsg() {
        return msg;
    }

    @NonNull
    public Result getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLoginInfo(ThreeLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setMsg(@NonNull String msg) {
        this.msg = msg;
    }

    public void setResult(@NonNull Result result) {
        this.result = result;
    }

    /**
     * Holds the credential fields a login may fill. Only loginMode is set at construction, and
     * every other field stays null until its setter runs. Setters return this so that calls chain;
     * for example, new ThreeLoginInfo(Mode.HUAWEI).setHuaweiIdToken(t).setHuaweiOpenId(o) leaves
     * zfbAuthCode, weixinCode, qqAccessToken and huaweiAuthorizationCode null. Nothing checks that
     * the filled fields match loginMode.
     */
    public static class ThreeLoginInfo{
        private LoginMode.Mode loginMode;
        private String zfbAuthCode;
        private String weixinCode;
        private String qqAccessToken;
        private String huaweiIdToken;
        private String huaweiOpenId;
        private String huaweiAuthorizationCode;
        public ThreeLoginInfo(LoginMode.Mode loginMode){
            this.loginMode=loginMode;
        }

        public String getHuaweiAuthorizationCode() {
            return huaweiAuthorizationCode;
        }

        public String getHuaweiIdToken() {
            return huaweiIdToken;
        }

        public String getHuaweiOpenId() {
            return huaweiOpenId;
        }

        public LoginMode.Mode getLoginMode() {
            return loginMode;
        }

        public String getQqAccessToken() {
            return qqAccessToken;
        }

        public String getWeixinCode() {
            return weixinCode;
        }

        public String getZfbAuthCode() {
            return zfbAuthCode;
        }

        public ThreeLoginInfo setHuaweiAuthorizationCode(String huaweiAuthorizationCode) {
            this.huaweiAuthorizationCode = huaweiAuthorizationCode;
            return this;
        }

        public ThreeLoginInfo setHuaweiIdToken(String huaweiIdToken) {
            this.huaweiIdToken = huaweiIdToken;
            return this;
        }

        public ThreeLoginInfo setHuaweiOpenId(String huaweiOpenId) {
            this.huaweiOpenId = huaweiOpenId;
            return this;
        }

        public ThreeLoginInfo setQqAccessToken(String qqAccessToken) {
            this.qqAccessToken = qqAccessToken;
            return this;
        }

        /**
         * Writes the field that getWeixinCode reads; the setter and getter names differ.
         */
        public ThreeLoginInfo setWeixinCode(String weixinCode) {
            this.weixinCode = weixinCode;
            return this;
        }

        public ThreeLoginInfo setZfbAuthCode(String zfbAuthCode) {
            this.zfbAuthCode = zfbAuthCode;
            return this;
        }

    }
}
