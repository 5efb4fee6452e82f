/*
 * Part of the backend replacement: the endpoints of singing: lyrics and publishing a take (which
 * also opens a battle, or completes the one the singer accepted).
 */
package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SingApi {

    private static final int PAGE_SIZE = 10;

    static void register(Server s) {
        // lyricType 1: the system's lyrics; 2: the ones the user wrote, newest first.
        s.on("GET_LYRICS", r -> {
            int type = r.getInt("lyricType", 1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject lyric : new ArrayList<>(s.table("lyrics"))) {
                if (lyric.optInt("lyricType") != type
                        || type == 2 && !lyric.optString("ownerUserId").equals(r.get("userId"))) {
                    continue;
                }
                JSONObject row = Server.obj("id", lyric.getInt("id"), "title", lyric.getString("title"),
                        "comment", lyric.getString("comment"));
                rows.add(type == 2 ? 0 : rows.size(), row);
            }
            return Server.ok(Server.obj("list", Server.page(rows, r.getInt("pageNum", 1), PAGE_SIZE)));
        });

        s.on("ADD_LYRIC", r -> {
            if (s.find("users", "userId", r.get("userId")) == null) {
                return Server.fail("1001", "请先登录");
            }
            if (r.get("title").trim().isEmpty() || r.get("comment").trim().isEmpty()) {
                return Server.fail("1002", "请输入完整标题和歌词");
            }
            JSONObject lyric = Server.obj("id", s.newId(), "title", r.get("title"), "comment", r.get("comment"),
                    "lyricType", 2, "ownerUserId", r.get("userId"));
            s.table("lyrics").add(lyric);
            return Server.ok(lyric);
        });

        // A take becomes a work; a battle take (opusType 3, 4) opens a battle, or with battleId
        // completes the battle that the singer accepted, which then goes to the vote.
        s.on("UPLOAD_MYOPUS", r -> {
            String userId = r.get("userId");
            if (s.find("users", "userId", userId) == null) {
                return Server.fail("1001", "请先登录");
            }
            int opusType = r.getInt("opusType", 0);
            JSONObject music = s.find("musics", "musicId", r.get("musicId"));
            if (r.get("opusName").trim().isEmpty() || opusType < 1 || opusType > 4 || music == null
                    || !r.files.containsKey("music") || !r.files.containsKey("coverImg")) {
                return Server.fail("1002", "作品信息不完整");
            }
            if (r.get("description").length() > 200) {
                return Server.fail("0022", "作品描述不能超过200字");
            }
            JSONObject battle = null;
            if (!r.get("battleId").isEmpty()) {
                battle = s.find("battles", "id", r.get("battleId"));
                if (battle == null || battle.optInt("status") != 2 || battle.optInt("opusType") != opusType
                        || !userId.equals(battle.optString("acceptUserId"))) {
                    return Server.fail("1003", "不能应战这场Battle");
                }
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
            JSONObject opus = Server.obj("id", s.newId(), "userId", userId, "musicId", music.getInt("musicId"),
                    "opusType", opusType, "opusName", r.get("opusName"), "description", r.get("description"),
                    "lyric", r.get("lyric"), "openFlg", r.getInt("openFlg", 1), "coverPath", r.files.get("coverImg"),
                    "slidePath1", r.files.getOrDefault("slideOne", ""), "slidePath2", r.files.getOrDefault("slideTwo", ""),
                    "filePath", r.files.get("music"), "createTime", now, "playNumber", 0, "relayCount", 0);
            if (battle != null) {
                battle.put("acceptOpusId", opus.getInt("id"));
                battle.put("status", 3);
                opus.put("battleId", battle.getInt("id"));
            } else if (opusType >= 3) {
                battle = Server.obj("id", s.newId(), "opusType", opusType, "musicId", music.getInt("musicId"),
                        "battleUserId", userId, "battleOpusId", opus.getInt("id"), "acceptUserId", "",
                        "acceptOpusId", "", "status", 1, "createTime", now);
                s.table("battles").add(battle);
                opus.put("battleId", battle.getInt("id"));
            }
            s.table("opus").add(opus);
            return Server.ok(Server.obj("opusId", opus.getInt("id")));
        });
    }
}
