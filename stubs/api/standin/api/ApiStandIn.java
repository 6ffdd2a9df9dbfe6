/*
 * Stand-in for the app's API server, which cannot be had here: the auction back end behind
 * InvokerBase.makeUrl (http://api.service.example/...), plus the Date-header time check the
 * settings screen makes against http://www.baidu.com. It is written from the app's callers
 * (Invoker, YuZhanFragment, LoginActivity and the screens that show the replies) and keeps a small
 * working state: users, categories, items with bids, follows, orders, messages, coupons and
 * account records. The state starts from data.json next to this file and then changes only
 * through the calls. Nothing is canned: every reply is computed from that state.
 *
 * The app reaches it through the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), so requests arrive in proxy form and are answered by URL path, ignoring
 * case. It listens on 127.0.0.1 only. Payments are never completed: a recharge stays "未支付".
 *
 * It speaks plain HTTP/1.1 over a ServerSocket rather than com.sun.net.httpserver, because in proxy
 * form the time request arrives as "GET http://www.baidu.com HTTP/1.1" (no path at all), which
 * HttpServer rejects before any handler sees it.
 */
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.api.Store.Bid;
import standin.api.Store.Item;
import standin.api.Store.Order;
import standin.api.Store.User;

public class ApiStandIn {
    /** Base of every URL this server hands out; the app's proxy setting brings them back here. */
    static final String BASE = "http://api.service.example";
    static final String DATA_FILE = "stubs/api/standin/api/data.json";
    static final String[] STATUS = {"预展中", "展示中", "竞拍中", "已结束", "已结拍"};
    static final Set<String> NEEDS_AUTH = new HashSet<String>(Arrays.asList(
            "/api/sobject/bidobject", "/api/sobject/follow", "/api/sobject/myfollow", "/api/sobject/mysobjects",
            "/api/sobject/myorders", "/api/sobject/sureorder", "/api/sobject/getorder", "/api/pay/recharge",
            "/api/pay/myaccount", "/api/pay/myaccountrecord", "/api/pay/cash", "/api/user/messagelist",
            "/api/user/messagedetail", "/api/user/getbuyerinfo", "/api/user/modifybuyerinfo",
            "/api/user/updatepassword"));
    static final Pattern ITEM_IMAGE = Pattern.compile("/upload/sobject/([^/]+)/(icon|show(\\d+)|cert1)\\.png");

    private final ServerSocket socket;
    private final Store store;
    private final byte[] placeholder;
    private final SecureRandom random = new SecureRandom();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Thread acceptor;

