package com.android.rufan.listen;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.Server;

/**
 * What the tests of works, singers and battles share: their seed users, players that can play
 * every file, and a finger's drag on a pull-to-refresh list.
 */
public abstract class WorkTestBase extends AppTestBase {
    /** Seed users of these tests: Kato has coins, Nora almost none, Ryo sings and challenges, Lin answers. */
    static final String KATO = "13800000071";
    static final String NORA = "13800000072";
    static final String RYO = "13800000073";
    static final String LIN = "13800000074";

    @Before
    public void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** A solo take over seed accompaniment 1 or 2, as the server keeps works; openFlg 1 is public. */
    static JSONObject work(int id, String userId, int musicId, String name, int openFlg, String createTime) {
        return Server.obj("id", id, "userId", userId, "musicId", musicId, "opusType", 1, "opusName", name,
                "description", "", "lyric", "", "openFlg", openFlg, "coverPath", "/media/cover" + musicId + ".png", "slidePath1", "",
                "slidePath2", "", "filePath", "/media/opus" + musicId + ".wav", "createTime", createTime, "playNumber", 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags a finger up (next page) or down (reload) across a pull-to-refresh list. */
    static void pull(View list, boolean up) {
        long t = SystemClock.uptimeMillis();
        float from = up ? 300 : 10;
        float to = up ? 10 : 300;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, to, 0));
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The row of the server's table whose two fields hold the two values, or null. */
    JSONObject row(String table, String f1, Object v1, String f2, Object v2) {
        for (JSONObject row : server.table(table)) {
            if (String.valueOf(v1).equals(row.optString(f1)) && String.valueOf(v2).equals(row.optString(f2))) {
                return row;
            }
        }
        return null;
    }

    /** Taps an entry of a list, as a user does a moment after the last tap. */
    static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        Thread.sleep(350);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    int coins(String userId) {
        return user(userId).optInt("goldCoin");
    }

    int rowsOf(String table, String field, Object value) {
        int n = 0;
        for (JSONObject row : server.table(table)) {
            if (String.valueOf(value).equals(row.optString(field))) {
                n++;
            }
        }
        return n;
    }
}
