/*
 * Lists the fans who gave gifts to one work, named by the "song_id" intent extra, in a
 * pull-to-refresh list with paging. onCreate reads the id, builds the shared fansList and its
 * adapter in init, then loads page 1. A pull down reloads page 1 and a pull up requests the next
 * page. Each reply is parsed into Fans items, which either replace or extend fansList before the
 * adapter is notified.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.FansGiftAdapter;
import com.android.rufan.listen.bean.Fans;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_fans_gift_list)
public class FansGListActivity extends BaseActivity {
	@ViewInject(R.id.fans_gift_list_view)
	private PullToRefreshListView fans_gift_list_view;
	
	private FansGiftAdapter fansGiftAdapter;
	private List<Fans> fansList;
	
	/**
	 * -1 stands for a missing "song_id" extra, and it is still sent as opusId in that case.
	 */
	private int songId = -1;
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.color_340851));
		songId = getIntent().getIntExtra("song_id", -1);
		LogUtils.showLogD("----------2--------"+songId);
		
		fansList = new ArrayList<Fans>();
		init();
		// init runs before the first request, so the adapter exists when the callback notifies it.
		getOpusGift(1);
	}

	private void init(){
		fansGiftAdapter = new FansGiftAdapter(FansGListActivity.this, fansList);
		fans_gift_list_view.setAdapter(fansGiftAdapter);
		fans_gift_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		fans_gift_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getOpusGift(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The field is raised before the call, so after pages 1 and 2 a pull-up asks for
				// page 3.
				page = page+1;
				getOpusGift(page);
			}
		});
	}
	
	@Event(value = {
			R.id.fans_gift_back_btn}, type = View.OnClickListener.class)
	private void backClick(View view) {
		finish();
	}
	
	/**
	 * The callback reads this parameter, not the field, so each reply is handled for the page it
	 * asked for.
	 */
	private void getOpusGift(int page){
		final List<Fans> listTemp = new ArrayList<Fans>();
		String url = ServicePort.SELECT_OPUS_GIFTOFUSER;

		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(FansGListActivity.this,url);
		// Requests the gifts for the work in songId, one page at a time.
		params.addParameter("opusId", songId);
		params.addParameter("pageNum", page);
		api.post(params, new CommonCallback<String>(){

			@Override
			public void onSuccess(String result) {
				String responce = result.toString();
				LogUtils.showLogD("----->获取粉丝贡献返回数据----->"+responce);
				if(!TextUtils.isEmpty(responce)){
					try {
						JSONObject object = new JSONObject(responce);
						if(object.getString("code").equals("0000")){
							JSONObject datajson = object.getJSONObject("data");
							JSONArray listjson = datajson.getJSONArray("list");
							if(listjson.length()>0){
								for (int i = 0; i < listjson
										.length(); i++) {
									JSONObject json = listjson
											.getJSONObject(i);
									Fans fans = new Fans();
									// logoPath is appended to a fixed host prefix to build the
									// image address.
									fans.setImgUrl("http://web.media-portal.example"+json.getString("logoPath"));
									fans.setName(json.getString("nickname"));
									// giftPrice is read as an int and stored as text, so 50
									// becomes "50".
									fans.setGiftNum(""+json.getInt("giftPrice"));
									listTemp.add(fans);
								}
								// Page 1 replaces the list and later pages append to it. For
								// example, 10 shown items and a page-2 reply of 10 give 20.
								if (page == 1) {//    刷新
									fansList.clear();
									if(listTemp.size()==0){//没有数据
										LogUtils.showCenterToast(FansGListActivity.this, "没有数据");
									}else if(listTemp.size()>0){
										fansList.addAll(listTemp);
										fansGiftAdapter.notifyDataSetChanged();
									}
								} else if (page > 1) {//加载更多时
									if(listTemp.size()==0){//没有更多数据
										LogUtils.showCenterToast(FansGListActivity.this, "没有更多数据");
									}else if(listTemp.size()>0){//加载更多数据
										fansList.addAll(listTemp);
										fansGiftAdapter.notifyDataSetChanged();
									}
								}
							}else{
								// An empty page shows a toast only when loading more. An empty
								// first page is only logged and leaves the current list unchanged.
								if (page > 1) {//加载更多时；没有更多数据
									LogUtils.showCenterToast(FansGListActivity.this, "没有更多数据");
								}else{//刷新时
									LogUtils.showLogD("没有数据");
								}
							}
							// This ends the pull animation on a "0000" reply, and onFinished ends
							// it again on every other path.
							fans_gift_list_view.onRefreshComplete();
						}
					} catch (JSONException e) {
					}
					
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				fans_gift_list_view.onRefreshComplete();
			}
			
		});
	}
	

}
