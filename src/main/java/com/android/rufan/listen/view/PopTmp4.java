/*
 * Inflates the popup_pay_type layout and shows it as a focusable popup filling its parent. A touch
 * outside closes the popup, and the soft keyboard resizes the window. The listener is set after
 * construction through its setter and is read at click time, so it has to be set before a choice
 * is tapped.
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

/**
 * 支付方式选择: WeChat reports 1 and Alipay 2 through payTypeClick. Cancel closes the window
 * without a callback.
 */
public class PopTmp4 extends PopupWindow{

	/**
	 * Kept only to reach the layout inflater in initView.
	 */
	private Context mContext;
	private OnPayTypeClickListener listener;

	public PopTmp4(Context context){
		super(context);
		mContext = context;
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		LayoutInflater layoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_pay_type, null);
		this.setContentView(popupView);
		// FILL_PARENT is the older name of MATCH_PARENT, hence the deprecation suppression on this
		// method.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.popup_select_way);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		TextView pay_wechat_bt = (TextView) popupView.findViewById(R.id.pay_wechat_bt);
		TextView pay_alipay_bt = (TextView) popupView.findViewById(R.id.pay_alipay_bt);
		TextView pay_cancle_bt = (TextView) popupView.findViewById(R.id.pay_cancle_bt);

		// The choice buttons leave dismissing to the listener.
		pay_wechat_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called at click time, so a listener set after the popup is built
				// is still used.
				listener.payTypeClick(1);
			}
		});
		pay_alipay_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.payTypeClick(2);
			}
		});
		pay_cancle_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnPayTypeClickListener{
		void payTypeClick(int which);
	}

	public void setOnPayTypeClickListener(OnPayTypeClickListener listener) {
		this.listener = listener;
	}

}
