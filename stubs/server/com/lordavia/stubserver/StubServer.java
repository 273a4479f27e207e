/*
 * Runs an HTTP server on the loopback address and answers the app's requests from maps held in
 * memory. The handler dispatches by path: object-store and media paths go to ObjectStore, music
 * files to Music, the payment notice to Vip, and all other paths are read as form fields and
 * passed to route, which answers with a JSON Reply whose code is 0 on success. A client must first
 * get an app token from get_auth_token and send it in the Authorization header; endpoints tied to
 * a user also need the User-token header that register or a login returns. Calls to route and to
 * the payment notice hold the server's lock while they run. A RuntimeException becomes a 500 reply
 * with the exception as plain text.
 */
package com.lordavia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's server (BuildConfig.SERVER_URL), which cannot be had here. It runs on
 * loopback and does the server's work with its state kept in memory while it runs: app and user
 * tokens, phone and e-mail accounts, verification codes (printed on the console, as no SMS or mail
 * goes out), profiles, points and their history, remove-ads offers, sound packs and examples, the
 * object store the BOS client talks to and the new clients' endpoints. Every reply is computed
 * from the request and the stored state.
 *
 * Start: java ... com.lordavia.stubserver.StubServer [port]
 */
public class StubServer {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "";
    static final String BUCKET = "rhythmicprogrammer-app";
    static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();
    final SecureRandom random = new SecureRandom();
    final Map<String, Long> appTokens = new HashMap<>();
    final Map<String, Account> userTokens = new HashMap<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Captcha> captchas = new HashMap<>();
    final Map<String, Long> bosSessions = new HashMap<>();
    final Catalog catalog = new Catalog();
    final ObjectStore store = new ObjectStore();
    final Music music = new Music();
    final Vip vip = new Vip();
    final Feedback feedback = new Feedback();
    int nextAccountId = 1;
    int nextRecordId = 1;
    private HttpServer http;

    static class Account {
        int id;
        String phone;
        String email;
        String passwordHash;
        String image = "";
        String name;
        int sex;
        String birthday;
        String activate = "";
        int loginWay;
        String otherAccount;
        Date created = new Date();
        Date updated = new Date();
        int points;
        boolean registerRewarded;
        long vipStart;
        long vipEnd;
        int vipDays;
        final List<Integer> unlockedPacks = new ArrayList<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        final Map<String, Integer> todayCounts = new HashMap<>();
        String countsDay = "";
    }

    static class Captcha {
        String target;
        String code;
        int type;
        long expires;
    }

    static class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static Reply ok(Object data) {
        return new Reply(0, "", data);
    }

