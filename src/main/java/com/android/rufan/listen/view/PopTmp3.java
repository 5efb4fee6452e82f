package com.android.rufan.listen.view;

import android.content.Context;

import com.android.rufan.listen.R;

/**
 * First-run guide 3, over the sing-mode chooser: the same full-screen tip as PopTmp1, closed by a tap.
 */
public class PopTmp3 extends PopTmp1 {

	public PopTmp3(Context context) {
		super(context, R.string.tmp3_tip);
	}
}
