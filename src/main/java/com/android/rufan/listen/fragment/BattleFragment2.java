/*
 * Shows battles of type 2 in a pull-to-refresh list that loads from the server one page at a time,
 * and opens BattleActivity2 for a tapped battle's id. The adapter wraps songList, which is filled
 * in place. onResume and pull-down fetch page 1 to replace its contents, and pull-up fetches the
 * next page to append. Every response item becomes a BattleSong holding the challenging singer and
 * the accepting singer.
 */
package com.android.rufan.listen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.BattleActivity2;
import com.android.rufan.listen.adapter.SongAdapter3;
import com.android.rufan.listen.bean.BattleSong;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：battle列表（type 2）
 * 依赖文件：fragment_battle_fragment2
 */
@ContentView(R.layout.fragment_battle_fragment2)
public class BattleFragment2 extends BaseFragment{
	/**
	 * Page counter: pull-up increments it, and both onResume and pull-down set it back to 1 before
	 * fetching.
	 */
	private int page = 1;// 翻页控制
	/**
	 * The adapter is given this very list, so updates go through clear and addAll rather than a
	 * new list.
	 */
	private List<BattleSong> songList;// 歌曲列表数据
	@ViewInject(R.id.battle_list_view2)
	private PullToRefreshListView battle_list_view2;// battle列表控件
	private SongAdapter3 songAdapter1;// 列表适配器
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Built before init, because init hands this instance to the adapter.
		songList = new ArrayList<>();
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the fragment always reloads from page 1, discarding pages added by
		// scrolling.
		page = 1;
		getBattle2(1);// 获取battle列表
	}
	/**
	 * 功能描述：初始化列表控件
	 */
	private void init() {
		songAdapter1 = new SongAdapter3(getActivity(),songList);
		battle_list_view2.setAdapter(songAdapter1);
		battle_list_view2.setMode(PullToRefreshBase.Mode.BOTH);// 下拉刷新上拉加载
		battle_list_view2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getBattle2(1);// 获取battle列表
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The increment happens before the request, so the request after page 1 asks for
				// page 2.
				page++;
				getBattle2(page);// 获取battle列表
			}
		});
		battle_list_view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are one ahead of songList indices here, so position - 1 gives the
				// tapped battle.
				startActivity(new Intent(getActivity(), BattleActivity2.class).putExtra("battle_id",songList.get(position-1).getId()));
			}
		});
	}
	/**
	 * 功能描述：获取battle列表
	 */
	private void getBattle2(int page) {
		// Items are gathered here before songList is touched, so a parse error midway leaves the
		// shown list as it was.
		final List<BattleSong> listTemp = new ArrayList<>();// 歌曲列表数据
		// 数据请求接口
		String url = ServicePort.GET_BATTLE_LIST;
		LogUtils.showLogD("get_battle_list url === " + url);
		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(getActivity(),url);
		// The userId parameter comes from the stored account value.
		params.addParameter("userId", DatasUtil.getUserInfo(getActivity(),"account"));
		// The type is fixed at 2 for this list.
		params.addParameter("type", 2);
		params.addParameter("pageNum", page);
		api.post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				String responce = result.toString();
				LogUtils.showLogI("----->获取battle列表返回数据----->" + responce);
				try {
					if (!TextUtils.isEmpty(responce)){
						JSONObject jsonObject = new JSONObject(responce);
						// The response is used only when its code field matches the expected
						// string. Any other code leaves the list alone, and onFinished stops the
						// refresh.
						if (jsonObject.getString("code").equals("0000")){
							JSONObject data = jsonObject.getJSONObject("data");
							if (!TextUtils.isEmpty(data.toString())) {
								// getJSONArray throws JSONException when the list key is absent,
								// and that is caught below.
								JSONArray lists = data.getJSONArray("list");
								if (lists != null && lists.length() > 0) {
									for (int i=0;i<lists.length();i++) {
										JSONObject item = lists.getJSONObject(i);
										BattleSong battleSong = new BattleSong();
										Singer battleSinger = new Singer();
										Singer AcceptSinger = new Singer();
										battleSong.setId(item.getInt("id"));
										battleSong.setBattleDescription(item.getString("battleDescription"));
										// Relative logo paths are turned into image URLs by
										// putting the server host in front.
										battleSinger.setImgUrl("http://web.music-battle.example" + item.getString("battleUserLogoPath"));
										battleSinger.setName(item.getString("battleUserNickname"));
										battleSinger.setUserId(item.getString("battleUserId"));
										battleSong.setMusicId(item.getInt("musicId"));
										battleSong.setMusicName(item.getString("musicName"));
										// Only the image URL is set for the accepting singer.
										AcceptSinger.setImgUrl("http://web.music-battle.example"+item.getString("acceptUserLogoPath"));
										battleSong.setBattleSingle(battleSinger);
										battleSong.setAcceptSinger(AcceptSinger);
										battleSong.setBattleStatus(item.getInt("status"));
										listTemp.add(battleSong);
									}
									// 存储列表数据
									if (page==1){
										// Clearing first makes a page-1 response replace the old
										// rows rather than add to them.
										songList.clear();
										if (listTemp.size()==0){
											LogUtils.showCenterToast(getActivity(),"没有数据");
										}else if (listTemp.size()>0){
											songList.addAll(listTemp);
											songAdapter1.notifyDataSetChanged();
										}
									}else if (page>1){
										if (listTemp.size()==0){
											LogUtils.showCenterToast(getActivity(),"没有更多数据");
										}else if (listTemp.size()>0){
											songList.addAll(listTemp);
											songAdapter1.notifyDataSetChanged();
										}
									}
								}else {
									// On page 1 an empty list is only logged, and the rows already
									// shown remain.
									if (page>1){
										LogUtils.showCenterToast(getActivity(),"没有更多数据");
									}else {
										LogUtils.showLogD("没有数据");
									}
								}
							}
							battle_list_view2.onRefreshComplete();// 刷新完成
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.showLogE("-------onError---------" + ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onFinished() {
				// Called once the request ends, whether it succeeded or failed, so the pull
				// indicator stops either way.
				battle_list_view2.onRefreshComplete();// 失败时也结束刷新
			}
		});
	}
}
