package com.lordavia.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's feedback tickets with their threads, and the frequently asked questions.
 * Part of the STAND-IN server (see StubServer).
 */
class Feedback {
    static final String[][] QUESTIONS = {
            {"How do I record a beat?", "Tap Rec on the pad screen, play, then tap Rec again and save."},
            {"Where are my recordings?", "Open Recordings on the pad screen."},
            {"How do I remove the ads?", "Trade points for ad-free days on the Points screen, or become VIP."},
    };
    static final int PAGE_SIZE = 20;

    final Map<Integer, Map<String, Object>> tickets = new LinkedHashMap<>();

    StubServer.Reply create(StubServer.Account account, String content) {
        if (content == null || content.trim().isEmpty()) {
            return StubServer.fail(1111, "empty feedback");
        }
        Map<String, Object> ticket = new LinkedHashMap<>();
        int id = tickets.size() + 1;
        ticket.put("id", id);
        ticket.put("status", 0);
        ticket.put("content", content);
        ticket.put("created_at", StubServer.iso(System.currentTimeMillis()));
        ticket.put("owner", account.id);
        List<Map<String, Object>> records = new ArrayList<>();
        records.add(record(content, new ArrayList<>()));
        ticket.put("records", records);
        tickets.put(id, ticket);
        return StubServer.ok(bean(ticket));
    }

    StubServer.Reply detail(StubServer.Account account, int id) {
        Map<String, Object> ticket = tickets.get(id);
        if (ticket == null || !ticket.get("owner").equals(account.id)) {
            return StubServer.fail(1111, "no such ticket");
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", id);
        detail.put("status", ticket.get("status"));
        detail.put("records", ticket.get("records"));
        return StubServer.ok(detail);
    }

    @SuppressWarnings("unchecked")
    StubServer.Reply add(StubServer.Account account, int id, String content, String images) {
        Map<String, Object> ticket = tickets.get(id);
        if (ticket == null || !ticket.get("owner").equals(account.id) || (Integer) ticket.get("status") == 2) {
            return StubServer.fail(1111, "no open ticket " + id);
        }
        List<String> names = images == null || images.isEmpty() ? new ArrayList<>() : Arrays.asList(images.split(","));
        ((List<Map<String, Object>>) ticket.get("records")).add(record(content, names));
        return detail(account, id);
    }

    StubServer.Reply finish(StubServer.Account account, int id) {
        Map<String, Object> ticket = tickets.get(id);
        if (ticket == null || !ticket.get("owner").equals(account.id)) {
            return StubServer.fail(1111, "no such ticket");
        }
        ticket.put("status", 2);
        return StubServer.ok("closed");
    }

    static List<Map<String, Object>> questions(int page) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < QUESTIONS.length && i < (page + 1) * PAGE_SIZE; i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("question", QUESTIONS[i][0]);
            item.put("answer", QUESTIONS[i][1]);
            list.add(item);
        }
        return list;
    }

    private static Map<String, Object> bean(Map<String, Object> ticket) {
        Map<String, Object> bean = new LinkedHashMap<>();
        for (String key : new String[]{"id", "status", "content", "created_at"}) {
            bean.put(key, ticket.get(key));
        }
        return bean;
    }

    private static Map<String, Object> record(String content, List<String> images) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("content", content);
        record.put("images", images);
        record.put("from_support", false);
        record.put("created_at", StubServer.iso(System.currentTimeMillis()));
        return record;
    }
}
