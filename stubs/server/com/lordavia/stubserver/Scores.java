package com.lordavia.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The new clients' view of points (score rules, the score summary, claims) and of the user,
 * over the same balance and daily counts as Points. Part of the STAND-IN server (see StubServer).
 */
class Scores {
    static final Object[][] RULES = {
            {"RULE_SIGN_IN", Points.SIGN_IN_POINTS, Points.SIGN_IN, Points.SIGN_IN_LIMIT},
            {"RULE_SHARING", Points.RECORD_POINTS, Points.RECORD, Points.RECORD_LIMIT},
            {"RULE_INCENTIVE_AD", Points.AD_POINTS, Points.WATCH_AD, Points.AD_LIMIT},
            {"RULE_SHARE_APP", Points.SHARE_POINTS, Points.SHARE, Points.SHARE_LIMIT},
            {"RULE_REGISTER", Points.REGISTER_POINTS, Points.REGISTER, 1},
    };

    static List<Map<String, Object>> rules() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] rule : RULES) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("rule_id", rule[0]);
            item.put("rule_score", rule[1]);
            list.add(item);
        }
        return list;
    }

    static StubServer.Reply claim(StubServer server, StubServer.Account account, String ruleId) {
        for (Object[] rule : RULES) {
            if (rule[0].equals(ruleId)) {
                int type = (Integer) rule[2];
                if (type == Points.REGISTER) {
                    if (account.registerRewarded) {
                        return StubServer.fail(1113, "already claimed");
                    }
                    account.registerRewarded = true;
                    Points.grant(server, account, type, (Integer) rule[1], "register");
                    return StubServer.ok(String.valueOf(rule[1]));
                }
                StubServer.Reply reply = Points.reward(server, account, type);
                return reply.code == 0 ? StubServer.ok(String.valueOf(rule[1])) : StubServer.fail(reply.code, reply.msg);
            }
        }
        return StubServer.fail(1111, "no rule " + ruleId);
    }

    private static Map<String, Object> task(StubServer.Account account, int type, int limit) {
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("used", Points.today(account, type));
        task.put("num", limit);
        return task;
    }

    static Map<String, Object> all(StubServer.Account account) {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("score", account.points);
        all.put("sign_in", task(account, Points.SIGN_IN, Points.SIGN_IN_LIMIT));
        all.put("sharing", task(account, Points.RECORD, Points.RECORD_LIMIT));
        all.put("incentive_ad", task(account, Points.WATCH_AD, Points.AD_LIMIT));
        Map<String, Object> noAd = new LinkedHashMap<>();
        noAd.put("no_ad", account.vipEnd > System.currentTimeMillis());
        noAd.put("expires_in", account.vipEnd == 0 ? null : StubServer.iso(account.vipEnd).replace('T', ' ').replace("Z", ""));
        all.put("no_ad", noAd);
        return all;
    }

    static Map<String, Object> user2(StubServer server, StubServer.Account account) {
        Map<String, Object> user = server.user(account);
        user.put("id", String.valueOf(account.id));
        boolean vip = account.vipEnd > System.currentTimeMillis();
        user.put("vip", vip);
        user.put("valid_days", vip ? (int) ((account.vipEnd - System.currentTimeMillis() + Points.DAY_MS - 1) / Points.DAY_MS) : 0);
        user.put("expired_at", account.vipEnd == 0 ? null : StubServer.iso(account.vipEnd));
        user.put("subscribe_status", vip ? 1 : 0);
        user.put("first_login", !account.registerRewarded);
        user.put("other_data", all(account));
        return user;
    }
}
