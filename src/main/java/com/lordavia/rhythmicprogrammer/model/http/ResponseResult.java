/*
 * Generic envelope that Gson fills from every server reply, with data typed by the request, so
 * callers check getCode before they use data. The constructor and setData let code build a result
 * itself. The two nested types are IOExceptions, so they can be thrown where IO errors are
 * expected.
 */
package com.lordavia.rhythmicprogrammer.model.http;

import java.io.IOException;

/**
 * The server's reply envelope: {"code": int, "msg": String, "data": T}; code 0 is success.
 */
public class ResponseResult<T> {
    private int code;
    private String msg;
    private T data;

    public ResponseResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The app token is missing or no longer accepted (codes 2222 and 3333).
     */
    public static class InvalidAppTokenException extends IOException {
    }

    /**
     * The user token is missing or no longer accepted (code 55555).
     */
    public static class UserTokenException extends IOException {
    }
}
