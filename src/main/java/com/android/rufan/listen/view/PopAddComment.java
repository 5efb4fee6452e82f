/*
 * Full-screen popup for typing a comment. Cancel closes it with no callback, while OK hands the
 * typed text to the registered listener and then closes it. The listener is only needed for the OK
 * path, but it must be set before OK is tapped.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.R;

public class PopAddComment extends PopupWindow {

	private Context mContext;
	private EditText pop_add_comment_edit;
	
	public PopAddComment (Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_add_comment, null);
		this.setContentView(popupView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.popup_select_way);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pop_add_comment_edit = (EditText) popupView.findViewById(R.id.pop_add_comment_edit);
		final TextView pop_add_comment_cancle_bt = (TextView) popupView.findViewById(R.id.pop_add_comment_cancle_bt);
		TextView pop_add_comment_ok_bt = (TextView) popupView.findViewById(R.id.pop_add_comment_ok_bt);
		// Cancel skips the listener entirely, so nothing is reported when the user backs out.
		pop_add_comment_cancle_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The text is read when the tap happens, so an empty field gives an empty string. The
		// listener runs before dismiss, so it sees the popup still showing.
		pop_add_comment_ok_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.addOKClick(pop_add_comment_edit.getText().toString());
				dismiss();
			}
		});
		
	}
	
    /**
     * The interface has the same name as the setter below. The setter stores the only callback.
     */
    public interface setOnGetCommentClickListener{
    	void addOKClick(String comment);
    }
	setOnGetCommentClickListener listener ;
	public void setOnGetCommentClickListener(setOnGetCommentClickListener listener){
		this.listener=listener;
	}
}
