/*
 * Part of the backend replacement: the endpoints of the home tabs: rankings, banners, articles, friends and favourites.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

    static void register(Server s) {
        s.on("HOME_BANNER", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : rows(s, "banners")) {
                if (b.optString("bannerType").equals(r.get("bannerType"))) {
                    out.put(Server.obj("imagePath", b.optString("imagePath")));
                }
            }
            return Server.ok(out);
        });
        s.on("GET_ARTICLE", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : newestFirst(rows(s, "articles"))) {
                list.add(Server.obj("id", a.getInt("id"), "content", a.optString("content"), "authorName", a.optString("authorName"),
                        "summary", a.optString("summary"), "authorBrief", a.optString("authorBrief"), "authorPhoto", a.optString("authorPhoto"),
                        "title", a.optString("title"), "bannerPath", a.optString("bannerPath"),
                        "createTimeStr", a.optString("createTime"), "watched", a.optInt("watched")));
            }
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), 10)));
        });
        s.on("UPDATE_WATCHED", r -> {
            JSONObject a = s.find("articles", "id", r.get("articleId"));
            if (a == null) {
                return Server.fail("1801", "文章不存在");
            }
            synchronized (a) {
                a.put("watched", a.optInt("watched") + 1);
            }
            return Server.ok("");
        });
        s.on("UPDATE_MUSIC_PLAY_NUMBER", r -> {
            JSONObject opus = s.find("opus", "id", r.get("opusId"));
            if (opus == null) {
                return Server.fail("1802", "作品不存在");
            }
            synchronized (opus) {
                opus.put("playNumber", opus.optInt("playNumber") + 1);
            }
            s.table("plays").add(Server.obj("opusId", opus.getInt("id"), "time", System.currentTimeMillis()));
            return Server.ok("");
        });
        s.on("SELECT_OPUS_RANKING", r -> {
            int rankType = r.getInt("rankType", 3);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : publicWorks(s)) {
                JSONObject author = s.find("users", "userId", o.optString("userId"));
                list.add(Server.obj("id", o.getInt("id"), "musicId", o.optString("musicId"), "coverPath", o.optString("coverPath"),
                        "opusName", o.optString("opusName"), "playNumber", plays(s, o, rankType),
                        "userNickname", author == null ? "" : author.optString("nickname"),
                        "vipGrade", author == null ? 0 : author.optInt("vipGrade"), "vipFlg", author == null ? 0 : author.optInt("vipFlg")));
            }
            list.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("playNumber")));
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), 20)));
        });
        s.on("SELECT_USER_RANKING", r -> {
            int rankType = r.getInt("rankType", 3);
            Map<String, Integer> sums = new HashMap<>();
            for (JSONObject o : publicWorks(s)) {
                sums.merge(o.optString("userId"), plays(s, o, rankType), Integer::sum);
            }
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sums.entrySet()) {
                JSONObject u = s.find("users", "userId", e.getKey());
                if (u != null) {
                    list.add(Server.obj("userId", e.getKey(), "nickname", u.optString("nickname"), "logoPath", u.optString("logoPath"),
                            "playNumberAll", e.getValue(), "idolFlg", idolFlg(s, r.get("userId"), e.getKey())));
                }
            }
            list.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("playNumberAll")));
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), 20)));
        });
        s.on("GET_RECOMMEND_USER", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : rows(s, "users")) {
                String id = u.optString("userId");
                if (!id.equals(r.get("userId"))) {
                    list.add(Server.obj("userId", id, "nickname", u.optString("nickname"), "logoPath", u.optString("logoPath"),
                            "idolFlg", idolFlg(s, r.get("userId"), id), "fans", count(s, "follows", "idolUserId", id)));
                }
            }
            list.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("fans")));
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), 10)));
        });
        s.on("FRIEND_DYNAMIC_LIST", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : newestFirst(rows(s, "opus"))) {
                if (o.optInt("openFlg", 1) != 1 || !follows(s, r.get("userId"), o.optString("userId"))) {
                    continue;
                }
                JSONObject author = s.find("users", "userId", o.optString("userId"));
                JSONObject battle = battleOf(s, o.getInt("id"));
                JSONObject acceptor = battle == null ? null : s.find("users", "userId", battle.optString("acceptUserId"));
                list.add(Server.obj("opusType", o.optInt("opusType"), "userNickname", author == null ? "" : author.optString("nickname"),
                        "userLogoPath", author == null ? "" : author.optString("logoPath"), "opusId", o.getInt("id"),
                        "opusName", o.optString("opusName"), "description", o.optString("description"),
                        "playNumber", o.optInt("playNumber"), "commentCount", count(s, "comments", "opusId", o.get("id")),
                        "giftPrice", giftPrice(s, o.get("id")), "relayCount", o.optInt("relayCount"),
                        "acceptUserLogoPath", acceptor == null ? "" : acceptor.optString("logoPath"),
                        "battleStatus", battle == null ? 0 : battle.optInt("status"), "battleId", battle == null ? 0 : battle.optInt("id")));
            }
            return Server.ok(Server.obj("list", Server.page(list, r.getInt("pageNum", 1), 10)));
        });
        s.on("GET_FAVORITE_MUSIC", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : rows(s, "musicFavourites")) {
                JSONObject m = f.optString("userId").equals(r.get("userId")) ? s.find("musics", "musicId", f.optString("musicId")) : null;
                if (m != null) {
                    out.put(Server.obj("musicId", m.optString("musicId"), "musicName", m.optString("musicName"), "author", m.optString("author"),
                            "coverPath", m.optString("coverPath"), "filePath", m.optString("filePath"), "fileTimeLength", m.optInt("fileTimeLength")));
                }
            }
            return Server.ok(Server.obj("list", out));
        });
        s.on("DEL_MUSIC", r -> {
            s.table("musicFavourites").removeIf(f -> f.optString("userId").equals(r.get("userId"))
                    && f.optString("musicId").equals(r.get("musicId")));
            return Server.ok("");
        });
        s.on("GET_FAVORITE_OPUS", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : rows(s, "opusFavourites")) {
                JSONObject o = f.optString("userId").equals(r.get("userId")) ? s.find("opus", "id", f.optString("opusId")) : null;
                if (o != null) {
                    JSONObject author = s.find("users", "userId", o.optString("userId"));
                    out.put(Server.obj("id", o.getInt("id"), "musicId", o.optString("musicId"), "opusName", o.optString("opusName"),
                            "coverPath", o.optString("coverPath"), "opusType", o.optInt("opusType"),
                            "userNickname", author == null ? "" : author.optString("nickname")));
                }
            }
            return Server.ok(Server.obj("list", out));
        });
    }

    /** A copy of a table's rows, safe to walk while requests change it. */
    private static List<JSONObject> rows(Server s, String table) {
        List<JSONObject> t = s.table(table);
        synchronized (t) {
            return new ArrayList<>(t);
        }
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("createTime")).thenComparingInt(o -> o.optInt("id")).reversed());
        return list;
    }

    /** Public solo and FreeStyle works, the ones the rankings rank. */
    private static List<JSONObject> publicWorks(Server s) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : rows(s, "opus")) {
            int type = o.optInt("opusType");
            if (o.optInt("openFlg", 1) == 1 && (type == 1 || type == 2)) {
                list.add(o);
            }
        }
        return list;
    }

    /** A work's plays: today (1), in the last seven days (2) or all of them (3). */
    private static int plays(Server s, JSONObject opus, int rankType) {
        if (rankType != 1 && rankType != 2) {
            return opus.optInt("playNumber");
        }
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        if (rankType == 2) {
            from.add(Calendar.DAY_OF_MONTH, -6);
        }
        int n = 0;
        for (JSONObject p : rows(s, "plays")) {
            if (p.optString("opusId").equals(opus.optString("id")) && time(p.opt("time")) >= from.getTimeInMillis()) {
                n++;
            }
        }
        return n;
    }

    /** A time as milliseconds, written either as a number or as "yyyy-MM-dd HH:mm[:ss]". */
    private static long time(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = String.valueOf(value);
        try {
            return new SimpleDateFormat(text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static boolean follows(Server s, String userId, String idolUserId) {
        for (JSONObject f : rows(s, "follows")) {
            if (f.optString("userId").equals(userId) && f.optString("idolUserId").equals(idolUserId)) {
                return true;
            }
        }
        return false;
    }

    /** "0" not followed, "1" followed, "2" both follow each other. */
    private static String idolFlg(Server s, String userId, String other) {
        return !follows(s, userId, other) ? "0" : follows(s, other, userId) ? "2" : "1";
    }

    private static int count(Server s, String table, String field, Object value) {
        int n = 0;
        for (JSONObject row : rows(s, table)) {
            if (row.optString(field).equals(String.valueOf(value))) {
                n++;
            }
        }
        return n;
    }

    private static int giftPrice(Server s, Object opusId) {
        int sum = 0;
        for (JSONObject g : rows(s, "giftEvents")) {
            if (g.optString("opusId").equals(String.valueOf(opusId))) {
                sum += g.optInt("cost");
            }
        }
        return sum;
    }

    /** The battle a work was sung in, as its challenge or its answer, or null. */
    private static JSONObject battleOf(Server s, int opusId) {
        for (JSONObject b : rows(s, "battles")) {
            if (b.optInt("battleOpusId", -1) == opusId || b.optInt("acceptOpusId", -1) == opusId) {
                return b;
            }
        }
        return null;
    }
}
