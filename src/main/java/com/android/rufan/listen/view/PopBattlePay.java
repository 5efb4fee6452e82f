/*
 * Payment prompt that shows the user's balance and the amount to pay, both fixed at construction,
 * and reports pay and close taps through OnPopupPayClickListener. It takes no focus, ignores
 * outside touches and has no background, so the caller decides when it goes away, normally from
 * finishClick. Set the listener before showing the popup, because both handlers call it directly.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.R;

public class PopBattlePay extends PopupWindow {
	private Context mContext;
	/**
	 * Balance and price are shown exactly as given. There is no setter, so new amounts need a new
	 * instance.
	 */
	private int havaMoney,payMoney;
	private OnPopupPayClickListener listener;
	private LinearLayout pop_battle_pay_ok_bt;
	private TextView pop_battle_pay_count_text, pop_battle_pay_have_text;
	private ImageView pop_battle_pay_close_bt;

	public PopBattlePay(Context context, int haveMoney, int payMoney) {
		super(context);
		this.mContext = context;
		this.havaMoney = haveMoney;
		this.payMoney = payMoney;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_battle_pay, null);
		this.setContentView(contentView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置动画
		this.setAnimationStyle(R.style.popup_select_way);
		// 设置不可获取焦点
		this.setFocusable(false);
		// 设置弹窗外不可点击
		this.setOutsideTouchable(false);
		// 设置背景
		this.setBackgroundDrawable(null);
		// 设置软键盘
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pop_battle_pay_count_text = (TextView) contentView.findViewById(R.id.pop_battle_pay_count_text);
		pop_battle_pay_close_bt = (ImageView) contentView.findViewById(R.id.pop_battle_pay_close_bt);
		pop_battle_pay_have_text = (TextView) contentView.findViewById(R.id.pop_battle_pay_have_text);
		pop_battle_pay_ok_bt = (LinearLayout) contentView.findViewById(R.id.pop_battle_pay_ok_bt);
		
		// Concatenating with an empty string turns the int into text, for example 150 into "150".
		// Passing the int straight to setText would make it be read as a string resource id.
		pop_battle_pay_have_text.setText(havaMoney+"");
		pop_battle_pay_count_text.setText(payMoney+"");
		// The close icon does not dismiss the popup itself. It only calls finishClick.
		pop_battle_pay_close_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.finishClick();
			}
		});
		pop_battle_pay_ok_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onPopupPayClick();
			}
		});
	}

	public void setOnPopupPayClickListener(OnPopupPayClickListener listener) {
		this.listener = listener;
	}

	public interface OnPopupPayClickListener {
		void onPopupPayClick();
		void finishClick();
	}
}
