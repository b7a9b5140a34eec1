// Stand-in for the SDK's servers: the auth server (sdk/as_login.php, sdk/as_guest.php), the member server
// (app/reg_user.php, app/reg_cell.php, app/pwd_reset.php, app/pwd_change.php, api/captcha.php), the billing
// server (control/*_order_receive.php, control/balance_x.php, control/deposit_x.php and the Shengft order page
// control/mobile_order_receive.php) and the DataHub event endpoint (api/event.php). One JDK HttpServer on
// 127.0.0.1 plays them all for every host name: clients reach it through the JVM's http.proxyHost/http.proxyPort,
// and it routes by the script name of the path plus the `method` parameter (query first, then body). It always
// answers HTTP 200 and keeps accounts, tickets, tokens, guests, WeChat users, SMS and picture codes, coin
// balances, orders and DataHub events in memory. Requests of ApiHttpRequest (form fields ver/time/msg/sign) are
// decrypted and checked with the project's AES and the same placeholder keys, and answered as {"msg": AES(query)}.
package com.solrelor.msdk.stubs.server;

import com.solrelor.datahub.utility.MD5Formatter;
import com.solrelor.msdk.framework.utility.AES;
import com.solrelor.msdk.framework.utility.SHA1;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StubServer {
    // The same placeholders ApiHttpRequest holds.
    private static final String AES_KEY = "<AES_KEY>";
    private static final String SIGN_KEY = "<SIGN_KEY>";
    // 3x5 dot patterns of the digits 0-9, drawn on the picture code.
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private static class Account {
        String uid, upw, phone;
        int adult;
    }

    private static class Guest {
        String id, bindUid;
    }

    private static class WxUser {
        String uid, nickName, xToken;
    }

    private static class SmsToken {
        String phone, uid, code;
        boolean checked;
    }

    private HttpServer server;
    private final Random random = new Random();
    private int seq = 10000;
    private final Map<String, Account> accounts = new HashMap<>();       // uid -> account
    private final Set<String> tickets = new HashSet<>();                 // login tickets not yet used
    private final Map<String, String> tokens = new HashMap<>();          // access token -> uid
    private final Map<String, Guest> guests = new HashMap<>();           // gtoken -> guest
    private final Map<String, WxUser> wxCodes = new HashMap<>();         // unused WeChat auth code -> user
    private final Map<String, WxUser> wxUsers = new HashMap<>();         // uid -> WeChat user
    private final Map<String, String> smsCodes = new HashMap<>();        // phone -> last SMS code sent
    private final Map<String, SmsToken> smsTokens = new HashMap<>();     // captcha token -> SMS code
    private final Map<String, String> pictureCodes = new HashMap<>();    // captcha.php cookie ticket -> code
    private String lastPictureCode;                                      // the code of the last picture served
    private final Map<String, Integer> balances = new HashMap<>();       // u_id -> coins
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> appConfig = new LinkedHashMap<>();

    public StubServer() {
        setAppConfig(true, true, true);
    }

    /** Starts on 127.0.0.1 at a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, "text/plain", new byte[0], null);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------------------------------------- test state

    public synchronized void addAccount(String uid, String password, String phone, boolean adult) {
        Account a = new Account();
        a.uid = uid;
        a.upw = SHA1.SHA1Digest(password);
        a.phone = phone == null ? "" : phone;
        a.adult = adult ? 1 : 0;
        accounts.put(uid, a);
    }

    /** True when the account (by user id or bound phone) exists and has this password. */
    public synchronized boolean checkPassword(String uid, String password) {
        Account a = find(uid);
        return a != null && a.upw.equalsIgnoreCase(SHA1.SHA1Digest(password));
    }

    /** The user id bound to the guest of this gtoken, "" while unbound, null when no such guest. */
    public synchronized String guestBinding(String gtoken) {
        Guest g = guests.get(gtoken);
        return g == null ? null : (g.bindUid == null ? "" : g.bindUid);
    }

    /** A WeChat auth code that wx_login accepts once for this user (created on its first login). */
    public synchronized void addWXCode(String code, String uid, String nickName) {
        WxUser u = wxUsers.get(uid);
        if (u == null) {
            u = new WxUser();
            u.uid = uid;
            u.nickName = nickName;
            wxUsers.put(uid, u);
        }
        wxCodes.put(code, u);
    }

    /** The user id an access token was issued to, or null. */
    public synchronized String tokenUser(String token) {
        return tokens.get(token);
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The code drawn on the last picture that captcha.php served, or null. */
    public synchronized String lastPictureCode() {
        return lastPictureCode;
    }

    public synchronized void setBalance(String uid, int coins) {
        balances.put(uid, coins);
    }

    public synchronized int getBalance(String uid) {
        return balances.containsKey(uid) ? balances.get(uid) : 0;
    }

    /** The last order placed (t_id, profile_id, u_id, cash, pay, and the pay method's own fields), or null. */
    public synchronized Map<String, String> lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** The sync-config event's reply: "enable", "ADEnabled", "hasPlatformPay", as "true"/"false" texts, and no "WXAppID". */
    public synchronized void setAppConfig(boolean enable, boolean adEnabled, boolean hasPlatformPay) {
        appConfig.remove("WXAppID");
        appConfig.put("enable", String.valueOf(enable));
        appConfig.put("ADEnabled", String.valueOf(adEnabled));
        appConfig.put("hasPlatformPay", String.valueOf(hasPlatformPay));
    }

    /** Adds a WeChat app id to the sync-config event's reply, until the next setAppConfig. */
    public synchronized void setAppConfigWXAppID(String wxAppId) {
        appConfig.put("WXAppID", wxAppId);
    }

    /** Every DataHub event received, as the JSON bodies posted ("type" names the event class, "data" its data). */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    // ---------------------------------------------------------------------------------------------- routing

    private synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        String body = read(ex.getRequestBody());
        if (script.equals("event.php")) {
            onEvent(ex, body);
            return;
        }
        if (script.equals("captcha.php")) {
            onCaptcha(ex);
            return;
        }
        Map<String, String> p = parse(ex.getRequestURI().getQuery());
        boolean billing = path.contains("/control/");
        if (script.equals("mobile_order_receive.php")) {
            onShengftPage(ex, p);
            return;
        }
        Map<String, String> form = parse(body);
        boolean api = form.containsKey("sign");
        boolean signed = true;
        if (api) {
            String msg = URLDecoder.decode(form.get("msg"), "UTF-8");
            String sign = URLDecoder.decode(form.get("sign"), "UTF-8");
            AES aes = new AES(AES_KEY);
            signed = aes.decrypt(sign).equals(MD5Formatter.encrypt(form.get("ver") + form.get("time") + msg + SIGN_KEY));
            form = parse(aes.decrypt(msg));
        }
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!p.containsKey(e.getKey())) p.put(e.getKey(), e.getValue());
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String ticket = cookie == null ? null : cookie.replaceAll(".*ticket=([^;]*).*", "$1");
        Map<String, Object> reply;
        if (!signed) {
            reply = billing ? billFail("签名错误") : fail("签名错误");
        } else if (p.containsKey("yzm") && !p.get("yzm").equalsIgnoreCase(pictureCodes.get(ticket))) {
            reply = fail("图片验证码错误");
        } else {
            reply = route(script, p.get("method"), p, billing);
        }
        send(ex, "application/json", api ? wrap(reply) : new JSONObject(reply).toString().getBytes("UTF-8"), null);
    }

    private Map<String, Object> route(String script, String method, Map<String, String> p, boolean billing) {
        switch (script + (method == null ? "" : "?" + method)) {
            case "as_login.php?ticket": return ticket(p);
            case "as_login.php?login": return login(p);
            case "as_login.php?wx_login": return wxLogin(p);
            case "as_login.php?auto_login": return wxAutoLogin(p);
            case "as_guest.php?reg": return guestRegister(p);
            case "reg_user.php?checkuser": return checkUser(p);
            case "reg_user.php?register": return registerUser(p);
            case "reg_cell.php?getcode": return sendPhoneCode(p);
            case "reg_cell.php?verifycode": return verifyCode(p);
            case "reg_cell.php?register": return registerPhone(p);
            case "pwd_reset.php?checkbind": return checkBind(p);
            case "pwd_reset.php?getcode": return sendResetCode(p);
            case "pwd_reset.php?verifycode": return verifyCode(p);
            case "pwd_reset.php?reset": return resetPassword(p);
            case "pwd_change.php": return changePassword(p);
            case "alipay_mobile_order_receive.php": return alipayOrder(p);
            case "weixinpay_order_receive.php": return weixinOrder(p);
            case "tenpay_mobile_order_receive.php": return tenpayOrder(p);
            case "balance_x.php": return balance(p);
            case "deposit_x.php": return deposit(p);
            default: return billing ? billFail("未知接口") : fail("未知接口");
        }
    }

    // ---------------------------------------------------------------------------------------------- auth

    private Map<String, Object> ticket(Map<String, String> p) {
        if (empty(p.get("app_id"))) return fail("应用ID不能为空");
        String ticket = hex(16);
        tickets.add(ticket);
        return ok("ticket", ticket);
    }

    private Map<String, Object> login(Map<String, String> p) {
        if (!tickets.remove(p.get("ticket"))) return fail("登录票据无效");
        Account a = find(p.get("uid"));
        if (a == null) return fail("账号不存在");
        if (!a.upw.equalsIgnoreCase(p.get("upw"))) return fail("密码错误");
        return ok("token", newToken(a.uid), "mobile_bind", empty(a.phone) ? "0" : "1", "uid", a.uid, "adult", a.adult);
    }

    private Map<String, Object> wxLogin(Map<String, String> p) {
        WxUser u = wxCodes.remove(p.get("code"));
        if (u == null) return fail("微信授权失败");
        int newUser = u.xToken == null ? 0 : 1;   // 0 means a new user, as the client reads it
        u.xToken = hex(16);
        return ok("uid", u.uid, "new_user", newUser, "token", newToken(u.uid), "nickName", u.nickName, "x_token", u.xToken);
    }

    private Map<String, Object> wxAutoLogin(Map<String, String> p) {
        WxUser u = wxUsers.get(p.get("uid"));
        if (u == null || u.xToken == null || !u.xToken.equals(p.get("x_token"))) return fail("微信登录已失效，请重新授权");
        return ok("token", newToken(u.uid), "uid", u.uid, "nickName", u.nickName);
    }

    private Map<String, Object> guestRegister(Map<String, String> p) {
        String gtoken = p.get("gtoken");
        if (empty(gtoken)) return fail("设备标识不能为空");
        Guest g = guests.get(gtoken);
        if (g == null) {
            g = new Guest();
            g.id = String.valueOf(++seq);
            guests.put(gtoken, g);
        }
        return ok("guest_id", g.id, "token", newToken(g.id), "guest_pfid", "guest_" + g.id,
                "is_bind", g.bindUid == null ? 0 : 1, "bind_uid", g.bindUid == null ? "" : g.bindUid);
    }

    // ---------------------------------------------------------------------------------------------- member

    private Map<String, Object> checkUser(Map<String, String> p) {
        if (empty(p.get("uid"))) return fail("账号不能为空");
        if (find(p.get("uid")) != null) return fail("该账号已被注册");
        return ok();
    }

    private Map<String, Object> registerUser(Map<String, String> p) {
        String uid = p.get("uid");
        if (empty(uid) || empty(p.get("upw"))) return fail("账号或密码不能为空");
        if (find(uid) != null) return fail("该账号已被注册");
        return register(uid, p.get("upw"), "", p.get("guest_id"));
    }

    private Map<String, Object> sendPhoneCode(Map<String, String> p) {
        String cell = p.get("cell");
        if (empty(cell)) return fail("手机号不能为空");
        if (find(cell) != null) return fail("该手机号已被注册");
        return sendSms(cell, null);
    }

    private Map<String, Object> verifyCode(Map<String, String> p) {
        SmsToken t = smsTokens.get(p.get("token"));
        if (t == null || !t.code.equals(p.get("code"))) return fail("验证码错误");
        t.checked = true;
        return ok();
    }

    private Map<String, Object> registerPhone(Map<String, String> p) {
        String cell = p.get("cell");
        SmsToken t = smsTokens.get(p.get("token"));
        if (t == null || !t.checked || !t.phone.equals(cell)) return fail("请先验证手机验证码");
        if (find(cell) != null) return fail("该手机号已被注册");
        Map<String, Object> reply = register(cell, p.get("upw"), cell, p.get("guest_id"));
        if ("0".equals(String.valueOf(reply.get("ret")))) smsTokens.remove(p.get("token"));
        return reply;
    }

    private Map<String, Object> register(String uid, String upw, String phone, String guestId) {
        Guest g = null;
        if (!empty(guestId)) {
            for (Guest each : guests.values()) {
                if (each.id.equals(guestId)) g = each;
            }
            if (g == null) return fail("游客不存在");
            if (g.bindUid != null) return fail("该游客已绑定账号");
        }
        Account a = new Account();
        a.uid = uid;
        a.upw = upw;
        a.phone = phone;
        accounts.put(uid, a);
        Map<String, Object> reply = ok("token", newToken(uid), "uid", uid, "adult", a.adult);
        if (g != null) {
            g.bindUid = uid;
            reply.put("guest_id", g.id);
        }
        return reply;
    }

    private Map<String, Object> checkBind(Map<String, String> p) {
        Account a = find(p.get("uid"));
        if (a == null) return fail("账号不存在");
        return ok("cell", a.phone);
    }

    private Map<String, Object> sendResetCode(Map<String, String> p) {
        Account a = find(p.get("uid"));
        if (a == null) return fail("账号不存在");
        if (empty(a.phone)) return fail("该账号未绑定手机");
        return sendSms(a.phone, a.uid);
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        Account a = find(p.get("uid"));
        SmsToken t = smsTokens.get(p.get("token"));
        if (a == null || t == null || !t.checked || !a.uid.equals(t.uid)) return fail("请先验证手机验证码");
        if (empty(p.get("upw"))) return fail("密码不能为空");
        a.upw = p.get("upw");
        smsTokens.remove(p.get("token"));
        return ok();
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        Account a = find(p.get("uid"));
        if (a == null) return fail("账号不存在");
        if (!a.upw.equalsIgnoreCase(p.get("upw_old"))) return fail("原密码错误");
        if (empty(p.get("upw_new"))) return fail("新密码不能为空");
        a.upw = p.get("upw_new");
        return ok();
    }

    private Map<String, Object> sendSms(String phone, String uid) {
        SmsToken t = new SmsToken();
        t.phone = phone;
        t.uid = uid;
        t.code = String.valueOf(100000 + random.nextInt(900000));
        String token = hex(16);
        smsTokens.put(token, t);
        smsCodes.put(phone, t.code);
        return ok("token", token);
    }

    // ---------------------------------------------------------------------------------------------- billing

    private Map<String, String> newOrder(Map<String, String> p, String pay) {
        if (empty(p.get("u_id")) || !p.getOrDefault("cash", "").matches("[1-9][0-9]{0,8}")) return null;
        Map<String, String> o = new LinkedHashMap<>();
        o.put("t_id", String.valueOf(++seq));
        o.put("profile_id", hex(8));
        o.put("u_id", p.get("u_id"));
        o.put("cash", p.get("cash"));
        o.put("pay", pay);
        orders.add(o);
        return o;
    }

    private Map<String, Object> alipayOrder(Map<String, String> p) {
        Map<String, String> o = newOrder(p, "alipay");
        if (o == null) return billFail("订单参数错误");
        o.put("order_info", "out_trade_no=\"" + o.get("t_id") + "\"&subject=\"" + p.get("subject") + "\"&body=\""
                + p.get("body") + "\"&total_fee=\"" + o.get("cash") + "\"");
        return billOk("t_id", o.get("t_id"), "profile_id", o.get("profile_id"), "order_info", o.get("order_info"));
    }

    private Map<String, Object> weixinOrder(Map<String, String> p) {
        Map<String, String> o = newOrder(p, "weixin");
        if (o == null) return billFail("订单参数错误");
        o.put("appid", "wx" + hex(8));
        o.put("partnerid", "1900000109");
        o.put("prepayid", "wx" + hex(14));
        o.put("package", "Sign=WXPay");
        o.put("noncestr", hex(16));
        o.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.put("key", hex(16));
        Map<String, Object> reply = billOk();
        for (String k : new String[]{"appid", "partnerid", "prepayid", "package", "noncestr", "timeStamp", "key"}) {
            reply.put(k, o.get(k));
        }
        return reply;
    }

    private Map<String, Object> tenpayOrder(Map<String, String> p) {
        Map<String, String> o = newOrder(p, "tenpay");
        if (o == null) return billFail("订单参数错误");
        o.put("token_id", hex(16));
        return billOk("t_id", o.get("t_id"), "profile_id", o.get("profile_id"), "token_id", o.get("token_id"));
    }

    private Map<String, Object> balance(Map<String, String> p) {
        if (empty(p.get("u_id"))) return billOk("ret_code", 1, "ret_msg", b64("用户ID不能为空"));
        return billOk("balance", getBalance(p.get("u_id")));
    }

    private Map<String, Object> deposit(Map<String, String> p) {
        int coins = getBalance(p.get("u_id"));
        Map<String, String> o = newOrder(p, "platform");
        if (o == null) return billOk("ret_code", 1, "ret_mag", "订单参数错误", "balance", coins);
        int cost = Integer.parseInt(o.get("cash")) * 10;   // ten coins per unit of price, as PayCenterActivity checks
        if (coins < cost) {
            orders.remove(o);
            return billOk("ret_code", 1, "ret_mag", "平台币余额不足", "balance", coins);
        }
        balances.put(o.get("u_id"), coins - cost);
        return billOk("t_id", o.get("t_id"), "balance", coins - cost);
    }

    private void onShengftPage(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, String> o = newOrder(p, "shengft");
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", o == null ? 1 : 0);
            result.put("ret_msg", o == null ? "订单参数错误" : "支付成功");
            result.put("tid", o == null ? "" : o.get("t_id"));
        } catch (Exception e) {
            throw new IOException(e);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<p>" + (o == null ? "订单参数错误" : "订单 " + o.get("t_id") + "，金额 " + o.get("cash")) + "</p>"
                + "<script>sdk.onPayCompleted(JSON.stringify(" + result + "));</script></body></html>";
        send(ex, "text/html; charset=utf-8", html.getBytes("UTF-8"), null);
    }

    // ---------------------------------------------------------------------------------------------- captcha, DataHub

    private void onCaptcha(HttpExchange ex) throws IOException {
        Map<String, String> p = parse(ex.getRequestURI().getQuery());
        int width = number(p.get("width"), 120);
        int height = number(p.get("height"), 40);
        String code = String.valueOf(1000 + random.nextInt(9000));
        String ticket = hex(16);
        pictureCodes.put(ticket, code);
        lastPictureCode = code;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int cell = Math.max(1, Math.min(width / 17, height / 7));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, 0xFFFFFF);
        }
        for (int i = 0; i < code.length(); i++) {
            String dots = DIGITS[code.charAt(i) - '0'];
            for (int d = 0; d < 15; d++) {
                if (dots.charAt(d) != '1') continue;
                int x0 = (width - 15 * cell) / 2 + (i * 4 + d % 3) * cell, y0 = (height - 5 * cell) / 2 + d / 3 * cell;
                for (int y = y0; y < y0 + cell && y < height; y++) {
                    for (int x = x0; x < x0 + cell && x < width; x++) image.setRGB(x, y, 0x1A237E);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, "image/png", png.toByteArray(), "ticket=" + ticket + "; path=/");
    }

    private void onEvent(HttpExchange ex, String body) throws Exception {
        JSONObject event = new JSONObject(body);
        events.add(event);
        // Body shape: see TDreamDHSDK's top comment. Only the sync-config event's reply is read (TDreamMSDK.init).
        JSONObject reply = "SyncConfigEventMessage".equals(event.optString("type")) ? new JSONObject(appConfig)
                : new JSONObject().put("ret", 0);
        send(ex, "application/json", reply.toString().getBytes("UTF-8"), null);
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private Account find(String uid) {
        if (empty(uid)) return null;
        if (accounts.containsKey(uid)) return accounts.get(uid);
        for (Account a : accounts.values()) {
            if (uid.equals(a.phone)) return a;
        }
        return null;
    }

    private String newToken(String uid) {
        String token = hex(16);
        tokens.put(token, uid);
        return token;
    }

    private static Map<String, Object> put(Map<String, Object> reply, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) reply.put((String) kv[i], kv[i + 1]);
        return reply;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", 0);
        return put(reply, kv);
    }

    private static Map<String, Object> fail(String message) {
        return put(new LinkedHashMap<String, Object>(), "ret", 1, "msg", b64(message));
    }

    private static Map<String, Object> billOk(Object... kv) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret_code", 0);
        return put(reply, kv);
    }

    private static Map<String, Object> billFail(String message) {
        return put(new LinkedHashMap<String, Object>(), "ret_code", 1, "ret_msg", message);
    }

    /** ApiHttpRequest's reply: {"msg": AES("k=v&…")} with percent-encoded values. */
    private static byte[] wrap(Map<String, Object> reply) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : reply.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        JSONObject json = new JSONObject();
        json.put("msg", new AES(AES_KEY).encrypt(query.toString()));
        return json.toString().getBytes("UTF-8");
    }

    /** The clients send raw k=v&… (no percent-encoding); URL queries arrive decoded. */
    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return map;
    }

    private static void send(HttpExchange ex, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) ex.getResponseHeaders().set("Set-Cookie", cookie);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static int number(String s, int fallback) {
        return s != null && s.matches("[1-9][0-9]{0,3}") ? Integer.parseInt(s) : fallback;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
