/*
 * Presents a full-screen gift picker: the gift list is split into pages of mPageSize grids inside
 * a ViewPager, with a row of dot indicators tracking the visible page. Tapping a grid cell records
 * the selection in pos and chooseGift, using currentPage, which the page-change listener keeps
 * current. The plus and minus buttons adjust giftNum only after a selection exists, and the give
 * button hands the chosen gift to OnGiftPopupClickListener, which must be set before give or
 * recharge is tapped. The caller reads the count through getGiftNum and can update the balance
 * label through setBalanceText.
 */
package com.android.rufan.listen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.GiftGridAdapter;
import com.android.rufan.listen.adapter.GiftViewPagerAdapter;
import com.android.rufan.listen.bean.Gift;
import com.android.rufan.listen.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftViewPopWindow extends PopupWindow{

	// 总的页数
	private int totalPage;
	// 当前的页码
	private int currentPage;
	private ImageView[] ivPoints;
	// 每页显示的数量
	private int mPageSize = 6;
	private List<View> viewPagerList;
	private List<Gift> listDatas;
	private ViewPager viewPager;
	private LinearLayout group;
	private LinearLayout pop_gift_tmp_view;
	private TextView pop_gift_balance_text;
	private LinearLayout pop_gift_chongzhi_bt;
	private TextView pop_gift_num_text;
	private ImageView pop_gift_minus_bt;
	private ImageView pop_gift_add_bt;
	private TextView pop_gift_give_bt;
	/**
	 * Starts at zero, and the give button refuses to act until this is above zero.
	 */
	private int giftNum=0;
	private Context mContext;
	private OnGiftPopupClickListener listener;
	private Gift chooseGift;
	/**
	 * A value of -1 means no gift has been tapped yet; the plus and minus handlers show a toast
	 * instead of counting while it stays negative.
	 */
	private int pos = -1;

	public GiftViewPopWindow(Context context, List<Gift> listData) {
		super(context);
		this.mContext = context;
		listDatas = listData;
		// initView must run before initData, because initData fills viewPager and group, which
		// initView looks up.
		initView();

		initData();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_gift_view, null);
		setContentView(popupView);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.popup_select_way);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		viewPager = (ViewPager) popupView.findViewById(R.id.viewpager);
		group = (LinearLayout) popupView.findViewById(R.id.points);
		pop_gift_tmp_view = (LinearLayout) popupView.findViewById(R.id.pop_gift_tmp_view);
		pop_gift_balance_text = (TextView) popupView.findViewById(R.id.pop_gift_balance_text);
		pop_gift_chongzhi_bt = (LinearLayout) popupView.findViewById(R.id.pop_gift_chongzhi_bt);
		pop_gift_num_text = (TextView) popupView.findViewById(R.id.pop_gift_num_text);
		pop_gift_minus_bt = (ImageView) popupView.findViewById(R.id.pop_gift_minus_bt);
		pop_gift_add_bt = (ImageView) popupView.findViewById(R.id.pop_gift_add_bt);
		pop_gift_give_bt = (TextView) popupView.findViewById(R.id.pop_gift_give_bt);
		pop_gift_num_text.setText("礼物数量"+giftNum);
		pop_gift_add_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pos<0){
					LogUtils.showCenterToast(mContext, "请先选择礼物");
				}else{
					giftNum++;pop_gift_num_text.setText("礼物数量"+giftNum);
				}

			}
		});
		pop_gift_minus_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pos<0){
					LogUtils.showCenterToast(mContext, "请先选择礼物");
				}else{
					// Blocks decrementing below zero, so the count never goes negative.
					if(giftNum>0){
						giftNum--;pop_gift_num_text.setText("礼物数量"+giftNum);
					}else{
						LogUtils.showCenterToast(mContext, "非法操作");
					}
				}

			}
		});
		pop_gift_give_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(chooseGift==null){
					LogUtils.showCenterToast(mContext, "您没有选择礼物");
				}else if(giftNum<=0){
					LogUtils.showCenterToast(mContext, "请添加礼物数量");
				}else{
					// Only the gift is passed; the listener gets the quantity from getGiftNum. The
					// popup stays open after giving.
					listener.onGiveClick(chooseGift);
				}
			}
		});
		pop_gift_chongzhi_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike giving, recharging also closes the popup after notifying the listener.
				listener.onChongzhiClick();
				dismiss();
			}
		});
		// Tapping this view dismisses the popup, acting as a close area.
		pop_gift_tmp_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The balance view is looked up in initView, so this works any time after construction.
	 */
	public void setBalanceText(String msg){
		pop_gift_balance_text.setText(msg);
	}
	public int getGiftNum(){
		return giftNum;
	}

	private void initData() {
		// The page count is rounded up, e.g. 13 gifts at 6 per page gives 13/6 = 2.17, which
		// becomes 3 pages; an empty list gives 0 pages, so no grids or dots are created.
		totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);
		viewPagerList = new ArrayList<View>();
		for (int i = 0; i < totalPage; i++) {
			final GridView gridView = (GridView) View.inflate(mContext, R.layout.item_grid_view, null);
			// Each page gets its own adapter, built from the whole list plus the page index i and
			// the page size.
			final GiftGridAdapter giftGridAdapter = new GiftGridAdapter(mContext, listDatas, i, mPageSize);
			gridView.setAdapter(giftGridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Converts the within-page position to an index over the whole list, e.g.
					// tapping the third cell (position 2) on page 1 gives 1 * 6 + 2 = 8.
					pos = currentPage * mPageSize + position;
					giftGridAdapter.setCurrentItem(pos);
					giftGridAdapter.notifyDataSetChanged();
					// The item comes from this page's grid by its local position, and chooseGift
					// changes only when it is a Gift.
					Object item = gridView.getItemAtPosition(position);
					if(item!=null&&item instanceof Gift){
						LogUtils.showLogD(((Gift)item).getName());
						chooseGift = (Gift) item;
					}
				}
			});
			viewPagerList.add(gridView);
		}
		viewPager.setAdapter(new GiftViewPagerAdapter(viewPagerList));
		ivPoints = new ImageView[totalPage];
		for (int i = 0; i < totalPage; i++) {
			ivPoints[i] = new ImageView(mContext);
			// The first dot starts selected, matching the ViewPager's initial page 0.
			if (i == 0) {
				ivPoints[i].setImageResource(R.mipmap.dot_se);
			} else {
				ivPoints[i].setImageResource(R.mipmap.dot_unse);
			}
			ivPoints[i].setPadding(8, 8, 8, 8);
			group.addView(ivPoints[i]);
		}
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Updates currentPage, which the grid click handler uses to compute pos, then
				// highlights only the dot for the new page.
				currentPage = position;
				for (int i = 0; i < totalPage; i++) {
					if (i == position) {
						ivPoints[i].setImageResource(R.mipmap.dot_se);
					} else {
						ivPoints[i].setImageResource(R.mipmap.dot_unse);
					}
				}
			}
		});
	}
	public interface OnGiftPopupClickListener {
		void onGiveClick(Gift chooseGift);
		void onChongzhiClick();
	}
	public void setOnGiftPopupClickListener(OnGiftPopupClickListener listener) {
		this.listener = listener;
	}

}
