package com.lordavia.stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's points rules: rewards with daily limits, the history, the remove-ads
 * offers and sound-pack unlocks. Part of the STAND-IN server (see StubServer).
 */
class Points {
    static final int SIGN_IN = 0, RECORD = 1, WATCH_AD = 2, REMOVE_ADS = 3, UNLOCK = 4, SHARE = 5, REGISTER = 6;
    static final int SIGN_IN_POINTS = 10, RECORD_POINTS = 20, AD_POINTS = 30, SHARE_POINTS = 50, REGISTER_POINTS = 100;
    static final int SIGN_IN_LIMIT = 1, RECORD_LIMIT = 3, AD_LIMIT = 5, SHARE_LIMIT = 1;
    static final int[][] OFFERS = {{1, 1, 100}, {2, 7, 500}, {3, 30, 1500}};
    static final long DAY_MS = 24 * 60 * 60 * 1000L;

    static StubServer.Reply reward(StubServer server, StubServer.Account account, int type) {
        int points, limit;
        String explain;
        switch (type) {
            case SIGN_IN: points = SIGN_IN_POINTS; limit = SIGN_IN_LIMIT; explain = "sign in"; break;
            case RECORD: points = RECORD_POINTS; limit = RECORD_LIMIT; explain = "recording"; break;
            case WATCH_AD: points = AD_POINTS; limit = AD_LIMIT; explain = "watched an ad"; break;
            case SHARE: points = SHARE_POINTS; limit = SHARE_LIMIT; explain = "shared the app"; break;
            default: return StubServer.fail(1111, "no reward of type " + type);
        }
        if (today(account, type) >= limit) {
            return new StubServer.Reply(1113, "today's limit is reached", conversion(account));
        }
        account.todayCounts.put(String.valueOf(type), today(account, type) + 1);
        grant(server, account, type, points, explain);
        return StubServer.ok(conversion(account));
    }

    static int today(StubServer.Account account, int type) {
        String day = String.format("%tF", new Date());
        if (!day.equals(account.countsDay)) {
            account.countsDay = day;
            account.todayCounts.clear();
        }
        Integer count = account.todayCounts.get(String.valueOf(type));
        return count == null ? 0 : count;
    }

    static void grant(StubServer server, StubServer.Account account, int type, int num, String explain) {
        account.points += num;
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", server.nextRecordId++);
        record.put("e_user_id", account.id);
        record.put("i_type", type);
        record.put("explain", explain);
        record.put("num", num);
        record.put("symbol", num < 0 ? "-" : "+");
        record.put("created_at", new Date());
        record.put("updated_at", new Date());
        account.records.add(0, record);
    }

    static Map<String, Object> conversion(StubServer.Account account) {
        Map<String, Object> rules = new LinkedHashMap<>();
        rules.put("id", 1);
        rules.put("conversion_name", "tencent");
        rules.put("sign_in_num", SIGN_IN_LIMIT);
        rules.put("transcribe_num", RECORD_LIMIT);
        rules.put("advertis_num", AD_LIMIT);
        rules.put("sign_in_integral", SIGN_IN_POINTS);
        rules.put("transcribe_integral", RECORD_POINTS);
        rules.put("regist_integral", REGISTER_POINTS);
        rules.put("advertis_integral", AD_POINTS);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(account.id));
        user.put("user_sign_num", today(account, SIGN_IN));
        user.put("transcribe_num", today(account, RECORD));
        user.put("advertis_num", today(account, WATCH_AD));
        user.put("share_app_num", SHARE_POINTS);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("num", account.points);
        result.put("conversion", rules);
        result.put("user_conversion", user);
        return result;
    }

    static List<Map<String, Object>> records(StubServer.Account account, int page, int num) {
        int from = Math.max(0, (page - 1) * num);
        int to = Math.min(account.records.size(), from + Math.max(0, num));
        return from >= to ? new ArrayList<>() : new ArrayList<>(account.records.subList(from, to));
    }

    static Map<String, Object> offers(StubServer.Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int[] offer : OFFERS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", offer[0]);
            item.put("vip_days", offer[1]);
            item.put("integral", offer[2]);
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("num", account.points);
        result.put("vip_list", list);
        return result;
    }

    static StubServer.Reply convert(StubServer server, StubServer.Account account, int offerId) {
        for (int[] offer : OFFERS) {
            if (offer[0] == offerId) {
                if (account.points < offer[2]) {
                    return StubServer.fail(1112, "not enough points");
                }
                long now = System.currentTimeMillis();
                if (account.vipEnd < now) {
                    account.vipStart = now;
                    account.vipEnd = now;
                    account.vipDays = 0;
                }
                account.vipEnd += offer[1] * DAY_MS;
                account.vipDays += offer[1];
                grant(server, account, REMOVE_ADS, -offer[2], "no ads for " + offer[1] + " days");
                return StubServer.ok(serverInfo(account));
            }
        }
        return StubServer.fail(1111, "no such offer");
    }

    static Map<String, Object> serverInfo(StubServer.Account account) {
        if (account.vipEnd == 0) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", account.id);
        info.put("e_user_id", account.id);
        info.put("start_at", new Date(account.vipStart));
        info.put("end_at", new Date(account.vipEnd));
        info.put("created_at", new Date(account.vipStart));
        info.put("updated_at", new Date());
        info.put("server_open_days", account.vipDays);
        return info;
    }

    static StubServer.Reply unlock(StubServer server, StubServer.Account account, Map<String, Object> pack) {
        if (pack == null) {
            return StubServer.fail(1111, "no such sound pack");
        }
        int id = (Integer) pack.get("id");
        int cost = (Integer) pack.get("want_integral");
        if (cost == 0 || account.unlockedPacks.contains(id)) {
            return StubServer.ok("unlocked");
        }
        if (account.points < cost) {
            return StubServer.fail(1112, "not enough points");
        }
        account.unlockedPacks.add(id);
        grant(server, account, UNLOCK, -cost, "unlocked " + pack.get("music_name"));
        return StubServer.ok("unlocked");
    }
}
