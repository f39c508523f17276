// Stand-in for the app's servers: the back end's data (seeded from data.json) and its operations.
package com.cyrero.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    public static class Account {
        public int id;
        public String email, password, uid, supplier_name, supplier_preview, posId, xpoint, ypoint, advertisement;
        public List<String> location_ids = new ArrayList<>();
        public double marketRate, balance;
        public boolean deviceCheck;
        public List<String> macs = new ArrayList<>();

        public String storeId() {
            return location_ids.get(1);
        }
    }

    public static class Sub {
        public int id;
        public String email, password, parent;
        public Map<String, Integer> access = new TreeMap<>();
        public List<String> macs = new ArrayList<>();
    }

    public static class Member {
        public String memberId, nickname, phone, face;
    }

    public static class Order {
        public String order_id, merchant, phone, merchant_name, transaction_type, transaction_status, order_time;
        public String refuseReason, revokeType, handled_time;
        public int user_id;
        public double order_money, pay_money, balanceValue;
    }

    public static class Card {
        public String bindId, merchant, cardName, bankCardNum, cardType, openState;
    }

    public static class Recharge {
        public String order_id, merchant, order_time, transaction_type, rech_state;
        public double order_money;
    }

    public static class Payment {
        public String order_id, merchant, createtime;
        public int cents;
        public boolean used, refunded;
    }

    public static class Packet {
        public String transactionNo, storeId, adver_content, releaseTime, transactionId;
        public int bonus_type, bonusCount;
        public double bonusValue, singlemoney, range;
        public List<Grab> grabs = new ArrayList<>();
    }

    public static class Grab {
        public String user_name, face, receiveTime;
        public double bonusValue;
    }

    public static class Message {
        public String merchant, memberIds, phones, title, content, messageType, preview, storeId, time;
    }

    public static class Application {
        public String phone, shop_name, address, user_name, time;
    }

    public static class Version {
        public int versionCode;
        public String versionName, versionUrl, versionMessage;
    }

    public List<Account> accounts = new ArrayList<>();
    public List<Sub> subs = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    public List<Recharge> recharges = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Packet> packets = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Application> applications = new ArrayList<>();
    public Map<String, String> sms = new HashMap<>();
    public Version version = new Version();
    int seq = 5000;

    static final Gson G = new Gson();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> CONFIRMED = Arrays.asList("00", "05", "06");

    static Store load(String path) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        // Gson fills the lists straight from the seed after dates() has rewritten the relative
        // stamps. The first account then supplies any merchant or store that a seed record leaves
        // out, so data.json needs at least one account or get(0) throws.
        Store s = G.fromJson(dates(JsonParser.parseString(text)), Store.class);
        Account first = s.accounts.get(0);
        for (Order o : s.orders) {
            if (o.merchant == null) o.merchant = first.uid;
            Member m = s.member("" + o.user_id);
            if (o.phone == null) o.phone = m != null ? m.phone : "";
            if (o.merchant_name == null) o.merchant_name = s.account(o.merchant).supplier_name;
            // The part of an order not paid in cash is derived rather than seeded and rounded to
            // cents: order_money 30 and pay_money 25.5 give 4.5.
            o.balanceValue = r2(o.order_money - o.pay_money);
        }
        for (Card c : s.cards) if (c.merchant == null) c.merchant = first.uid;
        for (Recharge r : s.recharges) if (r.merchant == null) r.merchant = first.uid;
        for (Payment p : s.payments) if (p.merchant == null) p.merchant = first.uid;
        for (Packet p : s.packets) if (p.storeId == null) p.storeId = first.storeId();
        return s;
    }

    // {"daysAgo": n, "time": "HH:mm:ss"} becomes "yyyy-MM-dd HH:mm:ss" relative to today
    static JsonElement dates(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, dates(a.get(i)));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("daysAgo"))
                return new JsonPrimitive(LocalDate.now().minusDays(o.get("daysAgo").getAsInt()) + " " + o.get("time").getAsString());
            for (String k : new ArrayList<>(o.keySet())) o.add(k, dates(o.get(k)));
        }
        return e;
    }

    public Account account(String key) {
        for (Account a : accounts) if (key.equals(a.email) || key.equals(a.uid) || key.equals(a.storeId())) return a;
        return null;
    }

    public Sub sub(String key) {
        for (Sub s : subs) if (key.equals("" + s.id) || key.equals(s.email)) return s;
        return null;
    }

    public Member member(String id) {
        for (Member m : members) if (id.equals(m.memberId)) return m;
        return null;
    }

    public Order order(String id) {
        for (Order o : orders) if (id.equals(o.order_id)) return o;
        return null;
    }

    public Card card(String id) {
        for (Card c : cards) if (id.equals(c.bindId)) return c;
        return null;
    }

    Payment payment(String id) {
        for (Payment p : payments) if (id.equals(p.order_id)) return p;
        return null;
    }

    static String s(JsonObject q, String k) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static int i(JsonObject q, String k, int def) {
        try {
            return (int) Double.parseDouble(s(q, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "").trim();
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], G.toJsonTree(kv[k + 1]));
        return o;
    }

    static JsonObject res(String result, String msg) {
        return obj("result", result, "msg", msg);
    }

    // date bound: "", yyyy-M-d or yyyy-M-d H:m:s; a date-only end is inclusive
    static String bound(String v, boolean end) {
        // Stamps are compared as strings in in(), so bounds are zero-padded to full width. A
        // date-only end is moved to 23:59:59 so that the whole day is included. An empty start ""
        // sorts before every stamp, and an empty end "9999" sorts after every stamp.
        if (v.isEmpty()) return end ? "9999" : "";
        String[] dt = v.trim().split(" +"), d = dt[0].split("-");
        int[] t = end ? new int[]{23, 59, 59} : new int[3];
        if (dt.length > 1) {
            String[] h = dt[1].split(":");
            for (int k = 0; k < 3; k++) t[k] = k < h.length ? Integer.parseInt(h[k]) : 0;
        }
        return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", Integer.parseInt(d[0]), Integer.parseInt(d[1]),
                Integer.parseInt(d[2]), t[0], t[1], t[2]);
    }

    static boolean in(String time, String from, String to) {
        return time.compareTo(from) >= 0 && time.compareTo(to) <= 0;
    }

    static JsonObject page(List<?> all, JsonObject q) {
        // The page size comes from "rows", then "row", then 10; page numbers below 1 become 1.
        // With 25 records, size 10 and page 3, the sublist is 20 to 25. Page 4 gives an empty
        // list, but total still reports 25.
        int size = i(q, "rows", i(q, "row", 10)), p = Math.max(1, i(q, "page", 1)), n = all.size();
        if (size <= 0) size = 10;
        return obj("total", n, "page", p, "rows", all.subList(Math.min((p - 1) * size, n), Math.min(p * size, n)));
    }

    List<Order> orders(Account a, Predicate<Order> f) {
        return orders.stream().filter(o -> a != null && a.uid.equals(o.merchant) && f.test(o))
                .sorted(Comparator.comparing((Order o) -> o.order_time).thenComparing(o -> o.order_id).reversed())
                .collect(Collectors.toList());
    }

    List<Order> confirmed(Account a, JsonObject q) {
        String from = bound(s(q, "start_date"), false), to = bound(s(q, "end_date"), true);
        return orders(a, o -> CONFIRMED.contains(o.transaction_status) && in(o.order_time, from, to));
    }

    JsonObject report(Order o) {
        Member m = member("" + o.user_id);
        return obj("memberId", "" + o.user_id, "nickname", m == null ? "" : m.nickname, "phone", o.phone,
                "face", m == null ? "" : m.face, "requestValue", o.order_money, "transactionNo", o.order_id,
                "transactionTime", o.order_time);
    }

    public synchronized JsonObject socket(JsonObject q) {
        String t = s(q, "user_type"), m = q.has("merchant_id") ? s(q, "merchant_id") : s(q, "user_id");
        // A merchant id may carry a leading B, which is dropped before the account is looked up by
        // email, uid or store id. An unknown id leaves a null here, and the handlers answer that
        // case themselves.
        Account a = account(m.startsWith("B") ? m.substring(1) : m);
        try {
            switch (t) {
                case "queryTransactionOrder": return orderList(a, q);
                case "confirmOrder": return decide(a, q, "11", "00", "确认收款成功");
                case "revokeOrder": return decide(a, q, "11", "01", "订单已撤销");
                case "canleOrder":
                    String to = s(q, "transactionStatus");
                    if (!to.equals("06") && !to.equals("07")) return res("0", "操作有误");
                    return decide(a, q, "05", to, to.equals("06") ? "已拒绝退款" : "已同意退款");
                case "queryMarketBaseInfo": {
                    String tt = s(q, "transactionTime"), day = tt.isEmpty() ? LocalDate.now().toString() : bound(tt, false).substring(0, 10);
                    List<Order> l = orders(a, o -> CONFIRMED.contains(o.transaction_status) && o.order_time.startsWith(day));
                    if (a == null) return obj("result", 0, "count", 0, "marketFee", 0, "marketRate", 0);
                    return obj("result", 1, "count", l.size(), "marketFee", r2(l.stream().mapToDouble(o -> o.order_money).sum()),
                            "marketRate", a.marketRate);
                }
                case "updateDiscountRate": {
                    double r = d(s(q, "new_discount"));
                    if (a == null || r <= 0 || r >= 1) return obj("result", 0, "msg", "修改失败");
                    a.marketRate = r2(r);
                    return obj("result", 1, "msg", "修改成功");
                }
                case "queryTransactionSummary": return summary(a, q);
                case "queryTransactionList":
                    return page(confirmed(a, q).stream().map(this::report).collect(Collectors.toList()), q);
                case "queryOftenConsumption": return members(a, q, true);
                case "queryLessConsumption": return members(a, q, false);
                case "queryMemberConsumptionList": {
                    String id = s(q, "member_id");
                    return page(confirmed(a, q).stream().filter(o -> id.equals("" + o.user_id)).map(this::report)
                            .collect(Collectors.toList()), q);
                }
                case "appSendMessageForMember": return message(a, q);
                case "queryAppSendMessageForMemberCount":
                    return obj("result", "1", "count", a == null ? 0 : messages.stream().filter(x -> a.uid.equals(x.merchant)).count());
                case "queryBindCard":
                    return page(cards.stream().filter(c -> a != null && a.uid.equals(c.merchant)).collect(Collectors.toList()), q);
                case "bindCard": return bindCard(a, q);
                case "unbindCard": {
                    Card c = card(s(q, "bindid"));
                    if (a == null || c == null || !a.uid.equals(c.merchant)) return res("0", "银行卡不存在");
                    cards.remove(c);
                    return res("1", "解绑成功");
                }
                case "setOpenState": {
                    Card c = card(s(q, "bindId"));
                    String st = s(q, "state");
                    if (c == null || !(st.equals("00") || st.equals("01"))) return obj("flag", false, "msg", "银行卡不存在");
                    c.openState = st;
                    return obj("flag", true, "msg", st.equals("00") ? "已启用" : "已停用");
                }
                case "query":
                    return a == null ? res("0", "商户不存在") : obj("result", "1", "amt", String.format(Locale.ROOT, "%.2f", a.balance));
                case "queryrechlist": {
                    JsonObject r = page(recharges.stream().filter(x -> a != null && a.uid.equals(x.merchant))
                            .sorted(Comparator.comparing((Recharge x) -> x.order_time).reversed()).collect(Collectors.toList()), q);
                    for (JsonElement e : r.getAsJsonArray("rows")) {
                        JsonObject o = e.getAsJsonObject();
                        o.addProperty("order_money", String.format(Locale.ROOT, "%.2f", o.get("order_money").getAsDouble()));
                    }
                    return r;
                }
                case "recharge": return recharge(a, q);
                case "red_packet": return redPacket(a, q);
                case "cancel": {
                    Payment p = payment(s(q, "or_order_id"));
                    if (a == null || p == null || !a.uid.equals(p.merchant)) return res("0", "订单不存在");
                    if (p.used) return res("0", "红包已发放，不能退款");
                    // The refund is done in whole cents and capped at what was paid. A balance of
                    // 10.00, pay_money 500 and a payment of 300 cents give 13.00. Only the first
                    // cancel credits anything, but each later cancel still reports success.
                    if (!p.refunded) a.balance = (Math.round(a.balance * 100) + Math.min(i(q, "pay_money", 0), p.cents)) / 100.0;
                    p.refunded = true;
                    return res("1", "退款成功");
                }
                case "merchantQuerySentBonus": return sentBonus(a, q);
                case "merchantQueryGrabBonus": {
                    String no = s(q, "transactionNo");
                    List<Grab> l = new ArrayList<>();
                    for (Packet p : packets)
                        if (a != null && p.storeId.equals(a.storeId()) && p.transactionNo.equals(no)) l.addAll(p.grabs);
                    l.sort(Comparator.comparing((Grab g) -> g.receiveTime).reversed());
                    return page(l, q);
                }
            }
            return res("0", "未知请求");
        } catch (RuntimeException e) {
            return res("0", "请求有误");
        }
    }

    JsonObject orderList(Account a, JsonObject q) {
        String st = s(q, "transactionStatus"), ty = s(q, "transactionType"), phone = s(q, "memberPhone"), no = s(q, "transactionNo");
        String type = ty.length() == 1 ? "0" + ty : ty, from = bound(s(q, "start_date"), false), to = bound(s(q, "end_date"), true);
        double min = d(s(q, "minValue")), max = d(s(q, "maxValue"));
        int member = i(q, "user_id", 0);
        JsonObject r = page(orders(a, o -> (st.isEmpty() || (st.equals("3") ? CONFIRMED.contains(o.transaction_status)
                : st.equals(o.transaction_status))) && (type.isEmpty() || type.equals(o.transaction_type))
                && (phone.isEmpty() || o.phone.contains(phone) || o.order_id.contains(phone))
                && (no.isEmpty() || no.equals(o.order_id)) && (min <= 0 || o.order_money >= min)
                && (max <= 0 || o.order_money <= max) && (member == 0 || member == o.user_id)
                && in(o.order_time, from, to)), q);
        String today = LocalDate.now().toString();
        r.addProperty("state", !orders(a, o -> "01".equals(o.transaction_type) && "11".equals(o.transaction_status)
                && o.order_time.startsWith(today)).isEmpty());
        return r;
    }

    JsonObject decide(Account a, JsonObject q, String from, String to, String ok) {
        Order o = order(s(q, "order_id"));
        if (a == null || o == null || !a.uid.equals(o.merchant)) return res("0", "订单不存在");
        if (!from.equals(o.transaction_status)) return res("0", "订单已处理");
        o.transaction_status = to;
        o.handled_time = now();
        if (to.equals("01")) {
            o.refuseReason = s(q, "refuseReason");
            o.revokeType = s(q, "revokeType");
        }
        return res("1", ok);
    }

    JsonObject summary(Account a, JsonObject q) {
        List<Order> l = confirmed(a, q);
        Map<String, List<Order>> days = new TreeMap<>(Comparator.reverseOrder());
        for (Order o : l) days.computeIfAbsent(o.order_time.substring(0, 10), k -> new ArrayList<>()).add(o);
        List<JsonObject> rows = new ArrayList<>();
        days.forEach((day, os) -> rows.add(obj("day", day, "dayCount", os.size(),
                "dayOnlinePaymentTotal", sum(os, o -> !"02".equals(o.transaction_type), o -> o.pay_money),
                "dayLinePaymentTotal", sum(os, o -> "02".equals(o.transaction_type), o -> o.pay_money),
                "dayIntegralPayment", sum(os, o -> true, o -> o.balanceValue),
                "dayTotalAmount", sum(os, o -> true, o -> o.order_money))));
        JsonObject r = page(rows, q);
        r.addProperty("transTotal", l.size());
        r.addProperty("onlinePaymentTotal", sum(l, o -> !"02".equals(o.transaction_type), o -> o.pay_money));
        r.addProperty("linePaymentTotal", sum(l, o -> "02".equals(o.transaction_type), o -> o.pay_money));
        r.addProperty("integralPayment", sum(l, o -> true, o -> o.balanceValue));
        r.addProperty("totalAmount", sum(l, o -> true, o -> o.order_money));
        return r;
    }

    static double sum(List<Order> l, Predicate<Order> f, java.util.function.ToDoubleFunction<Order> v) {
        return r2(l.stream().filter(f).mapToDouble(v).sum());
    }

    JsonObject members(Account a, JsonObject q, boolean often) {
        String from = bound(s(q, "start_date"), false), c = s(q, "count").replaceAll("\\D", "");
        int n = c.isEmpty() ? -1 : Integer.parseInt(c);
        Map<Integer, List<Order>> per = new LinkedHashMap<>();
        for (Order o : orders(a, o -> CONFIRMED.contains(o.transaction_status) && o.order_time.compareTo(from) >= 0))
            per.computeIfAbsent(o.user_id, k -> new ArrayList<>()).add(o);
        List<JsonObject> rows = new ArrayList<>();
        per.forEach((id, os) -> {
            if (n < 0 || (often ? os.size() >= n : os.size() <= n)) {
                JsonObject r = report(os.get(0));
                r.remove("transactionNo");
                r.remove("transactionTime");
                r.addProperty("requestValue", sum(os, o -> true, o -> o.order_money));
                r.addProperty("count", os.size());
                rows.add(r);
            }
        });
        Comparator<JsonObject> cmp = Comparator.comparingInt(r -> r.get("count").getAsInt());
        rows.sort(often ? cmp.reversed() : cmp);
        return page(rows, q);
    }

    JsonObject message(Account a, JsonObject q) {
        String type = s(q, "messageType");
        if (a == null) return obj("result", "0", "info", "商户不存在");
        if (s(q, "memberIds").isEmpty()) return obj("result", "0", "info", "没有可发送的会员");
        if (s(q, "content").isEmpty()) return obj("result", "0", "info", "消息内容不能为空");
        if (!type.matches("[01]{3}") || type.equals("000")) return obj("result", "0", "info", "请选择发送方式");
        Message m = G.fromJson(q, Message.class);
        m.merchant = a.uid;
        m.time = now();
        messages.add(m);
        return obj("result", "1", "info", "发送成功");
    }

    JsonObject bindCard(Account a, JsonObject q) {
        String name = s(q, "cardName"), no = s(q, "bankCardNum").replace(" ", ""), type = s(q, "cardType");
        if (a == null) return res("0", "商户不存在");
        if (name.isEmpty() || !no.matches("\\d{12,19}")) return res("0", "银行名称或卡号有误");
        if (!type.equals("00") && !type.equals("01")) return res("0", "卡类型有误");
        for (Card c : cards) if (a.uid.equals(c.merchant) && no.equals(c.bankCardNum)) return res("0", "该卡已绑定");
        Card c = new Card();
        c.bindId = "" + (++seq);
        c.merchant = a.uid;
        c.cardName = name;
        c.bankCardNum = no;
        c.cardType = type;
        c.openState = "00";
        cards.add(c);
        return res("1", "绑定成功");
    }

    JsonObject recharge(Account a, JsonObject q) {
        String type = s(q, "transaction_type");
        int cents = (int) d(s(q, "pay_money"));
        if (a == null) return res("0", "商户不存在");
        if (!Arrays.asList("04", "05", "06").contains(type)) return res("0", "支付方式有误");
        if (cents <= 0) return res("0", "充值金额有误");
        Recharge r = new Recharge();
        r.order_id = "R" + (++seq);
        r.merchant = a.uid;
        r.order_time = now();
        r.transaction_type = type;
        r.rech_state = "11";
        r.order_money = cents / 100.0;
        recharges.add(r);
        return obj("result", "1", "order_id", r.order_id, "pay_url", "http://www.store-service.example/pay/" + r.order_id);
    }

    JsonObject redPacket(Account a, JsonObject q) {
        int cents = (int) d(s(q, "pay_money"));
        if (a == null) return res("0", "商户不存在");
        if (cents <= 0) return res("0", "金额有误");
        // The balance is compared in cents, so 12.34 must cover at least the 1234 requested. The
        // deduction happens at once, before any packet is sent.
        if (cents > Math.round(a.balance * 100)) return res("0", "余额不足");
        a.balance = (Math.round(a.balance * 100) - cents) / 100.0;
        Payment p = new Payment();
        p.order_id = "P" + (++seq);
        p.merchant = a.uid;
        p.cents = cents;
        p.createtime = now();
        payments.add(p);
        return obj("result", "1", "order_id", p.order_id, "msg", "支付成功");
    }

    JsonObject sentBonus(Account a, JsonObject q) {
        // A date of 5 characters has its single-digit month padded; with 6 or more, characters 5
        // and 6 are the month. Anything shorter than 5 gives an empty prefix, which matches every
        // packet of the store.
        String d = s(q, "date"), ym = d.length() < 5 ? "" : d.substring(0, 4) + "-" + (d.length() == 5 ? "0" + d.substring(4) : d.substring(4, 6));
        List<JsonObject> rows = new ArrayList<>();
        double total = 0;
        for (Packet p : packets) {
            if (a == null || !p.storeId.equals(a.storeId()) || !p.releaseTime.startsWith(ym)) continue;
            JsonObject o = G.toJsonTree(p).getAsJsonObject();
            o.remove("grabs");
            o.addProperty("yqCount", p.grabs.size());
            rows.add(o);
            total += p.bonusValue;
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("releaseTime").getAsString()).reversed());
        JsonObject r = page(rows, q);
        r.addProperty("totalAmount", r2(total));
        return r;
    }

    public synchronized JsonObject mapi(String act, Map<String, String> p) {
        switch (act) {
            case "business_login": return login(p);
            case "assigned_applic": {
                Application x = new Application();
                x.phone = v(p, "phone");
                x.shop_name = v(p, "shop_name");
                x.address = v(p, "address");
                x.user_name = v(p, "user_name");
                x.time = now();
                if (x.phone.isEmpty() || x.shop_name.isEmpty() || x.address.isEmpty()) return obj("return", 0, "info", "申请信息不完整");
                for (Application y : applications) if (y.phone.equals(x.phone)) return obj("return", 0, "info", "该手机号已提交申请");
                applications.add(x);
                return obj("return", 1, "info", "申请成功");
            }
            case "updateaccount": {
                Account a = account(v(p, "email"));
                if (a == null || !a.email.equals(v(p, "email"))) return obj("return", 0, "status", 0, "info", "账号不存在");
                if (!a.password.equals(v(p, "pwd"))) return obj("return", 0, "status", 0, "info", "原密码错误");
                if (v(p, "upd_password").isEmpty()) return obj("return", 0, "status", 0, "info", "新密码不能为空");
                a.password = v(p, "upd_password");
                return obj("return", 1, "status", 1, "info", "修改成功");
            }
            case "business_edit_number": return editNumber(p);
            case "business_number_access": {
                Sub s = sub(v(p, "id"));
                JsonArray l = new JsonArray();
                if (s != null) s.access.forEach((k, x) -> l.add(obj("id", k, "module_auth", x)));
                return obj("return", s == null ? 0 : 1, "access", l);
            }
            case "business_number_list": {
                Account a = account(v(p, "email"));
                for (Sub s : subs)
                    if (a != null && a.uid.equals(s.parent)) return obj("return", 1, "id", s.id, "email", s.email);
                return obj("return", 0, "info", "暂无子账号");
            }
            case "supplieradvertisement": {
                Account a = account(v(p, "id"));
                String c = v(p, "content");
                if (a == null) return obj("return", 0, "info", "商户不存在");
                if (!c.isEmpty()) a.advertisement = c;
                return obj("return", 1, "info", a.advertisement);
            }
            case "xypoint": {
                Account a = account(v(p, "id"));
                double x = d(v(p, "xpoint")), y = d(v(p, "ypoint"));
                if (a == null || x == 0 || y == 0 || Math.abs(x) > 180 || Math.abs(y) > 90) return obj("return", 0, "info", "位置有误");
                a.xpoint = v(p, "xpoint");
                a.ypoint = v(p, "ypoint");
                return obj("return", 1, "info", "店铺位置已更新，请重新登录");
            }
        }
        return null;
    }

    JsonObject login(Map<String, String> p) {
        String email = v(p, "email"), mac = v(p, "mac");
        // Names longer than 11 characters are looked up only as sub-accounts, which sign in with
        // the parent account and their own password. Shorter names are looked up only as main
        // accounts.
        Sub s = email.length() > 11 ? sub(email) : null;
        Account a = s != null ? account(s.parent) : email.length() > 11 ? null : account(email);
        if (a == null || !a.email.equals(s != null ? a.email : email) || !v(p, "pwd").equals(s != null ? s.password : a.password))
            return obj("return", 0, "info", "账号或密码错误");
        List<String> macs = s != null ? s.macs : a.macs;
        // When the account checks devices, an unknown mac logs in only with ck=1. A mac that logs
        // in is remembered, so the next login from it needs no ck.
        int status = !a.deviceCheck || macs.contains(mac) || v(p, "ck").equals("1") ? 1 : 0;
        if (status == 1 && !mac.isEmpty() && !macs.contains(mac)) macs.add(mac);
        JsonObject item = obj("id", a.id, "uid", a.uid, "supplier_name", a.supplier_name, "supplier_preview", a.supplier_preview,
                "posId", a.posId, "xpoint", a.xpoint, "ypoint", a.ypoint, "status", status, "location_ids", a.location_ids,
                "access", new JsonArray());
        if (s != null) {
            item.addProperty("number_id", "" + s.id);
            s.access.forEach((k, x) -> item.getAsJsonArray("access").add(obj("id", k, "module_auth", x)));
        }
        return obj("return", 1, "user_login_status", status, "item", item, "info", status == 1 ? "登录成功" : "新设备登录，请获取验证码");
    }

    JsonObject editNumber(Map<String, String> p) {
        String email = v(p, "email"), pwd = v(p, "pwd");
        Sub s = sub(v(p, "id"));
        if (p.containsKey("role_access")) {
            if (s == null || v(p, "role_access").isEmpty()) return obj("return", 0, "info", "设置失败");
            List<String> granted = new ArrayList<>();
            for (String t : v(p, "role_access").split(",")) granted.add(t.split("_")[0]);
            s.access.replaceAll((k, x) -> granted.contains(k) ? 1 : 0);
            return obj("return", 1, "info", "设置成功");
        }
        if (p.containsKey("password")) {
            if (s == null || !s.password.equals(v(p, "password"))) return obj("return", 0, "info", "原密码错误");
            if (pwd.isEmpty()) return obj("return", 0, "info", "新密码不能为空");
            s.password = pwd;
            return obj("return", 1, "info", "修改成功");
        }
        // A new or renamed sub-account name must be 13 characters, and its first 11 must be an
        // existing account's email. The name must also not already be used by any account or
        // sub-account.
        Account a = email.length() == 13 ? account(email.substring(0, 11)) : null;
        boolean taken = account(email) != null || sub(email) != null;
        if (!v(p, "id").isEmpty()) {
            if (s == null || a == null || !a.uid.equals(s.parent) || (taken && !email.equals(s.email)))
                return obj("return", 0, "info", "修改失败");
            s.email = email;
            return obj("return", 1, "info", "修改成功");
        }
        if (a == null || !a.email.equals(email.substring(0, 11)) || taken || pwd.isEmpty()) return obj("return", 0, "info", "添加失败");
        for (Sub x : subs) if (a.uid.equals(x.parent)) return obj("return", 0, "info", "只能添加一个子帐号");
        s = new Sub();
        s.id = ++seq;
        s.email = email;
        s.password = pwd;
        s.parent = a.uid;
        for (String m : new String[]{"6", "7", "8", "9"}) s.access.put(m, 0);
        subs.add(s);
        return obj("return", 1, "id", s.id, "info", "添加成功");
    }

    public synchronized JsonObject checkAppfield(Map<String, String> p) {
        String phone = v(p, "phone"), num = v(p, "num");
        if (phone.isEmpty() || num.isEmpty()) return obj("status", 0, "info", "手机号码有误");
        sms.put(phone, num);
        return obj("status", 1, "info", "验证码已发送");
    }

    public synchronized JsonObject sendPasswordPhone(Map<String, String> p) {
        Account a = account(v(p, "email"));
        if (a == null || !a.email.equals(v(p, "email"))) return obj("return", 0, "info", "账号不存在");
        if (v(p, "code").isEmpty()) return obj("return", 0, "info", "密码不能为空");
        a.password = v(p, "code");
        return obj("return", 1, "info", "密码重置成功");
    }

    public synchronized JsonObject sendBonus(Map<String, String> p) {
        Account a = account(v(p, "businessId"));
        Payment pay = payment(v(p, "transactionId"));
        double value = d(v(p, "bonusValue")), single = d(v(p, "singlemoney")), range = d(v(p, "range"));
        int count = (int) d(v(p, "bonuscount"));
        // Each payment funds one packet, and its amount must match the payment to within a cent.
        // The total must also allow at least 0.01 per packet, and a fixed single amount times the
        // count must equal the total. For example, 3 packets of 0.50 need a total of 1.50.
        if (a == null || pay == null || !a.uid.equals(pay.merchant) || pay.used || pay.refunded || count <= 0 || range <= 0
                || Math.abs(pay.cents - value * 100) >= 1 || value < count * 0.01
                || (single > 0 && Math.abs(single * count - value) >= 0.01))
            return obj("return", 0, "info", "红包发放失败");
        Packet k = new Packet();
        k.transactionNo = "HB" + (++seq);
        k.storeId = a.storeId();
        k.bonus_type = single > 0 ? 0 : 1;
        k.bonusCount = count;
        k.bonusValue = r2(value);
        k.singlemoney = single;
        k.range = range;
        k.adver_content = v(p, "title").isEmpty() ? a.advertisement : v(p, "title");
        k.releaseTime = v(p, "time").isEmpty() ? now() : bound(v(p, "time"), false);
        k.transactionId = pay.order_id;
        pay.used = true;
        packets.add(k);
        return obj("return", 1, "info", "红包发放成功");
    }

    public synchronized String updateXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><versionCode_Store>" + version.versionCode
                + "</versionCode_Store><versionName_Store>" + version.versionName + "</versionName_Store><versionUrl_Store>"
                + version.versionUrl + "</versionUrl_Store><versionMessage_Store>" + version.versionMessage
                + "</versionMessage_Store></update>";
    }

    // billing stand-in: shows the top-up, never credits it
    public synchronized String payPage(String id) {
        for (Recharge r : recharges)
            if (r.order_id.equals(id))
                return "<html><head><meta charset=\"utf-8\"><title>充值</title></head><body><p>订单 " + r.order_id
                        + "</p><p>充值金额 " + String.format(Locale.ROOT, "%.2f", r.order_money) + " 元</p><p>"
                        + ("11".equals(r.rech_state) ? "未支付" : "已支付") + "</p></body></html>";
        return null;
    }
}
