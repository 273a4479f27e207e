/*
 * Single-method callback that receives an error as a message string.
 */
package com.lordavia.ad.config;

/**
 * 错误回调
 */
public interface ErrorCallback {
    void onError(String errMsg);
}
