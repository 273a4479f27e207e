package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for the Alipay SDK's sign-in call (not served). No Alipay account can be reached here,
 * so every authorisation ends unfinished (4000) with no auth code.
 */
public class OpenAuthTask {
    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> bizParams, Callback callback, boolean isShowLoading) {
        // Calls back before execute returns; the SDK first opens Alipay and calls back later.
        callback.onResult(4000, "Alipay sign-in is not available here", null);
    }
}
