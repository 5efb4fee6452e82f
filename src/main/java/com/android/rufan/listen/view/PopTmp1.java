/*
 * Inflates the popup_tmp layout, puts the given tip string in its text view and shows it as a
 * focusable popup filling its parent. A click anywhere on the content goes to the listener when
 * one is set, which then has to dismiss the popup itself. Subclasses reuse all of this and pass
 * their own tip string through the protected constructor.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.R;

/**
 * First-run guide: a full-screen tip over the home tab. A tap hands over to the listener, or
 * closes the guide when none is set.
 */
public class PopTmp1 extends PopupWindow {
	/**
	 * Optional listener, read on every click, so it can be set or changed after the popup is
	 * built.
	 */
	private OnTmpClickListener listener;

	public void setOnTmpClickListener(OnTmpClickListener listener) {
		this.listener = listener;
	}

	public PopTmp1(Context context) {
		this(context, R.string.tmp1_tip);
	}

	protected PopTmp1(Context context, int tip) {
		super(context);
		View popupview = LayoutInflater.from(context).inflate(R.layout.popup_tmp, null);
		((TextView) popupview.findViewById(R.id.pop_tmp_text)).setText(tip);
		setContentView(popupview);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popup_select_way);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		popupview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.tmpClick();
				} else {
					dismiss();
				}
			}
		});
	}

	public interface OnTmpClickListener {
		void tmpClick();
	}
}
