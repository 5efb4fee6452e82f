package com.android.rufan.listen.activity;

/**
 * A battle's page opened from the battle lists and for a finished battle: both sides with their
 * works to listen to, and the votes each side got. It is the voting page itself; once a battle
 * is over the server turns votes away with its message.
 */
public class BattleActivity2 extends BattleActivity3 {
}
