/*
 * Full-screen popup that only inflates popup_progress and configures the window. It binds no views
 * and has no listener, so callers simply show and dismiss it.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.rufan.listen.R;

public class PopProgress extends PopupWindow{

	private Context mContext;
	
	public PopProgress (Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * Focus, a non-null background and outside touch let the back key or a tap outside close this
	 * popup. Callers must not assume it stays up until they dismiss it.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_progress, null);
		this.setContentView(contentView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置动画
		this.setAnimationStyle(R.style.popup_select_way);
		// 设置可以获取焦点
		this.setFocusable(true);
		// 设置背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击弹窗外可点击
		this.setOutsideTouchable(true);
		// 设置软键盘
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}
	
}
