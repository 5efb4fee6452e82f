/*
 * Part of the backend replacement: the endpoints of works, comments, gifts, follows, singers and battles.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class WorkApi {

    static final int PAGE_SIZE = 10;
    /** What starting or accepting a battle costs, in coins. */
    static final int BATTLE_PRICE = 25;

    static void register(Server s) {
        registerWorks(s);
        registerComments(s);
        registerGifts(s);
        registerFollows(s);
        registerBattles(s);
    }

    // ---------------------------------------------------------------- works

    private static void registerWorks(Server s) {
        s.on("SELECT_OPUS_BYID", r -> {
            JSONObject opus = s.find("opus", "id", r.get("opusId"));
            if (opus == null) {
                return Server.fail("1101", "作品不存在");
            }
            JSONObject author = user(s, opus.optString("userId"));
            String viewer = r.get("userId");
            return Server.ok(Server.obj(
                    "id", opus.getInt("id"),
                    "userId", opus.optString("userId"),
                    "userNickname", author.optString("nickname"),
                    "musicId", opus.optString("musicId"),
                    "opusName", opus.optString("opusName"),
                    "description", opus.optString("description"),
                    "fansCount", count(s, "follows", f -> f.optString("idolUserId").equals(opus.optString("userId"))),
                    "playNumber", opus.optInt("playNumber"),
                    "createTimeStr", opus.optString("createTime"),
                    "commentCount", count(s, "comments", c -> c.optString("opusId").equals(opus.optString("id"))),
                    "userLogoPath", author.optString("logoPath"),
                    "giftPrice", giftPrice(s, opus.optString("id")),
                    "favoriteFlg", flag(find2(s, "opusFavourites", "userId", viewer, "opusId", opus.optString("id")) != null),
                    "idolFlg", flag(follows(s, viewer, opus.optString("userId"))),
                    "coverPath", opus.optString("coverPath"),
                    "slidePath1", opus.optString("slidePath1"),
                    "slidePath2", opus.optString("slidePath2"),
                    "lyric", opus.optString("lyric"),
                    "filePath", opus.optString("filePath"),
                    "opusType", opus.optInt("opusType")));
        });
        s.on("GET_MY_OPUS", r -> {
            String userId = r.get("userId");
            int type = r.getInt("opusType", 1);
            List<JSONObject> list = new ArrayList<>();
            if (type == 1 || type == 2) {
                boolean me = r.getInt("isMe", 0) == 1;
                for (JSONObject o : newestFirst(rows(s, "opus", o -> o.optString("userId").equals(userId)
                        && o.optInt("opusType") == type && (me || o.optInt("openFlg", 1) == 1)))) {
                    list.add(opusRow(o, 0));
                }
            } else {
                for (JSONObject b : newestFirst(rows(s, "battles", b -> b.optInt("opusType") == type
                        && (b.optString("battleUserId").equals(userId) || b.optString("acceptUserId").equals(userId))))) {
                    JSONObject own = s.find("opus", "id", b.optString("battleUserId").equals(userId)
                            ? b.optString("battleOpusId") : b.optString("acceptOpusId"));
                    JSONObject row = opusRow(own == null ? new JSONObject() : own, b.optInt("status"));
                    row.put("id", b.getInt("id"));
                    row.put("opusType", type);
                    row.put("createTimeStr", b.optString("createTime"));
                    list.add(row);
                }
            }
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), PAGE_SIZE)));
        });
        s.on("DELETE_MYOPUS", r -> {
            String userId = r.get("userId");
            JSONObject opus = find2(s, "opus", "id", r.get("opusId"), "userId", userId);
            if (opus != null) {
                s.table("opus").remove(opus);
                s.table("opusFavourites").removeIf(f -> f.optString("opusId").equals(opus.optString("id")));
                return Server.ok("");
            }
            JSONObject battle = find2(s, "battles", "id", r.get("opusId"), "battleUserId", userId);
            if (battle != null) {
                s.table("battles").remove(battle);
                return Server.ok("");
            }
            return Server.fail("1102", "只能删除自己的作品");
        });
        s.on("GET_NEW_OPUS", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : newestFirst(rows(s, "opus", o -> o.optInt("opusType") <= 2 && o.optInt("openFlg", 1) == 1))) {
                list.add(opusRow(o, 0));
            }
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), PAGE_SIZE)));
        });
        s.on("ADD_OPUS", r -> {
            String userId = r.get("userId");
            if (user(s, userId).length() == 0 || s.find("opus", "id", r.get("opusId")) == null) {
                return Server.fail("1103", "作品不存在");
            }
            if (find2(s, "opusFavourites", "userId", userId, "opusId", r.get("opusId")) == null) {
                s.table("opusFavourites").add(Server.obj("userId", userId, "opusId", r.getInt("opusId", 0), "createTime", now()));
            }
            return Server.ok("");
        });
        s.on("DEL_OPUS", r -> {
            s.table("opusFavourites").remove(find2(s, "opusFavourites", "userId", r.get("userId"), "opusId", r.get("opusId")));
            return Server.ok("");
        });
    }

    /** One work as the lists show it; status is the battle's for the battle tabs, else 0. */
    private static JSONObject opusRow(JSONObject o, int status) {
        return Server.obj("id", o.optInt("id"), "musicId", o.optString("musicId"), "coverPath", o.optString("coverPath"),
                "opusName", o.optString("opusName"), "playNumber", o.optString("playNumber", "0"),
                "createTimeStr", o.optString("createTime"), "opusType", o.optInt("opusType"), "status", status);
    }

    // ---------------------------------------------------------------- comments

    private static void registerComments(Server s) {
        s.on("SELECT_BY_OPUSID", r -> {
            String viewer = r.get("userId");
            List<JSONObject> comments = newestFirst(rows(s, "comments", c -> c.optString("opusId").equals(r.get("opusId"))));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : comments) {
                JSONObject author = user(s, c.optString("userId"));
                list.add(Server.obj("id", c.getInt("id"), "logoPath", author.optString("logoPath"),
                        "nickname", author.optString("nickname"), "comment", c.optString("comment"),
                        "voteCount", count(s, "commentVotes", v -> v.optString("commentId").equals(c.optString("id"))),
                        "createTimeStr", c.optString("createTime"),
                        "voteFlg", flag(find2(s, "commentVotes", "userId", viewer, "commentId", c.optString("id")) != null)));
            }
            return Server.ok(Server.obj("total", comments.size(), "list", Server.page(list, r.getInt("pageNum", 1), 20)));
        });
        s.on("ADD_COMMENT", r -> {
            String userId = r.get("userId");
            if (user(s, userId).length() == 0) {
                return Server.fail("1201", "请先登录");
            }
            if (s.find("opus", "id", r.get("opusId")) == null) {
                return Server.fail("1202", "作品不存在");
            }
            s.table("comments").add(Server.obj("id", s.newId(), "opusId", r.getInt("opusId", 0), "userId", userId,
                    "comment", r.get("comment"), "createTime", now()));
            return Server.ok("");
        });
        s.on("ADD_VOTE", r -> {
            String userId = r.get("userId");
            if (user(s, userId).length() == 0 || s.find("comments", "id", r.get("commentId")) == null) {
                return Server.fail("1203", "评论不存在");
            }
            if (find2(s, "commentVotes", "userId", userId, "commentId", r.get("commentId")) != null) {
                return Server.fail("1204", "已经点过赞了");
            }
            s.table("commentVotes").add(Server.obj("userId", userId, "commentId", r.getInt("commentId", 0)));
            return Server.ok("");
        });
        s.on("DEL_VOTE", r -> {
            s.table("commentVotes").remove(find2(s, "commentVotes", "userId", r.get("userId"), "commentId", r.get("commentId")));
            return Server.ok("");
        });
    }

    // ---------------------------------------------------------------- gifts and coins

    private static void registerGifts(Server s) {
        s.on("GET_ALL_SYS_GIFT", r -> {
            JSONArray gifts = new JSONArray();
            for (JSONObject g : rows(s, "gifts", g -> true)) {
                gifts.put(Server.obj("id", g.getInt("id"), "imgPath", g.optString("imgPath"),
                        "title", g.optString("title"), "price", g.getInt("price")));
            }
            return Server.ok(Server.obj("userGoldCoin", user(s, r.get("userId")).optInt("goldCoin"), "sysGiftList", gifts));
        });
        s.on("PRESENT_GIFT", r -> {
            JSONObject giver = s.find("users", "userId", r.get("userId"));
            JSONObject gift = s.find("gifts", "id", r.get("giftId"));
            JSONObject opus = s.find("opus", "id", r.get("opusId"));
            int count = r.getInt("giftCount", 0);
            if (giver == null || gift == null || opus == null) {
                return Server.fail("1301", "礼物或作品不存在");
            }
            if (count <= 0) {
                return Server.fail("1302", "请添加礼物数量");
            }
            int cost = gift.getInt("price") * count;
            if (!pay(giver, cost)) {
                return Server.fail("0042", "听说币数量不足");
            }
            JSONObject owner = s.find("users", "userId", opus.optString("userId"));
            if (owner != null) {
                synchronized (owner) {
                    owner.put("giftTotal", owner.optInt("giftTotal") + cost);
                }
            }
            s.table("giftEvents").add(Server.obj("userId", giver.getString("userId"), "opusId", opus.getInt("id"),
                    "giftId", gift.getInt("id"), "count", count, "cost", cost, "time", now()));
            return Server.ok("");
        });
        s.on("SELECT_OPUS_GIFTOFUSER", r -> {
            Map<String, Integer> byGiver = new LinkedHashMap<>();
            for (JSONObject e : rows(s, "giftEvents", e -> e.optString("opusId").equals(r.get("opusId")))) {
                byGiver.merge(e.optString("userId"), e.optInt("cost"), Integer::sum);
            }
            List<JSONObject> list = new ArrayList<>();
            byGiver.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                JSONObject u = user(s, e.getKey());
                list.add(Server.obj("userId", e.getKey(), "logoPath", u.optString("logoPath"),
                        "nickname", u.optString("nickname"), "giftPrice", e.getValue()));
            });
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), PAGE_SIZE)));
        });
        s.on("DEDUCTION_USER_GOLDCOIN", r -> {
            JSONObject payer = s.find("users", "userId", r.get("userId"));
            if (payer == null) {
                return Server.fail("1303", "请先登录");
            }
            if (!pay(payer, BATTLE_PRICE)) {
                return Server.fail("0042", "听说币数量不足");
            }
            return Server.ok("");
        });
    }

    /** Takes the coins from the user's balance if it holds them. */
    private static boolean pay(JSONObject user, int cost) throws Exception {
        synchronized (user) {
            if (user.optInt("goldCoin") < cost) {
                return false;
            }
            user.put("goldCoin", user.optInt("goldCoin") - cost);
            return true;
        }
    }

    private static int giftPrice(Server s, String opusId) {
        int sum = 0;
        for (JSONObject e : rows(s, "giftEvents", e -> e.optString("opusId").equals(opusId))) {
            sum += e.optInt("cost");
        }
        return sum;
    }

    // ---------------------------------------------------------------- follows

    private static void registerFollows(Server s) {
        s.on("ADD_IDOL", r -> {
            String userId = r.get("userId");
            String idol = r.get("idolUserId");
            if (userId.equals(idol)) {
                return Server.fail("1401", "不能关注自己");
            }
            if (user(s, userId).length() == 0 || user(s, idol).length() == 0) {
                return Server.fail("1402", "用户不存在");
            }
            if (!follows(s, userId, idol)) {
                s.table("follows").add(Server.obj("userId", userId, "idolUserId", idol, "createTime", now()));
            }
            return Server.ok("");
        });
        s.on("DELETE_IDOL", r -> {
            s.table("follows").remove(find2(s, "follows", "userId", r.get("userId"), "idolUserId", r.get("idolUserId")));
            return Server.ok("");
        });
        s.on("GET_IDOL", r -> followList(s, r, true));
        s.on("GET_FANS", r -> followList(s, r, false));
    }

    /**
     * The users the caller follows (idols) or who follow the caller (fans), newest first, filtered
     * by nickname. idolFlg is 2 where the follow goes both ways, else 0.
     */
    private static JSONObject followList(Server s, Server.Req r, boolean idols) throws Exception {
        String userId = r.get("userId");
        String nickname = r.get("nickname");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : newestFirst(rows(s, "follows", f -> f.optString(idols ? "userId" : "idolUserId").equals(userId)))) {
            String other = f.optString(idols ? "idolUserId" : "userId");
            JSONObject u = user(s, other);
            if (!u.optString("nickname").contains(nickname)) {
                continue;
            }
            boolean mutual = idols ? follows(s, other, userId) : follows(s, userId, other);
            list.add(Server.obj("userId", other, "nickname", u.optString("nickname"), "sex", u.optInt("sex", 1),
                    "autograph", u.optString("autograph"), "logoPath", u.optString("logoPath"),
                    "idolFlg", idols ? (Object) (mutual ? 2 : 0) : flag2(mutual)));
        }
        return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), PAGE_SIZE)));
    }

    static boolean follows(Server s, String userId, String idolUserId) {
        return find2(s, "follows", "userId", userId, "idolUserId", idolUserId) != null;
    }

    // ---------------------------------------------------------------- battles

    private static void registerBattles(Server s) {
        s.on("GET_BATTLE_INFO", r -> {
            JSONObject b = s.find("battles", "id", r.get("battleId"));
            if (b == null) {
                return Server.fail("1501", "Battle不存在");
            }
            return Server.ok(battleInfo(s, b, r.get("userId")));
        });
        s.on("GET_BATTLE_LIST", r -> {
            int type = r.getInt("type", 1);
            List<JSONObject> battles = newestFirst(rows(s, "battles", b -> type == 3 ? b.optInt("status") == 3
                    : type != 4 || b.optInt("status") == 4));
            if (type == 2) {
                battles.sort(Comparator.comparingInt((JSONObject b) -> -count(s, "battleVotes",
                        v -> v.optString("battleId").equals(b.optString("id")))));
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject b : battles) {
                list.add(battleInfo(s, b, r.get("userId")));
            }
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), PAGE_SIZE)));
        });
        s.on("ACCEPT_BATTLE", r -> {
            JSONObject b = s.find("battles", "id", r.get("battleId"));
            String userId = r.get("userId");
            if (b == null || user(s, userId).length() == 0) {
                return Server.fail("1501", "Battle不存在");
            }
            synchronized (b) {
                if (b.optString("battleUserId").equals(userId)) {
                    return Server.fail("1502", "不能挑战自己");
                }
                if (b.optInt("status") != 1) {
                    return Server.fail("1503", "该Battle已有人应战");
                }
                b.put("acceptUserId", userId);
                b.put("status", 2);
            }
            return Server.ok("");
        });
        s.on("VOTE_BATTLE", r -> {
            JSONObject b = s.find("battles", "id", r.get("battleId"));
            String userId = r.get("userId");
            if (b == null || user(s, userId).length() == 0) {
                return Server.fail("1501", "Battle不存在");
            }
            synchronized (b) {
                if (b.optInt("status") < 3) {
                    return Server.fail("1507", "投票尚未开始");
                }
                if (b.optInt("status") != 3) {
                    return Server.fail("1504", "投票已结束");
                }
                if (!r.get("opusId").equals(b.optString("battleOpusId")) && !r.get("opusId").equals(b.optString("acceptOpusId"))) {
                    return Server.fail("1505", "作品不属于这场Battle");
                }
                if (find2(s, "battleVotes", "battleId", b.optString("id"), "userId", userId) != null) {
                    return Server.fail("1506", "只能投一次");
                }
                s.table("battleVotes").add(Server.obj("battleId", b.getInt("id"), "userId", userId,
                        "opusId", r.getInt("opusId", 0), "time", now()));
            }
            return Server.ok(Server.obj("battleVoteCount", votes(s, b, "battleOpusId"), "acceptVoteCount", votes(s, b, "acceptOpusId")));
        });
    }

    /** A battle joined with both sides' works and singers; "" and 0 for a side not there yet. */
    private static JSONObject battleInfo(Server s, JSONObject b, String viewer) throws Exception {
        JSONObject music = s.find("musics", "musicId", b.optString("musicId"));
        JSONObject info = Server.obj("id", b.getInt("id"), "status", b.optInt("status"), "opusType", b.optInt("opusType"),
                "musicId", b.optInt("musicId"), "musicName", music == null ? "" : music.optString("musicName"),
                "battleOpusId", b.optInt("battleOpusId"), "acceptOpusId", b.optInt("acceptOpusId"),
                "battleVoteCount", votes(s, b, "battleOpusId"), "acceptVoteCount", votes(s, b, "acceptOpusId"),
                "voteFlg", find2(s, "battleVotes", "battleId", b.optString("id"), "userId", viewer) == null ? 0 : 1,
                "createTimeStr", b.optString("createTime"));
        for (String side : new String[]{"battle", "accept"}) {
            String userId = b.optString(side + "UserId");
            JSONObject u = user(s, userId);
            JSONObject o = s.find("opus", "id", b.optString(side + "OpusId"));
            if (o == null) {
                o = new JSONObject();
            }
            info.put(side + "UserId", userId)
                    .put(side + "UserNickname", u.optString("nickname"))
                    .put(side + "UserLogoPath", u.optString("logoPath"))
                    .put(side + "IdolFlg", flag(follows(s, viewer, userId)))
                    .put(side + "FansCount", count(s, "follows", f -> !userId.isEmpty() && f.optString("idolUserId").equals(userId)))
                    .put(side + "Description", o.optString("description"))
                    .put(side + "Lyric", o.optString("lyric"))
                    .put(side + "CoverPath", o.optString("coverPath"))
                    .put(side + "SlidePath1", o.optString("slidePath1"))
                    .put(side + "SlidePath2", o.optString("slidePath2"))
                    .put(side + "FilePath", o.optString("filePath"));
        }
        return info;
    }

    private static int votes(Server s, JSONObject b, String sideOpus) {
        String opusId = b.optString(sideOpus);
        return count(s, "battleVotes", v -> v.optString("battleId").equals(b.optString("id"))
                && !opusId.isEmpty() && v.optString("opusId").equals(opusId));
    }

    // ---------------------------------------------------------------- helpers

    static List<JSONObject> rows(Server s, String table, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : new ArrayList<>(s.table(table))) {
            if (filter.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first row whose two fields equal the two values (compared as text), or null. */
    static JSONObject find2(Server s, String table, String f1, Object v1, String f2, Object v2) {
        for (JSONObject row : rows(s, table, row -> String.valueOf(v1).equals(row.optString(f1))
                && String.valueOf(v2).equals(row.optString(f2)))) {
            return row;
        }
        return null;
    }

    static int count(Server s, String table, Predicate<JSONObject> filter) {
        return rows(s, table, filter).size();
    }

    /** Newest first: by creation time, the later added row first among equals. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        out.sort(Comparator.comparing((JSONObject o) -> o.optString("createTime")).reversed());
        return out;
    }

    /** The user's row, or an empty object for an unknown id. */
    static JSONObject user(Server s, String userId) {
        JSONObject u = s.find("users", "userId", userId);
        return u == null ? new JSONObject() : u;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static String flag2(boolean on) {
        return on ? "2" : "0";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
