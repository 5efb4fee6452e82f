package com.android.rufan.listen.view;

import android.content.Context;

import com.android.rufan.listen.R;

/**
 * First-run guide 2, after the first: the same full-screen tip as PopTmp1, closed by a tap.
 */
public class PopTmp2 extends PopTmp1 {

	public PopTmp2(Context context) {
		super(context, R.string.tmp2_tip);
	}
}
