package standin.api;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the API stand-in. It is filled from data.json (field names there match the
 * fields below) and afterwards changes only through the server's calls. Every public method is
 * synchronized, so tests may read it while the server runs.
 */
public class Store {
    public static class Category { public String id, name; }
    public static class Org { public String name, address, tel, zip; }
    public static class Supplier { public String id, name, type, leader, tel, address, offlineMan, offlineTel, certificateNumb; }
    public static class Attr { public String name, value; }

    public static class Item {
        public String id, num, name, author, type, supplierId, desc, spec, createTime;
        public String exhibitionBegin, exhibitionEnd, auctionBegin, auctionEnd;
        public int tradeType, status, hit, images = 2;
        public BigDecimal floor, step, reference, deposit;
        public List<Attr> attrs = new ArrayList<Attr>();
    }

    public static class User {
        public String id, userName, password, realName, tel, sex, pic, buyerType = "1", qq, email, province, address;
        public String receiveAddr, receiveUser, receiveTel, certificateNumb, certificateImg;
        public String bankUserName, bankNumber, bankFullName, addTime;
        public int accountStatus;
        public BigDecimal balance = BigDecimal.ZERO;
    }

    public static class Bid { public String id, itemId, userId, time; public BigDecimal offer; }
    public static class Follow { public String id, userId, itemId; }
    public static class Message { public String id, userId, content, addTime, readTime; public int status; }
    public static class Coupon { public String userName, startTime, endTime; public BigDecimal money; public boolean used; }

    public static class Order {
        public String id, itemId, userId, orderTime, receiver, receiverAdress, receiverTel;
        public String shippingDate, overDate, express, expressCode;
        public int status;
        public Integer outboundType;
        public BigDecimal dealPrice, advancePayment;
    }

    /** An account movement. changeType 0 = money out, 1 = money in. */
    public static class Record {
        public String id, userId, recordId, reason, remarks, state, time;
        public int changeType;
        public BigDecimal amount, before, after, real;
    }

    public static class Recharge { public String id, userId, state, time; public int payType; public BigDecimal amount; }

    public String latestVersion, downUrl, about, help, rule, contactTel, regProtect;
    public Org org;
    public List<Category> categories = new ArrayList<Category>();
    public List<Supplier> suppliers = new ArrayList<Supplier>();
    public List<User> users = new ArrayList<User>();
    public List<Item> items = new ArrayList<Item>();
    public List<Bid> bids = new ArrayList<Bid>();
    public List<Follow> follows = new ArrayList<Follow>();
    public List<Order> orders = new ArrayList<Order>();
    public List<Message> messages = new ArrayList<Message>();
    public List<Coupon> coupons = new ArrayList<Coupon>();
    public List<Record> records = new ArrayList<Record>();
    public List<Recharge> recharges = new ArrayList<Recharge>();

    /** Codes "sent" by SMS: key "reg:"+phone or "pwd:"+phone. lastSms: phone to last code. */
    transient Map<String, String> codes = new HashMap<String, String>();
    transient Map<String, String> lastSms = new HashMap<String, String>();
    /** Uploaded images: lower-case URL path to bytes. */
    transient Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    transient int seq = 5000;

    public static Store load(InputStream in) {
        Store s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
        s.codes = new HashMap<String, String>();
        s.lastSms = new HashMap<String, String>();
        s.uploads = new HashMap<String, byte[]>();
        s.seq = 5000;
        return s;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    synchronized String nextId() { return String.valueOf(++seq); }

    // ---- look-ups -------------------------------------------------------------------------

    public synchronized User user(String userName) {
        for (User u : users) if (u.userName.equals(userName)) return u;
        return null;
    }

    public synchronized User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public synchronized Item item(String id) {
        for (Item i : items) if (i.id.equals(id)) return i;
        return null;
    }

    public synchronized Supplier supplier(String id) {
        for (Supplier s : suppliers) if (s.id.equals(id)) return s;
        return new Supplier();
    }

    /** Bids on an item, oldest first. */
    public synchronized List<Bid> bidsOn(String itemId) {
        List<Bid> r = new ArrayList<Bid>();
        for (Bid b : bids) if (b.itemId.equals(itemId)) r.add(b);
        return r;
    }

    /** The highest bid on an item (the earliest of equal ones), or null. */
    public synchronized Bid topBid(String itemId) {
        Bid top = null;
        for (Bid b : bidsOn(itemId)) if (top == null || b.offer.compareTo(top.offer) > 0) top = b;
        return top;
    }

    /** Current top price of an item: its top bid, or the floor price when nobody has bid. */
    public synchronized BigDecimal topPrice(String itemId) {
        Item i = item(itemId);
        Bid top = topBid(itemId);
        return top != null ? top.offer : i == null ? null : i.floor;
    }

    public synchronized int bidderCount(String itemId) {
        Set<String> s = new LinkedHashSet<String>();
        for (Bid b : bidsOn(itemId)) s.add(b.userId);
        return s.size();
    }

    public synchronized BigDecimal balance(String userName) {
        User u = user(userName);
        return u == null ? null : u.balance;
    }

    public synchronized void setLatestVersion(String version) { latestVersion = version; }

    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    public synchronized Follow follow(String userId, String itemId) {
        for (Follow f : follows) if (f.userId.equals(userId) && f.itemId.equals(itemId)) return f;
        return null;
    }

    /**
     * Orders of a user, the latest made first. An order exists for every ended item (status 3 or 4)
     * with a top bid; it is made on first sight, and entries preset in the data file (by itemId)
     * are completed from the item and its top bid.
     */
    public synchronized List<Order> ordersOf(String userId) {
        for (Item i : items) {
            Bid top = topBid(i.id);
            if ((i.status != 3 && i.status != 4) || top == null) continue;
            Order o = null;
            for (Order x : orders) if (x.itemId.equals(i.id)) o = x;
            if (o == null) { o = new Order(); o.itemId = i.id; orders.add(o); }
            if (o.id == null) o.id = "O" + i.id;
            if (o.userId == null) o.userId = top.userId;
            if (o.dealPrice == null) o.dealPrice = top.offer;
            if (o.advancePayment == null) o.advancePayment = i.deposit != null ? i.deposit.min(o.dealPrice) : BigDecimal.ZERO;
            if (o.orderTime == null) o.orderTime = i.auctionEnd;
        }
        List<Order> r = new ArrayList<Order>();
        for (int k = orders.size() - 1; k >= 0; k--) if (userId.equals(orders.get(k).userId)) r.add(orders.get(k));
        return r;
    }

    public synchronized Record addRecord(User u, int changeType, BigDecimal amount, BigDecimal before, String reason,
                                         String remarks, String state, String recordId) {
        Record r = new Record();
        r.id = nextId();
        r.userId = u.id;
        r.recordId = recordId;
        r.changeType = changeType;
        r.amount = amount;
        r.before = before;
        r.after = u.balance;
        r.real = before.subtract(u.balance).abs();
        r.reason = reason;
        r.remarks = remarks;
        r.state = state;
        r.time = now();
        records.add(r);
        return r;
    }
}