    static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer().start(port);
        System.out.println("stub server on " + server.url());
    }

    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/v1/" + BUCKET + "/")) {
                store.handle(this, exchange, path.substring(("/v1/" + BUCKET + "/").length()), body);
            } else if (path.startsWith("/media/")) {
                store.serve(exchange, path.substring("/media/".length()));
            } else if (path.startsWith("/music/")) {
                music.serve(exchange, path.substring("/music/".length()));
            } else if (path.equals("/alipay/notify")) {
                String answer;
                synchronized (this) {
                    answer = vip.notifyPaid(parseForm(body));
                }
                send(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
            } else {
                Reply reply;
                synchronized (this) {
                    reply = route(path, parseForm(body), exchange.getRequestHeaders().getFirst("Authorization"),
                            exchange.getRequestHeaders().getFirst("User-token"));
                }
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    Reply route(String path, Map<String, String> form, String appToken, String userToken) {
        if (path.equals("/api/v1/token/get_auth_token")) {
            return authToken(form);
        }
        Long expires = appToken == null ? null : appTokens.get(appToken);
        if (expires == null || expires < System.currentTimeMillis()) {
            return fail(2222, "invalid app token");
        }
        switch (path) {
            case "/api/v1/token/update_user_token":
                return refreshUserToken(form.get("old_user_token"));
            case "/api/v1/user/get_cpatcha":
                return captcha(form.get("phone"), intOf(form.get("type"), 0));
            case "/api/v1/user/register":
                return register(form, "phone");
            case "/api/v1/user/email_register":
                return register(form, "email");
            case "/api/v1/user/login":
                return login(findBy("phone", form.get("phone")), form.get("password"), 1111);
            case "/api/v1/user/email_login":
                return login(findBy("email", form.get("email")), form.get("password"), 1010);
            case "/api/v1/user/other_login":
                return otherLogin(form);
            case "/api/v1/user/zfb_login":
                return fail(4444, "Alipay sign-in is not available");
            case "/api/v1/user/forget_password_email":
                return forgetPassword(form.get("email"));
            case "/api/v2/music_package/list_music_package":
                return ok(catalog.packages(intOf(form.get("page"), 1), intOf(form.get("num"), 20), accountOf(userToken)));
            case "/api/v2/example/list_example":
                return ok(catalog.examples(intOf(form.get("page"), 1)));
            case "/api/v1/baidu_api/bos_write":
            case "/api/v1/baidu_api/bos_read":
                return bosToken();
            case "/api/v3/score/rules":
                return ok(Scores.rules());
            case "/api/v3/music/styles":
                return ok(Music.styles());
            case "/api/v3/music/list":
                return ok(music.page(url(), form.get("style"), intOf(form.get("page"), 0)));
            case "/api/v3/music/search":
                return ok(music.search(url(), form.get("keyword")));
            case "/api/v3/vip/prices":
                return ok(Vip.prices());
            case "/api/v3/question/list":
                return ok(Feedback.questions(intOf(form.get("page"), 0)));
        }
        Account account = accountOf(userToken);
        if (account == null) {
            return fail(55555, "invalid user token");
        }
        return userRoute(path, form, account);
    }

    private Reply userRoute(String path, Map<String, String> form, Account account) {
        switch (path) {
            case "/api/v1/user/get_user_info":
                return ok(user(account));
            case "/api/v1/user/update_user_info":
                return updateUser(account, form);
            case "/api/v1/user/set_email":
            case "/api/v1/user/send_validation_email":
                return setEmail(account, form.get("email"));
            case "/api/v2/e_user/write_off":
                accounts.remove(account.id);
                userTokens.values().removeIf(a -> a == account);
                return ok("ok");
            case "/api/v1/integral/first_login":
                return firstLogin(account);
            case "/api/v1/integral/update_integral":
                return Points.reward(this, account, intOf(form.get("i_type"), -1));
            case "/api/v2/integral/get_integral":
                return ok(Points.conversion(account));
            case "/api/v1/integral/get_users_record":
                return ok(Points.records(account, intOf(form.get("page"), 1), intOf(form.get("num"), 20)));
            case "/api/v1/remove_ad_servers/get_list":
                return ok(Points.offers(account));
            case "/api/v1/remove_ad_servers/conversion":
                return Points.convert(this, account, intOf(form.get("integral_vip_id"), -1));
            case "/api/v1/remove_ad_servers/current_user":
                return ok(Points.serverInfo(account));
            case "/api/v1/user_sound_package/user_list":
                return ok(catalog.userSounds(account));
            case "/api/v1/user_sound_package/unlock":
                return Points.unlock(this, account, catalog.pack(intOf(form.get("sound_package_id"), -1)));
            case "/api/v3/score/all":
                return ok(Scores.all(account));
            case "/api/v3/score/claim":
                return Scores.claim(this, account, form.get("rule_id"));
            case "/api/v3/user/info":
                return ok(Scores.user2(this, account));
            case "/api/v3/vip/order":
                return vip.order(this, account, intOf(form.get("price_id"), 0));
            case "/api/v3/repair/create":
                return feedback.create(account, form.get("content"));
            case "/api/v3/repair/detail":
                return feedback.detail(account, intOf(form.get("id"), 0));
            case "/api/v3/repair/add":
                return feedback.add(account, intOf(form.get("id"), 0), form.get("content"), form.get("images"));
            case "/api/v3/repair/finish":
                return feedback.finish(account, intOf(form.get("id"), 0));
        }
        return fail(404, "no such endpoint: " + path);
    }

    private Reply authToken(Map<String, String> form) {
        if (!APP_KEY.equals(form.get("app_key")) || !APP_SECRET.equals(nullToEmpty(form.get("secret_key")))) {
            return fail(1111, "unknown app key");
        }
        String token = UUID.randomUUID().toString();
        appTokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return ok(token);
    }

    private Reply refreshUserToken(String oldToken) {
        Account account = oldToken == null ? null : userTokens.remove(oldToken);
        if (account == null || !accounts.containsKey(account.id)) {
            return ok("");
        }
        return ok(newUserToken(account));
    }

    String newUserToken(Account account) {
        String token = UUID.randomUUID().toString();
        userTokens.put(token, account);
        return token;
    }

    Account accountOf(String userToken) {
        Account account = userToken == null ? null : userTokens.get(userToken);
        return account != null && accounts.containsKey(account.id) ? account : null;
    }

    private Account findBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (value.equalsIgnoreCase("phone".equals(field) ? account.phone : account.email)) {
                return account;
            }
        }
        return null;
    }

    private Reply captcha(String target, int type) {
        if (target == null || target.isEmpty()) {
            return fail(1111, "no phone or e-mail given");
        }
        if (type == 0 && findBy(target.contains("@") ? "email" : "phone", target) != null) {
            return fail(1010, "already registered");
        }
        Captcha captcha = new Captcha();
        captcha.target = target;
        captcha.type = type;
        captcha.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        captcha.expires = System.currentTimeMillis() + 10 * 60 * 1000L;
        String codeToken = UUID.randomUUID().toString();
        captchas.put(codeToken, captcha);
        System.out.println("[stub server] verification code for " + target + ": " + captcha.code);
        return ok(codeToken);
    }

    /**
     * The last code sent to a phone or e-mail, as its owner would read it; for tests.
     */
    public synchronized String lastCode(String target) {
        String code = null;
        for (Captcha captcha : captchas.values()) {
            if (captcha.target.equalsIgnoreCase(target)) {
                code = captcha.code;
            }
        }
        return code;
    }

    private Reply register(Map<String, String> form, String field) {
        String target = form.get(field);
        String password = form.get("password");
        Captcha captcha = captchas.get(nullToEmpty(form.get("code_token")));
        if (target == null || target.isEmpty() || password == null || password.length() < 6) {
            return fail(1111, "a " + field + " and a password of six or more characters are needed");
        }
        if (findBy(field, target) != null) {
            return fail(1010, "already registered");
        }
        if (captcha == null || !captcha.target.equalsIgnoreCase(target)) {
            return fail(1111, "wrong verification code");
        }
        if (captcha.expires < System.currentTimeMillis()) {
            return fail(1000, "verification code expired");
        }
        if (!captcha.code.equals(form.get("code"))) {
            return fail(1111, "wrong verification code");
        }
        captchas.values().remove(captcha);
        Account account = newAccount(target);
        if ("phone".equals(field)) {
            account.phone = target;
        } else {
            account.email = target;
            account.activate = "true";
        }
        account.passwordHash = hash(password);
        return ok(loginResult(account, true));
    }

    Account newAccount(String name) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = name;
        accounts.put(account.id, account);
        return account;
    }

    /**
     * An unknown account is refused with unknownCode, a wrong password with 1111.
     */
    private Reply login(Account account, String password, int unknownCode) {
        if (account == null || account.passwordHash == null) {
            return fail(unknownCode, "no such account");
        }
        if (!account.passwordHash.equals(hash(nullToEmpty(password)))) {
            return fail(1111, "wrong account or password");
        }
        return ok(loginResult(account, false));
    }

    private Reply otherLogin(Map<String, String> form) {
        String other = form.get("other_account");
        int way = intOf(form.get("login_way"), -1);
        if (other == null || other.isEmpty() || (way != 0 && way != 1)) {
            return fail(1111, "unknown third-party account");
        }
        for (Account account : accounts.values()) {
            if (other.equals(account.otherAccount) && account.loginWay == way) {
                return ok(loginResult(account, false));
            }
        }
        Account account = newAccount(nullToEmpty(form.get("user_name")));
        account.otherAccount = other;
        account.loginWay = way;
        account.image = nullToEmpty(form.get("user_img"));
        account.sex = intOf(form.get("user_sex"), 0);
        return ok(loginResult(account, true));
    }

    private Reply forgetPassword(String email) {
        Account account = findBy("email", email);
        if (account == null) {
            return fail(1111, "no account with this e-mail");
        }
        String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        account.passwordHash = hash(password);
        System.out.println("[stub server] new password mailed to " + email + ": " + password);
        return ok("sent");
    }

    private Map<String, Object> loginResult(Account account, boolean firstLogin) {
        Map<String, Object> user = user(account);
        user.put("user_token", newUserToken(account));
        user.put("first_login", firstLogin);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("user", user);
        result.put("server_info", Points.serverInfo(account));
        result.put("first_login", firstLogin);
        return result;
    }

    Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", account.id);
        user.put("account", account.phone != null ? account.phone : account.email != null ? account.email : account.otherAccount);
        user.put("e_image", account.image);
        user.put("e_name", account.name);
        user.put("e_sex", account.sex);
        user.put("e_birthday", account.birthday);
        user.put("created_at", account.created);
        user.put("updated_at", account.updated);
        user.put("login_way", account.loginWay);
        user.put("email", account.email);
        user.put("activate", account.activate);
        user.put("e_integral", account.points);
        return user;
    }

    private Reply updateUser(Account account, Map<String, String> form) {
        String email = form.get("e_email");
        if (email != null && !email.isEmpty()) {
            Account other = findBy("email", email);
            if (other != null && other != account) {
                return fail(1010, "e-mail already used");
            }
            if (!email.equalsIgnoreCase(account.email)) {
                account.email = email;
                account.activate = "token";
            }
        }
        if (form.get("e_image") != null) {
            account.image = form.get("e_image");
        }
        if (form.get("e_name") != null) {
            if (form.get("e_name").trim().isEmpty()) {
                return fail(1111, "the name is empty");
            }
            account.name = form.get("e_name");
        }
        if (form.get("e_sex") != null) {
            account.sex = intOf(form.get("e_sex"), account.sex);
        }
        if (form.get("e_birthday") != null) {
            account.birthday = form.get("e_birthday");
        }
        account.updated = new Date();
        return ok(user(account));
    }

    private Reply setEmail(Account account, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(1111, "not an e-mail address");
        }
        Account other = findBy("email", email);
        if (other != null && other != account) {
            return fail(1010, "e-mail already used");
        }
        account.email = email;
        account.activate = "token";
        System.out.println("[stub server] validation mail sent to " + email + " for account " + account.id);
        return ok("sent");
    }

    private Reply firstLogin(Account account) {
        if (account.registerRewarded) {
            return fail(1111, "the first-login reward was given already");
        }
        account.registerRewarded = true;
        Points.grant(this, account, 6, Points.REGISTER_POINTS, "first login");
        return ok(String.valueOf(Points.REGISTER_POINTS));
    }

    private Reply bosToken() {
        Map<String, Object> token = new LinkedHashMap<>();
        String accessKey = "ak-" + UUID.randomUUID();
        String session = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        bosSessions.put(accessKey + "/" + session, now + TOKEN_LIFETIME_MS);
        token.put("userId", "stub");
        token.put("accessKeyId", accessKey);
        token.put("secretAccessKey", UUID.randomUUID().toString());
        token.put("sessionToken", session);
        token.put("createTime", iso(now));
        token.put("expiration", iso(now + TOKEN_LIFETIME_MS));
        return ok(token);
    }

    static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("beatlooper:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int intOf(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
