/*
 * Shows the BattleFragment1 list for battles of type 3 by setting type in its constructor.
 */
package com.android.rufan.listen.fragment;

/**
 * 功能描述：投票中的battle（type 3），与BattleFragment1同一列表
 */
public class BattleFragment3 extends BattleFragment1 {
	public BattleFragment3() {
		type = 3;
	}
}
