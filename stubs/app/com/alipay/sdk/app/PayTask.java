package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment call (not served). No payment happens here: every order
 * comes back unpaid ("6001"), unless a test has called setPaidForTests(true); then, as Alipay's
 * server would, it tells the order's notify_url that the order is paid and answers "9000".
 */
public class PayTask {
    private static volatile boolean paidForTests;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paidForTests) {
            // Unlike the SDK's result map, this one never holds a "result" entry.
            result.put("resultStatus", "6001");
            result.put("memo", "The payment was not completed");
            return result;
        }
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                // Alipay's real notices are signed and carry more fields; this one sends only
                // these two, unsigned.
                out.write(("out_trade_no=" + order.get("out_trade_no") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            }
            boolean told = connection.getResponseCode() == 200;
            result.put("resultStatus", told ? "9000" : "4000");
            result.put("memo", told ? "" : "The order could not be confirmed");
        } catch (Exception e) {
            result.put("resultStatus", "4000");
            result.put("memo", String.valueOf(e.getMessage()));
        }
        return result;
    }
}
