/*
 * Serializable outcome of a payment: a SUCCESS/FAILED result, an integer code, a message, and
 * Huawei purchase data with its signature. Codes fall into a general block (1000–1013),
 * channel-specific codes from 10014 to 10018, and a Google block (10100–10103).
 */
package com.lordavia.opensdk.core.pay.dto;

import java.io.Serializable;

public class PayResult implements Serializable{
    /**
     * Fixed at 1, so serialized instances keep the same class version while fields change
     * compatibly. Changing it makes earlier streams unreadable.
     */
    private static final long serialVersionUID=1;
    public final static int CODE_SUCCESS = 1000;
    public final static int CODE_SUCCESS_AND_CONSUME_FAILD = 10016;
    public final static int CODE_SUCCESS_AND_CONSUME_SUCCESS = 10017;
    public final static int CODE_HAUWEPAY_HMS_CONSUME_FAILD=10018;
    public final static int CODE_HAUWEPAY_API_CONSUME_FAILD=10015;
    public final static int CODE_WEIXIN_IWXAPI_DISABLED=10014;
    public final static int CODE_UNKNOWN = 1001;
    public final static int CODE_CANCEl = 1002;
    public final static int CODE_ORDER_PRODUCT_OWNED = 1003;
    public final static int CODE_QUERY_ORDER_FAIL = 1004;
    public final static int CODE_PAY_FAIL = 1005;
    public final static int CODE_ENV_NOT_SUPPORT = 1006;
    public final static int CODE_PRODUCT_OWNED = 1007;
    public final static int CODE_REQUEST_PAY_RESULT_FAIL = 1008;
    public final static int CODE_ORDER_INFO_ERROR = 1009;
    public final static int CODE_ORDER_NOT_FIX = 1010;
    public final static int CODE_ORDER_FIX_NOT_REQUESTER = 1011;
    public final static int CODE_ORDER_FIX_REQUEST_INFO_ERROR = 1012;
    public final static int CODE_ORDER_NOT_FIX_REQUEST_INFO = 1013;
    public final static int CODE_GOOGLE_NO_PRODUCT = 10100;
    public final static int CODE_GOOGLE_BILLING_UNAVAILABLE = 10101;
    public final static int CODE_GOOGLE_UNKNOWN_ERROR = 10102;
    public final static int CODE_GOOGLE_ALREADY_PURCHASED = 10103;

    public enum Result {
        SUCCESS, FAILED
    }
    private int code;
    private Result result;
    private String msg;
    /**
     * Both Huawei fields are filled only through their setters and are null otherwise.
     */
    private String huaweiPurchaseData;
    private String huaweiPurchaseDataSignature;


    /**
     * Derives the code from the result alone: SUCCESS gives 1000 (CODE_SUCCESS) and FAILED gives
     * 1001 (CODE_UNKNOWN). msg stays null.
     */
    public PayResult(Result result){
        if (result==Result.SUCCESS){
            this.code=CODE_SUCCESS;
        }else {
            this.code=CODE_UNKNOWN;
        }
        this.result=result;
    }
    public PayResult(Result result, int code, String msg){
        this.result=result;
        this.code=code;
        this.msg=msg;
    }

    public int getCode() {
        return code;
    }

    public String getHuaweiPurchaseData() {
        return huaweiPurchaseData;
    }

    public String getHuaweiPurchaseDataSignature() {
        return huaweiPurchaseDataSignature;
    }

    public String getMsg() {
        return msg;
    }

    public Result getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHuaweiPurchaseData(String huaweiPurchaseData) {
        this.huaweiPurchaseData = huaweiPurchaseData;
    }

    public void setHuaweiPurchaseDataSignature(String huaweiPurchaseDataSignature) {
        this.huaweiPurchaseDataSignature = huaweiPurchaseDataSignature;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The code is left untouched. For example, new PayResult(Result.SUCCESS) followed by
     * setResult(Result.FAILED) still reports code 1000.
     */
    public void setResult(Result result) {
        this.result = result;
    }
}
