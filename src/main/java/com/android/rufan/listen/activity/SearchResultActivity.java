/*
 * Runs a paged search for backing tracks by the keyword passed in the intent and shows the results
 * in a pull-to-refresh list. onCreate builds the list and adapter, then loads page one. Pulling
 * down reloads page one, and pulling up asks for the next page. getMusicData posts the request
 * and, on a success code, parses each item into a row. It replaces the list for page one and
 * appends for later pages, and the page field advances only when rows are appended.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.SongBgAdapter;
import com.android.rufan.listen.bean.SongBg;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索结果页面
 */
@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity {

    @ViewInject(R.id.search_result_songbg_list)
    private PullToRefreshListView search_result_songbg_list;

    private List<SongBg> songBgList;
    private SongBgAdapter songBgAdapter;
    /**
     * Replaced in onCreate by the "key_word" extra, which is null when the intent carries none.
     */
    private String keyWord = "";
    /**
     * The last page that brought rows; pull-up reads it and pull-down resets it to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        songBgList = new ArrayList<>();
        keyWord = getIntent().getStringExtra("key_word");
        init();
        // Runs after init, so the adapter already exists when the response arrives and calls
        // notify.
        getMusicData(1);
    }

    /**
     * 初始化
     */
    private void init() {
        songBgAdapter = new SongBgAdapter(this, songBgList);
        search_result_songbg_list.setAdapter(songBgAdapter);
        // Try and use download and go on as on the style list.
        songBgAdapter.setOnUseClickListener(new SongBgAdapter.OnUseClickListener() {
            @Override
            public void useClick(View view, int position) {
                // The use button passes 2 and the try button passes 1, along with the shared list
                // and the tapped row position.
                SongBgListActivity.initDown(SearchResultActivity.this, songBgList, view, 2, position);
            }

            @Override
            public void tryClick(View view, int position) {
                SongBgListActivity.initDown(SearchResultActivity.this, songBgList, view, 1, position);
            }
        });
        search_result_songbg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is reset before the call, so later pull-ups count on from page 1.
                page = 1;
                getMusicData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one loaded. The field moves on only when that
                // page brings rows, so a page that comes back empty or fails is asked for again.
                getMusicData(page + 1);
            }
        });
    }

    /**
     * 按页获取搜索结果
     */
    private void getMusicData(final int page) {
        // Items parse into this temporary list first, so the shown list is cleared or extended in
        // one step after the loop.
        final List<SongBg> listTemp = new ArrayList<>();
        String url = ServicePort.GET_MUSICS;
        LogUtils.showLogD("get_musics url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("getType", 2);//搜索伴奏
        params.addParameter("musicName", keyWord);//搜索关键词
        // Uses the parameter, not the field; the field only catches up inside onSuccess.
        params.addParameter("pageNum", page);//页码
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->搜索伴奏返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Only code "0000" counts as success. Any other code leaves the list
                        // unchanged.
                        if (jsonObject.getString("code").equals("0000")) {//正常返回
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    // An item with a missing key throws JSONException. That drops
                                    // the whole page, including items already parsed.
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject item = lists.getJSONObject(i);
                                        SongBg songBg = new SongBg();
                                        songBg.setId(item.getString("musicId"));
                                        songBg.setMusicStyleId(item.getInt("musicStyleId"));
                                        songBg.setFilePath(item.getString("filePath"));
                                        songBg.setTotalTime(item.getInt("fileTimeLength"));
                                        songBg.setAuthor(item.getString("author"));
                                        // coverPath is a relative path joined to a fixed host
                                        // prefix to form the image address.
                                        songBg.setImgUrl("http://web.musicapp.example" + item.getString("coverPath"));
                                        songBg.setName(item.getString("musicName"));
                                        listTemp.add(songBg);
                                    }
                                    //恢复到第一页时，清空集合
                                    if (page == 1) {
                                        // Example: a pull-down gets 8 rows, so the list is cleared
                                        // and refilled with those 8. A later pull-up with the
                                        // field at 1 sends page 2. If that page brings 5 rows,
                                        // they are appended, the field becomes 2 and the list
                                        // holds 13 rows.
                                        songBgList.clear();
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(SearchResultActivity.this, "没有数据");
                                        } else if (listTemp.size() > 0) {
                                            songBgList.addAll(listTemp);
                                            songBgAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(SearchResultActivity.this, "没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            songBgList.addAll(listTemp);
                                            songBgAdapter.notifyDataSetChanged();
                                            // Page one needs no update here, because pull-down has
                                            // already set the field to 1.
                                            SearchResultActivity.this.page = page;
                                        }
                                    }
                                } else {//没数据
                                    // An empty list array leaves the shown rows as they were, even
                                    // for page one, since the clear happens only in the non-empty
                                    // branch.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(SearchResultActivity.this, "没有更多数据");
                                    } else {
                                        LogUtils.showCenterToast(SearchResultActivity.this, "没有数据");
                                    }
                                }
                            }
                            // Reached only on a success code; onFinished closes the indicator for
                            // the other outcomes as well.
                            search_result_songbg_list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged. onFinished resets the pull indicator.
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                search_result_songbg_list.onRefreshComplete();
            }
        });
    }
}
