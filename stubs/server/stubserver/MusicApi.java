/*
 * Part of the backend replacement: the endpoints of accompaniments: styles, lists, plays and favourites.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MusicApi {

    /** Rows a page of GET_MUSICS holds. */
    static final int PAGE_SIZE = 10;

    static void register(Server s) {
        s.on("SELECT_MUSIC_STYLE", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject style : s.table("styles")) {
                data.put(Server.obj("id", style.getInt("id"), "title", style.getString("title"),
                        "imgPath", style.optString("imgPath")));
            }
            return Server.ok(data);
        });

        // getType 1 newest first, 2 name or author holds musicName, 3 of style musicStyleId,
        // 4 the recommended ones (most played first)
        s.on("GET_MUSICS", r -> {
            int getType = r.getInt("getType", 1);
            String key = r.get("musicName").trim().toLowerCase();
            int styleId = r.getInt("musicStyleId", -1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject music : s.table("musics")) {
                if (getType == 2 && !(music.optString("musicName").toLowerCase().contains(key)
                        || music.optString("author").toLowerCase().contains(key))) {
                    continue;
                }
                if (getType == 3 && music.optInt("musicStyleId") != styleId) {
                    continue;
                }
                rows.add(music);
            }
            if (getType == 4) {
                rows.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("playCount")).reversed());
            } else if (getType == 1) {
                rows.sort(Comparator.comparing((JSONObject m) -> m.optString("createTime")).reversed());
            }
            JSONArray list = new JSONArray();
            JSONArray page = Server.page(rows, r.getInt("pageNum", 1), PAGE_SIZE);
            for (int i = 0; i < page.length(); i++) {
                list.put(row(page.getJSONObject(i)));
            }
            return Server.ok(Server.obj("list", list));
        });

        s.on("GET_MUSIC_INFO", r -> {
            JSONObject music = s.find("musics", "musicId", r.get("musicId"));
            return music == null ? Server.fail("3001", "伴奏不存在") : Server.ok(row(music));
        });

        // a play of an accompaniment (musicId) or of a work (opusId), kept as a play event too
        s.on("UPDATE_PLAY_NUMBER", r -> {
            boolean work = !r.get("opusId").isEmpty();
            JSONObject row = work ? s.find("opus", "id", r.get("opusId")) : s.find("musics", "musicId", r.get("musicId"));
            if (row == null) {
                return Server.fail("3001", work ? "作品不存在" : "伴奏不存在");
            }
            String count = work ? "playNumber" : "playCount";
            row.put(count, row.optInt(count) + 1);
            s.table("plays").add(Server.obj(work ? "opusId" : "musicId", row.get(work ? "id" : "musicId"),
                    "time", System.currentTimeMillis()));
            return Server.ok("");
        });

        s.on("ADD_MUSIC", r -> {
            if (s.find("users", "userId", r.get("userId")) == null) {
                return Server.fail("1003", "请先登录");
            }
            JSONObject music = s.find("musics", "musicId", r.get("musicId"));
            if (music == null) {
                return Server.fail("3001", "伴奏不存在");
            }
            synchronized (s.table("musicFavourites")) {
                for (JSONObject fav : s.table("musicFavourites")) {
                    if (fav.optString("userId").equals(r.get("userId")) && fav.optString("musicId").equals(r.get("musicId"))) {
                        return Server.ok("");
                    }
                }
                s.table("musicFavourites").add(Server.obj("userId", r.get("userId"), "musicId", music.get("musicId"),
                        "createTime", System.currentTimeMillis()));
            }
            return Server.ok("");
        });
    }

    /** An accompaniment as the lists and GET_MUSIC_INFO hand it out. */
    static JSONObject row(JSONObject music) throws Exception {
        return Server.obj("musicId", music.get("musicId"), "musicName", music.getString("musicName"),
                "author", music.optString("author"), "coverPath", music.optString("coverPath"),
                "musicStyleId", music.optInt("musicStyleId"), "filePath", music.getString("filePath"),
                "fileTimeLength", music.optInt("fileTimeLength"));
    }
}
