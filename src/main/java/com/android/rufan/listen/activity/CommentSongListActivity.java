/*
 * Shows recommended works in a pull-to-refresh grid, pages through them from the server and opens
 * the video player for a tapped item. onCreate creates the shared songList, requests page 1 and
 * then wires the adapter and listeners in init. The adapter and every response use that same list,
 * so the grid shows each change once notifyDataSetChanged is called. A pull down reloads page 1
 * and a pull up asks for the next page. A tap first reports a play to the server, then starts
 * VideoPlayActivity with the song's id and name.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.ProductionAdapter;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_comment_song_list)
public class CommentSongListActivity extends BaseActivity {
	@ViewInject(R.id.comment_song_gridview)
	private PullToRefreshGridView comment_song_gridview;
	
	private ProductionAdapter commendSongAdapter;
	private List<Song> songList;
	
	/**
	 * Holds the last page requested. It starts at 1, goes back to 1 on pull-down and rises by one
	 * on each pull-up.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.color_340851));
		songList = new ArrayList<Song>();
		// The request runs asynchronously and its callback comes after onCreate returns, so init
		// has created the adapter before the response uses it.
		getRecommendSong(1);
		init();
	}

	private void init(){
		commendSongAdapter = new ProductionAdapter(CommentSongListActivity.this, songList);
		comment_song_gridview.setAdapter(commendSongAdapter);
		// BOTH turns on the pull-down and pull-up gestures, and each goes to one of the two
		// OnRefreshListener2 callbacks below.
		comment_song_gridview.setMode(PullToRefreshBase.Mode.BOTH);
		comment_song_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page = 1;
				getRecommendSong(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The field is raised before the request, so after pages 1 and 2 a pull-up asks
				// for page 3.
				page = page+1;
				getRecommendSong(page);
			}
		});
		comment_song_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is used directly as an index into songList. The play-count request
				// is not awaited, so the player starts whether or not that request succeeds.
				addPlayNum(songList.get(position).getId());
				Intent intent = new Intent(CommentSongListActivity.this, VideoPlayActivity.class);
				intent.putExtra("song_id", songList.get(position).getId());
				intent.putExtra("song_name", songList.get(position).getSongName());
				startActivity(intent);
			}
		});
	}
	@Event(value = {
			R.id.comment_song_back_btn}, type = View.OnClickListener.class)
	private void backClick(View view) {
		finish();
	}
	/** 获取歌曲 */
	private void getRecommendSong(final int page) {
		// This parameter shadows the field, so the callback acts on the page this request was
		// made for, even if the field has changed by the time the response arrives.
		// Items from one response collect here first. If parsing fails midway with a
		// JSONException, songList is left as it was.
		final List<Song> listTemp = new ArrayList<Song>();
		String url = ServicePort.GET_NEW_OPUS;
		LogUtils.showLogD("get_new_opus url === " + url);
		
		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(CommentSongListActivity.this, url);
		// pageNum is the only parameter added here beyond what getParam builds.
		params.addParameter("pageNum", page);
		api.post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				String responce = result.toString();
				LogUtils.showLogD("----->推荐作品返回数据----->" + responce);
				if (!TextUtils.isEmpty(responce)) {
					try {
						JSONObject jsonObject = new JSONObject(responce);
						String code = jsonObject.getString("code");
						// The code is compared as a string. Any other code leaves the list as it
						// is.
						if (code.equals("0000")) {
							JSONObject datajson = jsonObject
									.getJSONObject("data");
							if (!TextUtils.isEmpty(datajson.toString())) {
								JSONArray listjson = datajson
										.getJSONArray("list");
								if (listjson != null && listjson.length() > 0) {
									// Each entry needs id, musicId, coverPath and opusName, and a
									// missing key throws JSONException and drops the whole
									// response.
									for (int i = 0; i < listjson
											.length(); i++) {
										JSONObject object = listjson
												.getJSONObject(i);
										Song song = new Song();
										song.setId(object.getInt("id"));
										song.setSongId(object
												.getString("musicId"));
										song.setSongImageUrl(object
												.getString("coverPath"));
										song.setSongName(object
												.getString("opusName"));

										listTemp.add(song);
									}
									// Page 1 replaces the list and later pages append to it. For
									// example, ten stored items and a page-1 reply of eight leave
									// eight, and a page-2 reply of eight more then gives sixteen.
									if (page == 1) {// 刷新
										songList.clear();
										if (listTemp.size() == 0) {// 没有数据
											LogUtils.showCenterToast(
													CommentSongListActivity.this,
													"没有数据");
										} else if (listTemp.size() > 0) {
											songList
													.addAll(listTemp);
											commendSongAdapter.notifyDataSetChanged();
										}
									} else if (page > 1) {// 加载更多
										if (listTemp.size() == 0) {// 没有更多数据
											LogUtils.showCenterToast(
													CommentSongListActivity.this,
													"没有更多数据");
										} else if (listTemp.size() > 0) {// 加载更多数据
											songList
													.addAll(listTemp);
											commendSongAdapter.notifyDataSetChanged();
										}
									}
								} else {
									// An empty array shows a toast only when loading more. An
									// empty first page is only logged and leaves the current grid
									// as it is.
									if (page > 1) {// 加载更多时；没有更多数据
										LogUtils.showCenterToast(
												CommentSongListActivity.this,
												"没有更多数据");
									} else {// 刷新时
										LogUtils
												.showLogD("没有数据");
									}
								}
							}
							 
							// This stops the pull indicator for "0000" replies. onFinished below
							// stops it again on the other paths, including errors and replies that
							// fail to parse.
							comment_song_gridview.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.showLogE("-------onError---------" + ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// xUtils calls onFinished after success, error or cancellation, so the pull
				// indicator is stopped on every path.
				comment_song_gridview.onRefreshComplete();
			}
		});
	}
	/** 更新播放次数 */
	private void addPlayNum(int songId) {
		// Posts the opus id to the play-count endpoint. The reply is only logged and failures are
		// ignored, so nothing on screen depends on it.
		String url = ServicePort.UPDATE_PLAY_NUMBER;

		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(CommentSongListActivity.this, url);
		params.addParameter("opusId", songId);

		api.post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				String responce = result.toString();
				LogUtils.showLogD("----->更新播放次数返回数据----->" + responce);
				JSONObject jsonObject;
				if (!TextUtils.isEmpty(responce)) {
					try {
						jsonObject = new JSONObject(responce);
						String code = jsonObject.getString("code");
						if (code.equals("0000")) {
							LogUtils.showLogD("播放次数更新成功");
						}
					} catch (JSONException e) {

					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

		});
	}
}
