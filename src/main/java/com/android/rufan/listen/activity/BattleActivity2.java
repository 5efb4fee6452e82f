package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * A battle's page opened from the battle lists and for a finished battle: both sides with their
 * works to listen to, and the votes each side got. It is the voting page itself; once a battle
 * is over the server turns votes away with its message. A battle still waiting for a challenger
 * (status 1) is handed on to BattleActivity1, where it is accepted.
 */
public class BattleActivity2 extends BattleActivity3 {

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Handler battle3Handler = handler;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && ((JSONObject) msg.obj).optInt("status") == 1) {
                    startActivity(new Intent(BattleActivity2.this, BattleActivity1.class).putExtras(getIntent()));
                    finish();
                } else {
                    battle3Handler.handleMessage(msg);
                }
            }
        };
    }
}
