/*
 * Stores app state as key-value pairs in five private SharedPreferences files. ListenUser holds
 * login data and boolean user flags, ListenState holds one flag, SearchKeyWord holds the search
 * history as a single comma-joined string, ListenData holds the current song plus per-track flags,
 * and ListenJsonData holds JSON array strings and a background address. Every write opens an
 * Editor and calls commit(), which writes synchronously before returning. Getters fall back to
 * false, "" or -1 when a key is absent. The add methods read the stored text, append one item and
 * write the whole value back through the matching setter.
 */
package com.android.rufan.listen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatasUtil {
    public static boolean isLogin(Context context) {
        // Getting the same file name again returns the same preferences, so this reads what
        // saveLogin, changeUserState and cleanUserData write.
        SharedPreferences sh = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        // False both before any login and after cleanUserData has removed the key.
        boolean isLogin = sh.getBoolean("LoginState", false);

        LogUtils.showLogD("---->登录状态---->" + isLogin);
        return isLogin;
    }

    /**
     * Reads from its own ListenState file, which no other method in this class writes or clears.
     */
    public static boolean isShowMianze(Context context) {
        SharedPreferences sh = context.getSharedPreferences("ListenState", context.MODE_PRIVATE);
        boolean isShow = sh.getBoolean("mianze_state", false);
        return isShow;
    }

    /**
     * whichTmp can be any boolean key in ListenUser, so this is the same lookup as
     * getUserInfoBoolean, and changeUserState(context, whichTmp, true) makes it return true.
     */
    public static boolean isTmpShowed(Context context, String whichTmp) {
        SharedPreferences sh = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        boolean showed = sh.getBoolean(whichTmp, false);
        return showed;
    }

    /**
     * Only the four login keys are removed; other ListenUser flags, such as those set through
     * changeUserState, survive a logout.
     */
    public static void cleanUserData(Context context) {
        SharedPreferences share = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove("account");
        edit.remove("phoneNumber");
        edit.remove("LoginState");
        edit.remove("uniqueKey");
        edit.commit();
    }

    /**
     * Logs a phone user in: the same four keys that cleanUserData removes.
     */
    public static void saveLogin(Context context, String phone, String uniqueKey) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE).edit();
        edit.putString("uniqueKey", uniqueKey);
        edit.putString("account", phone);
        edit.putString("phoneNumber", phone);
        edit.putBoolean("LoginState", true);
        edit.commit();
    }

    public static boolean getUserInfoBoolean(Context context, String info) {
        SharedPreferences sp = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        boolean state = sp.getBoolean(info, false);
        return state;
    }

    /**
     * Returns "" for an absent key, for example "account" after cleanUserData. SharedPreferences
     * throws ClassCastException if the key holds another type, so a key written by changeUserState
     * must not be read here.
     */
    public static String getUserInfo(Context context, String info) {
        SharedPreferences sp = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        String result = sp.getString(info, "");
        return result;
    }

    /**
     * The -1 default marks an absent key; no method in this class puts an int into ListenUser.
     */
    public static int getUserInfoInt(Context context, String info) {
        SharedPreferences sp = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        int result = sp.getInt(info, -1);
        return result;
    }

    /**
     * Shares the ListenUser file with the login keys, so a key that matches one of them, such as
     * "LoginState", overwrites it.
     */
    public static void changeUserState(Context context, String key, boolean value) {
        SharedPreferences share = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void changeUserString(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences("ListenUser", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(key, value);
        edit.commit();
    }


    /**
     * Overwrites the whole history with keyWords, so callers must pass the full comma-joined list,
     * not a single keyword.
     */
    public static void storeSearchKeyWord(Context context, String keyWords) {
        SharedPreferences sp = context.getSharedPreferences("SearchKeyWord", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("keyWordHistroy", keyWords);
        editor.commit();
    }

    /**
     * Always returns a list, never null: an empty ArrayList when no history is stored, otherwise
     * the list built from the stored string.
     */
    public static List<String> getSearchKeyWord(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SearchKeyWord", context.MODE_PRIVATE);
        String keyWords = sp.getString("keyWordHistroy", "");

        LogUtils.showLogD(" ---->关键词历史记录---->" + keyWords);
        List<String> list = new ArrayList<String>();
        // An empty stored value skips parsing, so the caller gets zero entries rather than one
        // empty keyword.
        if (!keyWords.equals("")) {
            System.out.println("list is not null");
            list = StringUtil.getListString(keyWords);
        }
        return list;
    }

    /**
     * After this, getSearchKeyWord returns an empty list, and the next addSearchRecord takes its
     * single-keyword branch.
     */
    public static void clearSearchKeyWord(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SearchKeyWord", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("keyWordHistroy");
        editor.commit();
    }

    /**
     * Appends keyWord to the comma-joined search history unless it is already there; a repeated
     * keyword keeps its old position. With 16 stored entries the oldest is dropped before
     * appending, leaving 16. With 15 nothing is dropped, so the list grows to 16 and stays there.
     */
    public static void addSearchRecord(Context context, String keyWord) {
        List<String> historyList = getSearchKeyWord(context);
        // contains uses String.equals, so a keyword that differs only in case counts as new.
        if (!historyList.contains(keyWord)) {
            if (historyList.size() > 15) {
                historyList.remove(0);
                StringBuffer joined = new StringBuffer();
                for (int i = 0; i < historyList.size(); i++) {
                    joined.append(historyList.get(i) + ",");
                }

                joined.append(keyWord);

                storeSearchKeyWord(context, joined.toString());
            } else if (historyList.size() > 0) {
                // Example: stored "a,b" and keyword "c" give "a," then "a,b," and finally "a,b,c"
                // once the new keyword is appended.
                StringBuffer joined = new StringBuffer();
                for (int i = 0; i < historyList.size(); i++) {
                    joined.append(historyList.get(i) + ",");
                }

                joined.append(keyWord);

                storeSearchKeyWord(context, joined.toString());
            } else {
                // The first keyword is stored on its own, with no separator.
                storeSearchKeyWord(context, keyWord);
            }
        }
    }

    /**
     * The key is the musicId with a suffix, for example "42_down", so per-track flags sit in the
     * same ListenData file as the current-song keys.
     */
    public static void setMusicIdDown(Context context, String musicId, boolean down) {
        SharedPreferences share = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(musicId + "_down", down);
        edit.commit();
    }

    /**
     * False for any musicId never marked with setMusicIdDown.
     */
    public static boolean isMusicIdDown(Context context, String musicId) {
        SharedPreferences sp = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        boolean state = sp.getBoolean(musicId + "_down", false);
        return state;
    }

    /**
     * Uses the suffix "_decode", for example "42_decode", so it is independent of the download
     * flag for the same id.
     */
    public static void setMusicIdDecode(Context context, String musicId, boolean decode) {
        SharedPreferences share = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(musicId + "_decode", decode);
        edit.commit();
    }

    public static boolean isMusicIdDecode(Context context, String musicId) {
        SharedPreferences sp = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        boolean state = sp.getBoolean(musicId + "_decode", false);
        return state;
    }

    /** The sample rate the musicId's track was decoded at, kept beside its decoded mark. */
    public static void setMusicIdRate(Context context, String musicId, int rate) {
        SharedPreferences share = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt(musicId + "_rate", rate);
        edit.commit();
    }

    /**
     * The caller chooses the fallback, which is returned when no rate was stored for this id.
     */
    public static int getMusicIdRate(Context context, String musicId, int defaultRate) {
        SharedPreferences sp = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        return sp.getInt(musicId + "_rate", defaultRate);
    }

    /**
     * ListenData holds the current song's id, name, type and total time.
     */
    public static void setMusicId(Context context, String musicId) {
        SharedPreferences share = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("musicId", musicId);
        edit.commit();
    }

    /**
     * Returns "" when no current song has been set.
     */
    public static String getMusicId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        String result = sp.getString("musicId", "");
        return result;
    }

    public static void setMusicName(Context context, String musicName) {
        SharedPreferences share = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("musicName", musicName);
        edit.commit();
    }

    public static String getMusicName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        String result = sp.getString("musicName", "");
        return result;
    }

    public static void setMusicType(Context context, int musicType) {
        SharedPreferences share = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt("musicType", musicType);
        edit.commit();
    }
    /**
     * -1 means no type has been stored yet; getMusicTotalTime uses the same default.
     */
    public static int getMusicType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        int result = sp.getInt("musicType", -1);
        return result;
    }

    public static void setMusicTotalTime(Context context, int musicTotalTime) {
        SharedPreferences share = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt("musicTotalTime", musicTotalTime);
        edit.commit();
    }

    public static int getMusicTotalTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenData", context.MODE_PRIVATE);
        int result = sp.getInt("musicTotalTime", -1);
        return result;
    }

    /**
     * Returns "" when nothing is stored; addLocalData then starts a new array.
     */
    public static String getLocalJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        String jsonData = sp.getString("local_song_data", "");
        return jsonData;
    }

    /**
     * Replaces the whole stored array string, so any earlier entry missing from jsonStr is lost.
     */
    public static void setLocalJson(Context context, String jsonStr) {
        SharedPreferences share = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("local_song_data", jsonStr);
        edit.commit();
    }
    /**
     * The address is stored in ListenJsonData, so localJsonClear erases it along with the song
     * lists.
     */
    public static String getMusicBgUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        String musicBgUrl = sp.getString("music_bg_url", "");
        return musicBgUrl;
    }

    public static void setMusicBgUrl(Context context, String musicBgUrl) {
        SharedPreferences share = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("music_bg_url", musicBgUrl);
        edit.commit();
    }
 
    /**
     * Appends one song object to the stored array without checking for an existing musicId, so
     * adding the same track twice stores two entries.
     */
    public static void addLocalData(Context context, int totalTime,String musicId,String lyrics,String filePath,String img,String time,String type,String name) {
        try {
            String haveData = getLocalJson(context);
            JSONArray jsonArray = null;
            if(TextUtils.isEmpty(haveData)){
                jsonArray = new JSONArray();
            }else {
                // Throws JSONException if the stored text is not a JSON array; the catch below
                // then leaves the stored value unchanged and drops the new entry.
                jsonArray = new JSONArray(haveData);
            }
            if(jsonArray==null || jsonArray.length()==0){
                jsonArray = new JSONArray();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("totalTime", totalTime);
            jsonObject.put("musicId", musicId);
            jsonObject.put("lyrics", lyrics);
            jsonObject.put("filePath", filePath);
            // The img parameter is stored under the key "imgUrl".
            jsonObject.put("imgUrl", img);
            jsonObject.put("time", time);
            jsonObject.put("type", type);
            jsonObject.put("name", name);
            jsonArray.put(jsonObject);
            // The whole array, old entries plus the new one, is written back as one string.
            setLocalJson(context,jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * clear() removes every key in ListenJsonData: the local song list, the background address and
     * both history arrays.
     */
    public static void localJsonClear(Context context) {
        SharedPreferences share = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.clear();
        edit.commit();
    }


    public static String getHistorySongBgJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        String jsonData = sp.getString("history_songbg_data", "");
        return jsonData;
    }

    public static void setHistorySongBgJson(Context context, String jsonStr) {
        SharedPreferences share = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("history_songbg_data", jsonStr);
        edit.commit();
    }

    /**
     * Same read-append-write pattern as addLocalData, but in the "history_songbg_data" key and
     * with four fields per entry.
     */
    public static void addHistorySongBgData(Context context,String musicId,String imgUrl,String time,String name) {
        try {
            String haveData = getHistorySongBgJson(context);
            JSONArray jsonArray = null;
            if(TextUtils.isEmpty(haveData)){
                jsonArray = new JSONArray();
            }else {
                jsonArray = new JSONArray(haveData);
            }
            if(jsonArray==null || jsonArray.length()==0){
                jsonArray = new JSONArray();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("musicId",musicId);
            jsonObject.put("imgUrl", imgUrl);
            jsonObject.put("time", time);
            jsonObject.put("name", name);
            jsonArray.put(jsonObject);
            setHistorySongBgJson(context,jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getHistorySongJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        String jsonData = sp.getString("history_song_data", "");
        return jsonData;
    }
    public static void setHistorySongJson(Context context, String jsonStr) {
        SharedPreferences share = context.getSharedPreferences("ListenJsonData", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("history_song_data", jsonStr);
        edit.commit();
    }

    /**
     * id and type are put as ints, so they are stored as JSON numbers, while the other fields are
     * strings.
     */
    public static void addHistorySongData(Context context,int id,String name,String imgUrl,String authorName,int type) {
        try {
            String haveData = getHistorySongJson(context);
            JSONArray jsonArray = null;
            if(TextUtils.isEmpty(haveData)){
                jsonArray = new JSONArray();
            }else {
                jsonArray = new JSONArray(haveData);
            }
            if(jsonArray==null || jsonArray.length()==0){
                jsonArray = new JSONArray();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("imgUrl", imgUrl);
            jsonObject.put("authorName", authorName);
            jsonObject.put("type", type);
            jsonArray.put(jsonObject);
            // Writes the updated array back under "history_song_data", replacing the previous
            // value.
            setHistorySongJson(context,jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