    private ApiStandIn(ServerSocket socket, Store store, byte[] placeholder) {
        this.socket = socket;
        this.store = store;
        this.placeholder = placeholder;
        acceptor = new Thread(this::acceptLoop, "api-stand-in-" + socket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the default data file. */
    public static ApiStandIn start(int port) {
        return start(port, loadDefaultStore());
    }

    public static ApiStandIn start(int port, Store store) {
        try {
            byte[] png = readAll(open("placeholder.png"));
            return new ApiStandIn(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), store, png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Store loadDefaultStore() {
        try (InputStream in = open("data.json")) {
            return Store.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A file next to this class: from the class path, else from stubs/api/standin/api/ under the working directory. */
    static InputStream open(String name) throws IOException {
        InputStream in = ApiStandIn.class.getResourceAsStream(name);
        return in != null ? in : new FileInputStream(DATA_FILE.replace("data.json", name));
    }

    public int port() { return socket.getLocalPort(); }

    /** Closes the listening socket and every open connection. */
    public void stop() {
        close(socket);
        for (Socket c : open) close(c);
    }

    public Store store() { return store; }

    /** The code last "sent" by SMS to that phone, or null. */
    public String lastSmsCode(String phone) { return store.lastSmsCode(phone); }

    public static void main(String[] args) {
        ApiStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in on 127.0.0.1:" + s.port());
        try {
            s.acceptor.join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(Object data, String message) {
        return json(200, obj("Success", 1, "Message", message, "Data", data));
    }

    static Reply fail(String message) {
        return json(200, obj("Success", 0, "Message", message, "Data", null));
    }

    /** Failure with Data {FailStatus, FailMsgInfo}, as BidObject and Cash report it. */
    static Reply fail(int status, String message) {
        return json(200, obj("Success", 0, "Message", message, "Data", obj("FailStatus", status, "FailMsgInfo", message)));
    }

    void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket c = socket.accept();
                open.add(c);
                Thread t = new Thread(() -> serve(c), "api-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One connection: requests in turn (keep-alive) until the client closes it or asks to. */
    void serve(Socket c) {
        try {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                String[] req = line.split(" ");
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                byte[] body = readN(in, toInt(headers.get("Content-Length"), 0));
                Reply r = req.length == 3 ? respond(req[0], req[1], headers, body) : new Reply(400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                boolean close = req.length != 3 || "HTTP/1.0".equals(req[2]) || "close".equalsIgnoreCase(headers.get("Connection"));
                String head = "HTTP/1.1 " + r.code + " " + reason(r.code) + "\r\n"
                        + "Date: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)) + "\r\n"
                        + "Content-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\n"
                        + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                if (!"HEAD".equalsIgnoreCase(req[0])) out.write(r.body);
                out.flush();
                if (close) break;
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            open.remove(c);
            close(c);
        }
    }

    /** Answers one request. target is a path ("/Api/...") or, in proxy form, an absolute URL. */
    Reply respond(String method, String target, Map<String, String> headers, byte[] body) {
        try {
            int scheme = target.indexOf("://");
            if (scheme >= 0) {   // proxy form: drop scheme and host, keep path and query
                int slash = target.indexOf('/', scheme + 3), query = target.indexOf('?', scheme + 3);
                int cut = slash < 0 ? query : query < 0 ? slash : Math.min(slash, query);
                target = cut < 0 ? "/" : target.substring(cut);
            }
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).toLowerCase();
            if (!path.startsWith("/")) path = "/" + path;
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = parse(q < 0 ? null : target.substring(q + 1));
            if ("POST".equalsIgnoreCase(method)) p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            synchronized (store) {
                User user = authUser(headers.get("Authorization"));
                if (NEEDS_AUTH.contains(path) && user == null) {
                    return json(401, obj("Success", 0, "Message", "请先登录", "Data", null));
                }
                return route(path, p, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, obj("Success", 0, "Message", "服务器内部错误", "Data", null));
        }
    }

    Reply route(String path, Map<String, String> p, User user) throws Exception {
        switch (path) {
            case "/": return html("ok");
            case "/api/user/login": return login(p);
            case "/api/user/getvcode": return sendCode(p.get("username"), true);
            case "/api/user/getmcode": return sendCode(p.get("username"), false);
            case "/api/user/register": return register(p);
            case "/api/user/resetpassword": return resetPassword(p);
            case "/api/user/updatepassword": return updatePassword(p, user);
            case "/api/user/register2": return register2(p);
            case "/api/user/getsobjecttype": return ok(categories(), "");
            case "/api/sobject/pageobjectlist": return pageObjectList(p);
            case "/api/sobject/getobjectdetail": return objectDetail(p, user);
            case "/api/sobject/bidobject": return bid(p, user);
            case "/api/sobject/follow": return follow(p, user);
            case "/api/sobject/myfollow": return myFollow(p, user);
            case "/api/sobject/mysobjects": return mySobjects(p, user);
            case "/api/sobject/myorders": return myOrders(p, user);
            case "/api/sobject/sureorder": return sureOrder(p, user);
            case "/api/sobject/getorder": return getOrder(p, user);
            case "/api/pay/recharge": return recharge(p, user);
            case "/api/pay/myaccount": return myAccount(user);
            case "/api/pay/myaccountrecord": return myAccountRecord(p, user);
            case "/api/pay/cash": return cash(p, user);
            case "/api/user/messagelist": return ok(messages(user, ""), "");
            case "/api/user/messagelist2": return ok(messages(store.userById(str(p.get("userid"))), str(p.get("status"))), "");
            case "/api/user/messagedetail": return messageDetail(p, user);
            case "/api/user/getcouponlist": return coupons(str(p.get("username")));
            case "/api/user/getbuyerinfo": return ok(buyerInfo(user), "");
            case "/api/user/modifybuyerinfo": return modifyBuyerInfo(p, user);
            case "/api/system/getmobinfo": return mobInfo();
            case "/api/system/getmobversion": return ok(obj("IsLastVerison", str(p.get("version")).equals(store.latestVersion),
                    "DownUrl", store.downUrl, "Version", store.latestVersion), "");
            case "/pay/unionpay": return unionPayPage(str(p.get("id")));
            case "/share/sobject": return sharePage(str(p.get("id")));
            default:
                if (path.startsWith("/upload/")) {
                    byte[] img = image(path);
                    if (img != null) return new Reply(200, img[0] == (byte) 0xFF ? "image/jpeg" : "image/png", img);
                }
                return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The user named by a Basic Authorization header with the right password, or null. */
    User authUser(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String s;
        try {
            s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = s.indexOf(':');
        if (colon < 0) return null;
        User u = store.user(s.substring(0, colon));
        return u != null && u.password != null && u.password.equals(s.substring(colon + 1)) ? u : null;
    }

    // ---- users ----------------------------------------------------------------------------------

    Reply login(Map<String, String> p) {
        User u = store.user(str(p.get("username")));
        if (u == null || u.password == null || !u.password.equals(p.get("password"))) return fail("用户名或密码错误");
        JsonObject user = obj("UserId", u.id, "UserName", u.userName, "RealName", str(u.realName), "Tel", str(u.tel),
                "Sex", str(u.sex), "Pic", str(u.pic), "BuyerType", str(u.buyerType), "AccountStatus", u.accountStatus);
        return ok(obj("user", user, "dic", categories()), "登录成功");
    }

    Reply sendCode(String phone, boolean forRegistration) {
        phone = str(phone).trim();
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
        if (!forRegistration && store.user(phone) == null) return fail("该用户不存在");
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put((forRegistration ? "reg:" : "pwd:") + phone, code);
        store.lastSms.put(phone, code);
        System.out.println("[SMS] to " + phone + ": " + code);
        return ok(null, "验证码已发送");
    }

    boolean codeMatches(String key, String code) {
        String expected = store.codes.get(key);
        if (expected == null || !expected.equals(str(code).trim())) return false;
        store.codes.remove(key);
        return true;
    }

    Reply register(Map<String, String> p) {
        String phone = str(p.get("username")).trim();
        if (store.user(phone) != null) return fail("该手机号已注册");
        if (str(p.get("password")).isEmpty()) return fail("密码不能为空");
        if (!codeMatches("reg:" + phone, p.get("code"))) return fail("验证码错误");
        User u = newUser(phone);
        u.password = p.get("password");
        u.tel = phone;
        return ok(obj("UserId", u.id, "UserName", u.userName), "注册成功");
    }

    User newUser(String userName) {
        User u = new User();
        u.id = store.nextId();
        u.userName = userName;
        u.addTime = Store.now();
        store.users.add(u);
        return u;
    }

    Reply resetPassword(Map<String, String> p) {
        String phone = str(p.get("username")).trim();
        User u = store.user(phone);
        if (u == null) return fail("该用户不存在");
        if (str(p.get("passold")).isEmpty()) return fail("新密码不能为空");
        if (!codeMatches("pwd:" + phone, p.get("messagecode"))) return fail("验证码错误");
        u.password = p.get("passold");
        return ok(null, "密码重置成功");
    }

    Reply updatePassword(Map<String, String> p, User u) {
        if (!u.password.equals(p.get("passold"))) return fail("原密码错误");
        if (str(p.get("passnew")).isEmpty()) return fail("新密码不能为空");
        u.password = p.get("passnew");
        return ok(null, "密码修改成功");
    }

    /** The password the app logs third-party accounts (QQ-, WX-, SWB-<id>) in with. */
    static final String THIRD_PARTY_PASSWORD = "********";

    /** Third-party sign-up: creates the user if missing; it logs in with THIRD_PARTY_PASSWORD. */
    Reply register2(Map<String, String> p) {
        String name = str(p.get("username")).trim();
        if (name.isEmpty()) return fail("缺少用户名");
        User u = store.user(name);
        boolean existed = u != null;
        if (!existed) {
            u = newUser(name);
            u.password = THIRD_PARTY_PASSWORD;
            u.realName = p.get("realname");
            u.pic = p.get("pic");
            u.sex = p.get("sex");
        }
        return ok(obj("UserId", u.id, "UserName", u.userName), existed ? "用户已存在" : "注册成功");
    }

    JsonObject buyerInfo(User u) {
        return obj("UserId", u.id, "UserName", u.userName, "BuyerType", str(u.buyerType), "RealName", str(u.realName),
                "Tel", str(u.tel), "QQinfo", str(u.qq), "Email", str(u.email), "Province", str(u.province),
                "Address", str(u.address), "ReceiveAddr", str(u.receiveAddr), "ReceiveUser", str(u.receiveUser),
                "ReceiveTel", str(u.receiveTel), "CertificateNumb", str(u.certificateNumb),
                "CertificateImg", str(u.certificateImg), "BankUserName", str(u.bankUserName),
                "BankNumber", str(u.bankNumber), "BankFullName", str(u.bankFullName), "AccountStatus", u.accountStatus);
    }

    Reply modifyBuyerInfo(Map<String, String> p, User u) {
        String img = str(p.get("certificateimg"));
        String imgUrl = null;
        if (img.startsWith("http://") || img.startsWith("https://")) {
            imgUrl = img;
        } else if (!img.isEmpty()) {   // base64 of a JPEG or PNG: keep the bytes, hand out a URL of this server
            byte[] b;
            try {
                b = Base64.getMimeDecoder().decode(img);
            } catch (IllegalArgumentException bad) {
                return fail("证件照片无法识别");
            }
            boolean jpeg = b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
            boolean png = b.length > 8 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            if (!jpeg && !png) return fail("证件照片须为 JPEG 或 PNG 图片");
            String path = "/Upload/Cert/" + u.id + "_" + store.nextId() + (jpeg ? ".jpg" : ".png");
            store.uploads.put(path.toLowerCase(), b);
            imgUrl = BASE + path;
        }
        if (imgUrl != null) u.certificateImg = imgUrl;
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue();
            if (v == null || v.isEmpty()) continue;   // the app leaves empty fields out; nothing is cleared
            switch (e.getKey().toLowerCase()) {
                case "buyertype": u.buyerType = v; break;
                case "realname": u.realName = v; break;
                case "tel": u.tel = v; break;
                case "qqinfo": u.qq = v; break;
                case "email": u.email = v; break;
                case "province": u.province = v; break;
                case "address": u.address = v; break;
                case "receiveaddr": u.receiveAddr = v; break;
                case "receiveuser": u.receiveUser = v; break;
                case "receivetel": u.receiveTel = v; break;
                case "certificatenumb": u.certificateNumb = v; break;
                case "bankusername": u.bankUserName = v; break;
                case "banknumber": u.bankNumber = v; break;
                case "bankfullname": u.bankFullName = v; break;
                default:
            }
        }
        if (u.accountStatus == 0 && !str(u.certificateNumb).isEmpty()) u.accountStatus = 1;   // now under review
        return ok("保存成功", "保存成功");
    }

    // ---- items ----------------------------------------------------------------------------------

    JsonArray categories() {
        JsonArray a = new JsonArray();
        for (Store.Category c : store.categories) a.add(obj("Id", c.id, "Name", c.name));
        return a;
    }

    static String itemImage(Item i, String name) { return BASE + "/Upload/Sobject/" + i.id + "/" + name + ".png"; }

    /** A list row with every Sobject key Invoker reads. */
    JsonObject row(Item i) {
        Bid top = store.topBid(i.id);
        return obj("ObjectID", i.id, "ObjectNum", str(i.num), "ObjectName", i.name, "ObjectAuthor", str(i.author),
                "ObjectIcon", itemImage(i, "icon"), "ObjectStatus", i.status, "TradeType", i.tradeType,
                "ObjectType", i.type, "FloorPrice", money(i.floor), "StepPrice", money(i.step),
                "CurOffer", money(store.topPrice(i.id)), "CurBuyer", top == null ? "" : top.userId,
                "PartCount", store.bidsOn(i.id).size(), "PartPeopleCount", store.bidderCount(i.id),
                "Flow", i.status, "Hit", i.hit, "PlanId", "P" + i.id, "ContractId", "C" + i.id,
                "CreateTime", str(i.createTime), "ExhibitionBeginTime", str(i.exhibitionBegin),
                "ExhibitionEndTime", str(i.exhibitionEnd), "AuctionBeginTime", str(i.auctionBegin),
                "AuctionEndTime", str(i.auctionEnd));
    }

    Reply pageObjectList(Map<String, String> p) {
        String listType = str(p.get("listtype")).trim();
        String category = str(p.get("category")).trim();
        String search = str(p.get("searchtext")).trim();
        List<Item> found = new ArrayList<Item>();
        for (Item i : store.items) {
            if ("-1".equals(listType) && i.status != 0) continue;
            if ("0".equals(listType) && (i.tradeType != 0 || i.status == 0)) continue;
            if ("1".equals(listType) && (i.tradeType != 1 || i.status == 0)) continue;
            if (!category.isEmpty() && !"-1".equals(category) && !category.equals(i.type)) continue;
            if (!search.isEmpty() && !i.name.contains(search) && !str(i.author).contains(search)) continue;
            found.add(i);
        }
        List<Item> hot = new ArrayList<Item>(found);
        Collections.sort(hot, (a, b) -> b.hit - a.hit);
        hot = hot.subList(0, Math.max(0, Math.min(hot.size(), toInt(p.get("hotsize"), 0))));
        JsonArray rows = new JsonArray(), hotRows = new JsonArray();
        for (Item i : page(found, p)) rows.add(row(i));
        for (Item i : hot) hotRows.add(row(i));
        JsonObject data = obj("ListObject", rows, "Total", found.size());
        // A list asked for no hot items (a search) gets none, so it shows no banner.
        if (!hot.isEmpty()) data.add("ListHotObject", hotRows);
        return ok(data, "");
    }

    JsonObject bidRow(Bid b, Item i, Bid top) {
        User u = store.userById(b.userId);
        return obj("RecordID", b.id, "ObjectID", i.id, "PlanID", "P" + i.id, "ContractID", "C" + i.id,
                "Offer", money(b.offer), "OfferTime", b.time, "BuyerID", b.userId,
                "BuyerName", u == null ? "" : u.userName, "IsOkOffer", "1", "IsLastOffer", b == top ? "1" : "0",
                "TradingType", String.valueOf(i.tradeType));
    }

    Reply objectDetail(Map<String, String> p, User user) {
        Item i = store.item(str(p.get("sobjectid")).trim());
        if (i == null) return fail("拍品不存在");
        i.hit++;
        Store.Supplier s = store.supplier(i.supplierId);
        Bid top = store.topBid(i.id);
        JsonArray shows = new JsonArray(), certs = new JsonArray(), attrs = new JsonArray(), trans = new JsonArray();
        StringBuilder showPaths = new StringBuilder();
        for (int n = 1; n <= i.images; n++) {
            shows.add(obj("FileID", i.id + "-" + n, "ToObjectID", i.id, "FileType", "1",
                    "FilePath", itemImage(i, "show" + n), "FileName", "show" + n + ".png"));
            showPaths.append(n > 1 ? "," : "").append(itemImage(i, "show" + n));
        }
        certs.add(obj("FileID", i.id + "-c1", "ToObjectID", i.id, "FileType", "2",
                "FilePath", itemImage(i, "cert1"), "FileName", "cert1.png"));
        for (int n = 0; n < i.attrs.size(); n++) {
            attrs.add(obj("RID", i.id + "-a" + (n + 1), "ObjectTypeID", i.type, "AttributeName", "attr" + (n + 1),
                    "AttributeCHName", i.attrs.get(n).name, "ObjectVal", i.attrs.get(n).value, "Sort", n + 1));
        }
        List<Bid> bids = store.bidsOn(i.id);
        for (int n = bids.size() - 1; n >= 0; n--) trans.add(bidRow(bids.get(n), i, top));

        JsonObject o = obj("ObjectID", i.id, "ObjectNum", str(i.num), "ObjectName", i.name, "ObjectType", i.type,
                "ObjectStatus", i.status, "TradeType", i.tradeType, "ObjectIcon", itemImage(i, "icon"),
                "ObjectImgs", showPaths.toString(), "ObjectCertImgs", itemImage(i, "cert1"),
                "ObjectAuthor", str(i.author), "ObjectDesc", str(i.desc), "Specifications", str(i.spec),
                "CreateTime", str(i.createTime), "SupplierID", str(s.id), "SupplierName", str(s.name),
                "OfflineMan", str(s.offlineMan), "OfflineTel", str(s.offlineTel), "ContractId", "C" + i.id,
                "PlanId", "P" + i.id, "Hit", i.hit, "Follow", user != null && store.follow(user.id, i.id) != null ? 1 : 0);
        JsonObject supplier = obj("ID", str(s.id), "SupplierType", str(s.type), "SupplieLeader", str(s.leader),
                "RealName", str(s.name), "Tel", str(s.tel), "Address", str(s.address),
                "CertificateNumb", str(s.certificateNumb));
        JsonObject plan = obj("PlanID", "P" + i.id, "ObjectID", i.id, "ObjectName", i.name, "ContractID", "C" + i.id,
                "ExhibitionBeginTime", str(i.exhibitionBegin), "ExhibitionEndTime", str(i.exhibitionEnd),
                "AuctionBeginTime", str(i.auctionBegin), "AuctionEndTime", str(i.auctionEnd), "IsUsed", "1",
                "AddTime", str(i.createTime));
        BigDecimal deposit = i.deposit == null ? BigDecimal.ZERO : i.deposit;
        JsonObject contra = obj("ContractID", "C" + i.id, "ContractNO", "HT" + i.id, "ObjectID", i.id,
                "ObjectName", i.name, "IsUsed", "1", "TradingType", String.valueOf(i.tradeType),
                "PrePrice", text(deposit), "StepPrice", money(i.step), "FloorPrice", money(i.floor),
                "ReferencePrice", money(i.reference), "HaveFloorPrice", "1", "PeopleMinNumber", "1",
                "PartCount", String.valueOf(bids.size()), "PartPeopleCount", String.valueOf(store.bidderCount(i.id)));
        Store.Org org = store.org;
        JsonObject data = obj("Obj", o, "ShareUrl", BASE + "/Share/Sobject?id=" + i.id,
                "CountPrePrice", money(deposit), "CurMoney", money(top == null ? BigDecimal.ZERO : top.offer),
                "TotalProfit", text(top == null ? BigDecimal.ZERO : top.offer.subtract(i.floor)),
                "SupplierInfo", supplier, "Plan", plan, "Contra", contra,
                "LastBid", top == null ? null : bidRow(top, i, top),
                "SupplierOrg", obj("OrgName", org.name, "OrgAdr", org.address, "OrgTel", org.tel, "OrgZip", org.zip),
                "ShowImgs", shows, "CertImgs", certs, "AttrList", attrs, "TransList", trans);
        return ok(data, "");
    }

    Reply bid(Map<String, String> p, User u) {
        Item i = store.item(str(p.get("sobjectid")).trim());
        if (i == null) return fail(1, "拍品不存在");
        if (i.status != 2) return fail(1, "该拍品" + STATUS[i.status] + "，当前不能出价");
        BigDecimal money = toMoney(p.get("money"));
        if (money == null) return fail(1, "出价金额无效");
        Bid top = store.topBid(i.id);
        if (i.tradeType == 0) {
            if (top != null && money.compareTo(top.offer) <= 0) return fail(1, "出价须高于当前最高价 " + text(top.offer) + " 元");
            if (top == null && money.compareTo(i.floor) < 0) return fail(1, "出价不能低于底价 " + text(i.floor) + " 元");
            if (i.step.signum() > 0 && money.subtract(i.floor).remainder(i.step).signum() != 0) {
                return fail(1, "出价须为底价加上加价幅度 " + text(i.step) + " 元的整数倍");
            }
        } else if (money.compareTo(i.floor) < 0) {
            return fail(1, "投标价不能低于底价 " + text(i.floor) + " 元");
        }
        if (u.balance.compareTo(money) < 0) return fail(3, "账户余额不足，请先充值");
        Bid b = new Bid();
        b.id = store.nextId();
        b.itemId = i.id;
        b.userId = u.id;
        b.offer = money;
        b.time = Store.now();
        store.bids.add(b);
        return ok(obj("RecordID", b.id, "Offer", money(money), "CurOffer", money(store.topPrice(i.id))), "出价成功");
    }

    Reply follow(Map<String, String> p, User u) {
        Item i = store.item(str(p.get("sobjectid")).trim());
        if (i == null) return fail("拍品不存在");
        Store.Follow f = store.follow(u.id, i.id);
        if (f != null) {
            store.follows.remove(f);
            return ok(0, "已取消关注");
        }
        f = new Store.Follow();
        f.id = store.nextId();
        f.userId = u.id;
        f.itemId = i.id;
        store.follows.add(f);
        return ok(1, "关注成功");
    }

    Reply myFollow(Map<String, String> p, User u) {
        List<Store.Follow> mine = new ArrayList<Store.Follow>();
        for (int n = store.follows.size() - 1; n >= 0; n--) {
            if (store.follows.get(n).userId.equals(u.id)) mine.add(store.follows.get(n));
        }
        JsonArray a = new JsonArray();
        for (Store.Follow f : page(mine, p)) {
            Item i = store.item(f.itemId);
            a.add(obj("ID", f.id, "UserID", u.id, "ObjectID", i.id, "ObjectName", i.name, "ObjectIcon", itemImage(i, "icon"),
                    "ObjectType", i.type, "TradeType", i.tradeType, "ObjectStatus", i.status));
        }
        return ok(a, "");
    }

    Reply mySobjects(Map<String, String> p, User u) {
        String status = str(p.get("status")).trim();
        Map<String, Bid> best = new LinkedHashMap<String, Bid>();   // item id -> the user's highest bid, latest bid first
        for (int n = store.bids.size() - 1; n >= 0; n--) {
            Bid b = store.bids.get(n);
            if (!b.userId.equals(u.id)) continue;
            Bid had = best.get(b.itemId);
            if (had == null || b.offer.compareTo(had.offer) > 0) best.put(b.itemId, b);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Bid b : best.values()) {
            Item i = store.item(b.itemId);
            if (!status.isEmpty() && !status.equals(String.valueOf(i.status))) continue;
            JsonObject r = row(i);
            r.addProperty("BuyerID", u.id);
            r.addProperty("BOffer", text(b.offer));
            r.addProperty("BOfferTime", b.time);
            rows.add(r);
        }
        JsonArray a = new JsonArray();
        for (JsonObject r : page(rows, p)) a.add(r);
        return ok(a, "");
    }

    // ---- orders ---------------------------------------------------------------------------------

    Reply myOrders(Map<String, String> p, User u) {
        String status = str(p.get("status")).trim();
        List<Order> mine = new ArrayList<Order>();
        for (Order o : store.ordersOf(u.id)) if (status.isEmpty() || status.equals(String.valueOf(o.status))) mine.add(o);
        JsonArray a = new JsonArray();
        for (Order o : page(mine, p)) {
            Item i = store.item(o.itemId);
            a.add(obj("OrderID", o.id, "ObjectID", i.id, "ObjectName", i.name, "ObjectIcon", itemImage(i, "icon"),
                    "BuyerID", u.id, "BuyerUserName", u.userName, "DealPrice", money(o.dealPrice),
                    "OrderStatus", o.status, "PendingPayment", money(o.dealPrice.subtract(o.advancePayment)),
                    "AdvancePayment", text(o.advancePayment), "OrderTime", str(o.orderTime),
                    "Receiver", str(o.receiver), "ReceiverAdress", str(o.receiverAdress), "ReceiverTel", str(o.receiverTel),
                    "ShippingDate", str(o.shippingDate), "OverDate", str(o.overDate), "Express", str(o.express),
                    "ExpressCode", str(o.expressCode), "OutboundType", o.outboundType, "TradingType", i.tradeType));
        }
        return ok(a, "");
    }

    Order order(String id, User u) {
        for (Order o : store.ordersOf(u.id)) if (o.id.equals(str(id).trim())) return o;
        return null;
    }

    Reply sureOrder(Map<String, String> p, User u) {
        Order o = order(p.get("orderid"), u);
        if (o == null) return fail("订单不存在");
        if (o.status != 0) return fail("该订单已确认，不能重复确认");
        int type = toInt(p.get("type"), -1);
        if (type < 0 || type > 2) return fail("请选择提货方式");
        if (type == 1) {
            if (str(p.get("name")).isEmpty() || str(p.get("tel")).isEmpty() || str(p.get("addr")).isEmpty()) {
                return fail("请填写收货人、联系电话和收货地址");
            }
            o.receiver = p.get("name");
            o.receiverTel = p.get("tel");
            o.receiverAdress = p.get("addr");
        } else {
            o.receiver = o.receiverTel = o.receiverAdress = null;
        }
        o.status = 1;
        o.outboundType = type;
        String msg = "订单已确认（" + new String[]{"自提", "物流配送", "寄存"}[type] + "）";
        return ok(msg, msg);
    }

    Reply getOrder(Map<String, String> p, User u) {
        Order o = order(p.get("orderid"), u);
        if (o == null) return fail("订单不存在");
        if (o.status != 2) return fail(o.status < 2 ? "订单尚未发货，不能确认收货" : "该订单已完成");
        o.status = 3;
        o.overDate = Store.now();
        return ok("已确认收货，订单完成", "已确认收货，订单完成");
    }

    // ---- money ----------------------------------------------------------------------------------

    Reply recharge(Map<String, String> p, User u) throws Exception {
        BigDecimal amount = toMoney(p.get("amount"));
        if (amount == null) return fail("请输入正确的充值金额");
        int payType = toInt(p.get("paytype"), 0);
        if (payType < 1 || payType > 3) return fail("不支持的支付方式");
        Store.Recharge rc = new Store.Recharge();
        rc.id = "R" + store.nextId();
        rc.userId = u.id;
        rc.amount = amount;
        rc.payType = payType;
        rc.state = "未支付";
        rc.time = Store.now();
        store.recharges.add(rc);
        String way = new String[]{"", "银联", "支付宝", "微信"}[payType];
        store.addRecord(u, 1, amount, u.balance, "充值", way + "充值 " + text(amount) + " 元，尚未支付", "未支付", rc.id);

        String redirect = "", params = "";
        if (payType == 1) {
            redirect = BASE + "/Pay/UnionPay?id=" + rc.id;
        } else if (payType == 2) {
            String biz = "{\"out_trade_no\":\"" + rc.id + "\",\"total_amount\":\"" + text(amount)
                    + "\",\"subject\":\"拍卖平台账户充值\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String unsigned = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(rc.time) + "&version=1.0";
            // The sign here is a bare SHA-256 hash of the string, though sign_type says RSA2,
            // which Alipay defines as an RSA signature over SHA-256.
            params = unsigned + "&sign=" + enc(Base64.getEncoder().encodeToString(digest("SHA-256", unsigned)));
        } else {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = hex(digest("MD5", rc.id + ts + random.nextLong())).substring(0, 16);
            // The prepay id is built locally from the time and recharge id, where WeChat Pay
            // issues it for a placed order, and the signing key is a fixed word.
            String appId = "wxstandin0000001", partner = "1900000001", prepay = "wx" + ts + rc.id;
            String toSign = "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=standin";
            params = "<xml><appid>" + appId + "</appid><partnerid>" + partner + "</partnerid><package>Sign=WXPay</package>"
                    + "<prepayid>" + prepay + "</prepayid><timestamp>" + ts + "</timestamp><noncestr>" + nonce
                    + "</noncestr><sign>" + hex(digest("MD5", toSign)).toUpperCase() + "</sign></xml>";
        }
        return ok(obj("RedirectUrl", redirect, "RequestParams", params, "RechargeID", rc.id), "充值订单已创建，请完成支付");
    }

    Reply unionPayPage(String id) {
        for (Store.Recharge rc : store.recharges) {
            if (rc.id.equals(id)) {
                return html("<h3>银联充值</h3><p>充值订单：" + rc.id + "</p><p>金额：" + text(rc.amount) + " 元</p><p>状态："
                        + rc.state + "</p><p>订单正在等待支付。</p>");
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    Reply myAccount(User u) {
        BigDecimal frozen = BigDecimal.ZERO, credited = BigDecimal.ZERO;
        for (Item i : store.items) {
            Bid top = store.topBid(i.id);
            if (i.status == 2 && top != null && top.userId.equals(u.id)) frozen = frozen.add(top.offer);
        }
        for (Store.Record r : store.records) {
            if (r.userId.equals(u.id) && r.changeType == 1 && "已到账".equals(r.state)) credited = credited.add(r.amount);
        }
        return ok(obj("CurrentAmount", text(u.balance), "FrozenAmount", text(frozen), "Volume", text(credited)), "");
    }

    Reply myAccountRecord(Map<String, String> p, User u) {
        List<Store.Record> mine = new ArrayList<Store.Record>();
        for (int n = store.records.size() - 1; n >= 0; n--) {
            if (store.records.get(n).userId.equals(u.id)) mine.add(store.records.get(n));
        }
        JsonArray a = new JsonArray();
        for (Store.Record r : page(mine, p)) {
            a.add(obj("AccountRecordID", r.id, "RecordID", str(r.recordId), "UserID", u.id, "UserName", u.userName,
                    "AddTime", r.time, "AddUser", u.id, "AddUserName", u.userName, "Amount", text(r.amount),
                    "BeforeAmount", text(r.before), "CurrentAmount", text(r.after), "ChangeType", r.changeType,
                    "ChangeReson", str(r.reason), "RealAmount", money(r.real), "Remarks", str(r.remarks), "State", str(r.state)));
        }
        return ok(a, "");
    }

    Reply cash(Map<String, String> p, User u) {
        if (str(u.certificateNumb).isEmpty()) return fail(2, "请先完善个人信息（实名认证）后再提现");
        BigDecimal money = toMoney(p.get("requestmoney"));
        if (money == null || money.compareTo(new BigDecimal(2)) < 0) return fail(1, "提现金额不能少于 2 元");
        if (money.compareTo(u.balance) > 0) return fail(1, "提现金额不能超过账户余额 " + text(u.balance) + " 元");
        BigDecimal before = u.balance;
        u.balance = u.balance.subtract(money);
        String number = str(p.get("banknumber"));
        String tail = number.length() > 4 ? number.substring(number.length() - 4) : number;
        store.addRecord(u, 0, money, before, "提现", "提现至" + str(p.get("bankfullname")) + "（" + str(p.get("bankusername"))
                + "，尾号" + tail + "）", "处理中", null);
        return ok("提现申请已提交，金额 " + text(money) + " 元", "提现申请已提交");
    }

    // ---- messages, coupons, system ----------------------------------------------------------------

    JsonObject messageRow(Store.Message m) {
        User u = store.userById(m.userId);
        return obj("MessageID", m.id, "UsertID", m.userId, "MessageContent", m.content, "MessageStauts", m.status,
                "AddTime", str(m.addTime), "ReadTime", str(m.readTime), "RealName", u == null ? "" : str(u.realName));
    }

    /** A user's messages, newest first, optionally only those with the given status. */
    JsonArray messages(User u, String status) {
        JsonArray a = new JsonArray();
        if (u == null) return a;
        for (int n = store.messages.size() - 1; n >= 0; n--) {
            Store.Message m = store.messages.get(n);
            if (m.userId.equals(u.id) && (status.trim().isEmpty() || status.trim().equals(String.valueOf(m.status)))) {
                a.add(messageRow(m));
            }
        }
        return a;
    }

    Reply messageDetail(Map<String, String> p, User u) {
        for (Store.Message m : store.messages) {
            if (m.id.equals(str(p.get("messageid")).trim()) && m.userId.equals(u.id)) {
                if (m.status == 0) {
                    m.status = 1;
                    m.readTime = Store.now();
                }
                return ok(messageRow(m), "");
            }
        }
        return fail("消息不存在");
    }

    Reply coupons(String userName) {
        JsonArray a = new JsonArray();
        for (Store.Coupon c : store.coupons) {
            if (c.userName.equals(userName)) {
                a.add(obj("UserName", c.userName, "Money", money(c.money), "StartTime", c.startTime,
                        "EndTime", c.endTime, "IsUsed", c.used));
            }
        }
        return ok(a, "");
    }

    Reply mobInfo() {
        Store.Org org = store.org;
        return ok(obj("MobileForAbout", store.about, "MobileForHelp", store.help, "MobileForRule", store.rule,
                "MobileContactTel", store.contactTel, "RegProtect", store.regProtect,
                "SupplierOrg", obj("OrgName", org.name, "OrgAdr", org.address, "OrgTel", org.tel, "OrgZip", org.zip)), "");
    }

    Reply sharePage(String id) {
        Item i = store.item(id);
        if (i == null) return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        return html("<h3>" + i.name + "</h3><p>" + str(i.author) + "</p><img src=\"" + itemImage(i, "icon")
                + "\"><p>状态：" + STATUS[i.status] + "</p><p>当前价：" + text(store.topPrice(i.id)) + " 元</p>");
    }

    /** Bytes for an image path this server handed out (lower-case path), or null. */
    byte[] image(String path) {
        byte[] uploaded = store.uploads.get(path);
        if (uploaded != null) return uploaded;
        Matcher m = ITEM_IMAGE.matcher(path);
        if (m.matches()) {
            Item i = null;
            for (Item x : store.items) if (x.id.equalsIgnoreCase(m.group(1))) i = x;
            if (i != null && (m.group(3) == null || Integer.parseInt(m.group(3)) <= i.images)) return placeholder;
        }
        for (User u : store.users) {
            if (u.certificateImg != null && u.certificateImg.toLowerCase().equals(BASE + path)) return placeholder;
        }
        return null;
    }

    // ---- small helpers ------------------------------------------------------------------------

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
            o.add((String) kv[n], e);
        }
        return o;
    }

    static String str(String s) { return s == null ? "" : s; }

    /** Money with two decimals, as a JSON number. */
    static BigDecimal money(BigDecimal v) { return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP); }

    /** Money with two decimals, as text. */
    static String text(BigDecimal v) { return money(v).toPlainString(); }

    /** A positive amount, or null when the text is not one. */
    static BigDecimal toMoney(String s) {
        try {
            BigDecimal v = new BigDecimal(str(s).trim());
            return v.signum() > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One page (1-based page, default size 10) of a list. */
    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(1, toInt(p.get("size"), 10)), page = Math.max(1, toInt(p.get("page"), 1));
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    /** Query or form text to parameters; names ignore case. */
    static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> m = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    static String enc(String s) throws IOException { return URLEncoder.encode(s, "UTF-8"); }

    static byte[] digest(String algorithm, String s) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    /** A header line (ISO-8859-1, CRLF or LF ended), or null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') if (ch != '\r') sb.append((char) ch);
        return ch == -1 && sb.length() == 0 ? null : sb.toString();
    }

    static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[Math.max(0, n)];
        for (int off = 0, got; off < b.length; off += got) {
            if ((got = in.read(b, off, b.length - off)) < 0) throw new IOException("body cut short");
        }
        return b;
    }

    static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
