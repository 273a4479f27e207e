package com.lordavia.rhythmicprogrammer.utils;

/**
 * 回调接口。
 */

public interface ResultCallback {
    /** 成功时调用 */
    void onSuccess();
    /** 失败时调用 */
    void onFailure(String msg);
    /** 进度更新时调用 */
    void onProgress(int progress);

}
