package com.lordavia.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's VIP offers. Part of the STAND-IN server (see StubServer).
 */
class Vip {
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
}
