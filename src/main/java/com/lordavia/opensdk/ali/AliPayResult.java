/*
 * Reads the resultStatus and memo keys from the pay call's result map; a null map leaves both
 * fields null.
 */
package com.lordavia.opensdk.ali;

import java.util.Map;

/**
 * The answer of Alipay's pay call: its status ("9000" is paid) and its note.
 */
public class AliPayResult {
    private final String resultStatus;
    private final String memo;

    public AliPayResult(Map<String, String> result) {
        // A missing key also gives null, as Map.get does.
        resultStatus = result == null ? null : result.get("resultStatus");
        memo = result == null ? null : result.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
