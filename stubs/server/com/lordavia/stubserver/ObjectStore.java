package com.lordavia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in object store the app's BOS client talks to (GET, PUT, HEAD and DELETE of
 * /v1/{bucket}/{key}, with the session token the server handed out), also served read-only at
 * /media/{key} for images. It starts with the files under stubs/server/data. Part of the STAND-IN
 * server (see StubServer).
 */
class ObjectStore {
    final Map<String, byte[]> objects = new HashMap<>();

    ObjectStore() {
        File data = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        load(data, "");
    }

    private void load(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                load(file, prefix + file.getName() + "/");
            } else {
                try {
                    objects.put(prefix + file.getName(), Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    synchronized void put(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    synchronized byte[] get(String key) {
        return objects.get(key);
    }

    void handle(StubServer server, HttpExchange exchange, String key, byte[] body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String session = exchange.getRequestHeaders().getFirst("x-bce-security-token");
        // Only the access key (the second slash-separated field of the Authorization header) and
        // the session token are looked up, as the pair bosToken stored with its expiry. Unlike
        // BOS, which also verifies the request signature in that header against the secret key,
        // this stub never checks the signature, so any request carrying a live pair is accepted.
        String[] parts = auth == null ? new String[0] : auth.split("/");
        Long expires;
        synchronized (server) {
            expires = parts.length > 1 && session != null ? server.bosSessions.get(parts[1] + "/" + session) : null;
        }
        if (expires == null || expires < System.currentTimeMillis()) {
            error(exchange, 403, "InvalidSessionToken", "the session token is not valid");
            return;
        }
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            put(key, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            StubServer.send(exchange, 200, "application/json", new byte[0]);
        } else if ("DELETE".equals(method)) {
            synchronized (this) {
                objects.remove(key);
            }
            StubServer.send(exchange, 204, "application/json", new byte[0]);
        } else {
            serve(exchange, key);
        }
    }

    void serve(HttpExchange exchange, String key) throws IOException {
        byte[] bytes = get(key);
        if (bytes == null) {
            error(exchange, 404, "NoSuchKey", "no object " + key);
            return;
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        StubServer.send(exchange, 200, "application/octet-stream", bytes);
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String json = "{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"requestId\":\"stub\"}";
        StubServer.send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
