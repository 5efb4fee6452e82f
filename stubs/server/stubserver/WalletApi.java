/*
 * Part of the backend replacement: the endpoints of the wallet: balances, coin orders and cash withdrawals,
 * and the user's home summary (USER_HOME) that the coin page and the Me tab read.
 */
package stubserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

class WalletApi {

    /** Coins a top-up buys for one yuan. */
    static final int COINS_PER_YUAN = 10;

    static void register(Server s) {
        s.on("GET_MY_MONEY", r -> {
            JSONObject user = s.find("users", "userId", r.get("userId"));
            if (user == null) {
                return Server.fail("1001", "用户不存在");
            }
            return Server.ok(Server.obj("goldCoin", user.optInt("goldCoin"), "giftTotal", user.optInt("giftTotal")));
        });

        s.on("USER_HOME", r -> {
            String userId = r.get("userId");
            String me = r.get("myUserId");
            JSONObject user = s.find("users", "userId", userId);
            if (user == null) {
                return Server.fail("1001", "用户不存在");
            }
            boolean iFollow = count(s, "follows", f -> me.equals(f.optString("userId")) && userId.equals(f.optString("idolUserId"))) > 0;
            boolean followsMe = count(s, "follows", f -> userId.equals(f.optString("userId")) && me.equals(f.optString("idolUserId"))) > 0;
            return Server.ok(Server.obj(
                    "userId", userId,
                    "nickname", user.optString("nickname"),
                    "sex", user.optInt("sex"),
                    "logoPath", user.optString("logoPath"),
                    "goldCoin", user.optInt("goldCoin"),
                    "giftTotal", user.optInt("giftTotal"),
                    "fansCount", count(s, "follows", f -> userId.equals(f.optString("idolUserId"))),
                    "idolCount", count(s, "follows", f -> userId.equals(f.optString("userId"))),
                    "idolFlg", iFollow ? (followsMe ? "2" : "1") : "0",
                    "favoriteMusicCount", count(s, "musicFavourites", f -> userId.equals(f.optString("userId"))),
                    "favoriteOpusCount", count(s, "opusFavourites", f -> userId.equals(f.optString("userId"))),
                    "opusCount", count(s, "opus", o -> userId.equals(o.optString("userId"))
                            && (me.equals(userId) || o.optInt("openFlg") == 1))));
        });

        // A top-up creates a pending order and answers what the payment SDK takes: WeChat's
        // signed fields (type 1, amount in fen) or Alipay's order string (type 2, amount in yuan).
        // Coins are credited only when a payment is confirmed as paid, which nothing here does.
        s.on("ADD_COINS", r -> {
            JSONObject user = s.find("users", "userId", r.get("userId"));
            if (user == null) {
                return Server.fail("1001", "用户不存在");
            }
            int type = r.getInt("type", 0);
            int amount = r.getInt("amount", 0);
            if ((type != 1 && type != 2) || amount <= 0) {
                return Server.fail("3001", "充值参数错误");
            }
            int fen = type == 1 ? amount : amount * 100;
            int id = s.newId();
            s.table("orders").add(Server.obj("id", id, "userId", user.getString("userId"), "type", type,
                    "amount", amount, "coins", fen * COINS_PER_YUAN / 100, "status", "pending",
                    "createTimeStr", now()));
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            if (type == 1) {
                JSONObject pay = Server.obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "stubpartner",
                        "prepayid", "wx" + id, "package", "Sign=WXPay",
                        "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", timestamp);
                // The sign is the uppercase MD5 of these fields joined in key order, with nothing
                // appended; WeChat Pay's MD5 sign is taken over the same joined string with
                // "&key=" and the merchant's API key added at the end.
                pay.put("sign", md5("appid=" + pay.get("appid") + "&noncestr=" + pay.get("noncestr")
                        + "&package=Sign=WXPay&partnerid=stubpartner&prepayid=wx" + id + "&timestamp=" + timestamp));
                return Server.ok(pay);
            }
            String biz = Server.obj("out_trade_no", String.valueOf(id), "total_amount", amount + ".00",
                    "subject", fen * COINS_PER_YUAN / 100 + "听说币").toString();
            String order = "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(now(), "UTF-8") + "&version=1.0";
            // The sign here is the MD5 hex digest of the whole order string, while the string
            // declares sign_type=RSA2; Alipay's RSA2 sign is a Base64 SHA256-with-RSA signature
            // made with the merchant's private key.
            return Server.ok(order + "&sign=" + md5(order));
        });

        // A withdrawal may take at most 3 % of the gift income (none below 100), the limit the
        // cash-out screen shows, and uses up the income it was converted from.
        s.on("WITH_DRAW_MONEY", r -> {
            JSONObject user = s.find("users", "userId", r.get("userId"));
            if (user == null) {
                return Server.fail("1001", "用户不存在");
            }
            int amount = r.getInt("convertMoney", 0);
            if (amount <= 0) {
                return Server.fail("4001", "请输入提现金额");
            }
            if (r.get("bankCardNo").isEmpty()) {
                return Server.fail("4003", "请输入银行卡号");
            }
            synchronized (user) {
                int giftTotal = user.optInt("giftTotal");
                if (amount > (giftTotal >= 100 ? (int) (giftTotal * 0.03) : 0)) {
                    return Server.fail("4002", "不能大于可提现金额");
                }
                user.put("giftTotal", giftTotal - (amount * 100 + 2) / 3);
            }
            s.table("withdrawals").add(Server.obj("id", s.newId(), "userId", user.getString("userId"),
                    "bankCardNo", r.get("bankCardNo"), "bankName", r.get("bankName"),
                    "transferName", r.get("transferName"), "accountBankName", r.get("accountBankName"),
                    "amount", amount, "status", 1, "reason", "", "createTimeStr", now(), "successTimeStr", ""));
            return Server.ok("");
        });

        // Newest first: rows are kept in the order they were made.
        s.on("WITH_DRAW_MONEY_LIST", r -> {
            String userId = r.get("userId");
            List<JSONObject> mine = new ArrayList<>();
            List<JSONObject> all = s.table("withdrawals");
            synchronized (all) {
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (userId.equals(all.get(i).optString("userId"))) {
                        mine.add(all.get(i));
                    }
                }
            }
            return Server.ok(Server.obj("list", Server.page(mine, r.getInt("pageNum", 1), 10)));
        });
    }

    static int count(Server s, String table, Predicate<JSONObject> which) {
        List<JSONObject> rows = s.table(table);
        int n = 0;
        synchronized (rows) {
            for (JSONObject row : rows) {
                if (which.test(row)) {
                    n++;
                }
            }
        }
        return n;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, d));
    }
}
