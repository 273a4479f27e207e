package com.lordavia.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's VIP offers and their Alipay orders: an order string to pay, and the VIP
 * time granted when Alipay reports the order paid. Part of the STAND-IN server (see StubServer).
 */
class Vip {
    final Map<String, Object[]> orders = new LinkedHashMap<>();
    /**
     * id, name, days, price and original price in cents, on promotion.
     */
    static final Object[][] OFFERS = {
            {1, "1 month", 30, 1990, 2990, false},
            {2, "3 months", 90, 4990, 8970, true},
            {3, "1 year", 365, 12800, 35880, false},
    };

    static List<Map<String, Object>> prices() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] offer : OFFERS) {
            Map<String, Object> price = new LinkedHashMap<>();
            price.put("id", offer[0]);
            price.put("name", offer[1]);
            price.put("days", offer[2]);
            price.put("price", offer[3]);
            price.put("original_price", offer[4]);
            price.put("is_promotion", offer[5]);
            list.add(price);
        }
        return list;
    }

    StubServer.Reply order(StubServer server, StubServer.Account account, int priceId) {
        for (Object[] offer : OFFERS) {
            if ((Integer) offer[0] == priceId) {
                String orderId = "vip" + (orders.size() + 1) + "-" + account.id;
                orders.put(orderId, new Object[]{account, offer[2], false});
                return StubServer.ok("app_id=stub&out_trade_no=" + orderId + "&total_amount=" + ((Integer) offer[3] / 100.0)
                        + "&subject=" + offer[1] + "&notify_url=" + server.url() + "/alipay/notify");
            }
        }
        return StubServer.fail(1111, "no such offer");
    }

    /**
     * Alipay's notice that an order is paid: the buyer's VIP time grows by the offer's days, once.
     */
    String notifyPaid(Map<String, String> form) {
        Object[] order = orders.get(form.get("out_trade_no"));
        if (order == null || !"TRADE_SUCCESS".equals(form.get("trade_status"))) {
            return "fail";
        }
        if (!(Boolean) order[2]) {
            order[2] = true;
            StubServer.Account account = (StubServer.Account) order[0];
            long now = System.currentTimeMillis();
            account.vipEnd = Math.max(account.vipEnd, now) + (Integer) order[1] * Points.DAY_MS;
        }
        return "success";
    }
}
