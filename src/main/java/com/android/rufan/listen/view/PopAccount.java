/*
 * Full-screen notice popup. The caller fills in the message with setData and receives the OK tap
 * through OnPopupOKClickListener. Register the listener before the user can tap OK, because the
 * handler calls it directly. The popup does not close itself on OK.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.R;

public class PopAccount extends PopupWindow {

	private Context mContext;
	private TextView pop_account_text,pop_account_ok_bt;
	private OnPopupOKClickListener listener;
	
	public PopAccount(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_fengxian_account, null);
		this.setContentView(contentView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置动画
		this.setAnimationStyle(R.style.popup_select_way);
		// 设置可以获取焦点
		this.setFocusable(true);
		// 设置弹窗外可点击
		this.setOutsideTouchable(true);
		// 设置背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置软键盘
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pop_account_text = (TextView) contentView.findViewById(R.id.pop_account_text);
		pop_account_ok_bt = (TextView) contentView.findViewById(R.id.pop_account_ok_bt);
		// Tapping OK only notifies the listener. Dismissing the window is left to the listener or
		// to a tap outside.
		pop_account_ok_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onPopupOKClick();
			}
		});
	}
	
	/**
	 * Replaces the message text. It works before or after the popup is shown, because the text
	 * view is bound in the constructor.
	 */
	public void setData(String data){
		pop_account_text.setText(data);
	}
	
	public void setOnPopupWindowClickListener(OnPopupOKClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnPopupOKClickListener{
		void onPopupOKClick();
	}
}
