/*
 * Shows the BattleFragment1 list for battles of type 4 by setting type in its constructor.
 */
package com.android.rufan.listen.fragment;

/**
 * 功能描述：已结束的battle（type 4），与BattleFragment1同一列表
 */
public class BattleFragment4 extends BattleFragment1 {
	public BattleFragment4() {
		type = 4;
	}
}
