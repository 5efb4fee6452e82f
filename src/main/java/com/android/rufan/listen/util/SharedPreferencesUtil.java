/*
 * Keeps string lists and a lyrics flag in the private ListenLyrics preferences file, and each
 * write commits at once.
 */
package com.android.rufan.listen.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyrics chosen for the take being sung, kept until the take is published or left.
 */
public class SharedPreferencesUtil {
    private final SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences("ListenLyrics", Context.MODE_PRIVATE);
    }

    public void setDataList(String key, List<String> list) {
        // The list is stored as JSON array text under the key, replacing any earlier value.
        sp.edit().putString(key, new JSONArray(list).toString()).commit();
    }

    public List<String> getDataList(String key) {
        List<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", so an unset list comes back empty; text that fails to
            // parse is logged and yields an empty list.
            JSONArray array = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtils.showLogE(e.getMessage());
        }
        return list;
    }

    public void setHaveLyrics(boolean haveLyrics) {
        sp.edit().putBoolean("haveLyrics", haveLyrics).commit();
    }

    public boolean getHaveLyrics() {
        return sp.getBoolean("haveLyrics", false);
    }

    public void clear() {
        // Removes every key in this file, both the lists and haveLyrics.
        sp.edit().clear().commit();
    }
}
