/*
 * Full-screen popup with a single delete button that reports the tap through OnDelClickListener
 * and then closes itself. Register the listener before the button can be tapped, because the
 * handler calls it directly.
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

public class PopDelProduct extends PopupWindow{
	private Context mContext;
	private TextView pop_del_bt;
	OnDelClickListener listener;
	
	public void setOnDelClickListener(OnDelClickListener listener) {
		this.listener = listener;
	}
	public PopDelProduct(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	private void initView() {
		LayoutInflater layoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupview = layoutInflater.inflate(R.layout.popup_delete_product,null);
		setContentView(popupview);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.popup_select_way);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pop_del_bt=(TextView) popupview.findViewById(R.id.pop_del_bt);
		pop_del_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 覆盖上面的监听器
		pop_del_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A tap runs delClick first and then dismiss. The listener therefore sees the
					// popup still showing, and an exception thrown from delClick leaves the popup
					// open.
					listener.delClick();
					dismiss();
			}
		});
	}
	
	/**
	 * Single callback for the delete tap. What gets deleted is up to the implementer.
	 */
	public interface OnDelClickListener{
		void delClick();
	}
}
