/*
 * Search entry page for backing tracks: shows stored search keywords in a grid and a list of
 * recommended tracks fetched once from the server. onCreate first loads the stored keywords into
 * keyLoglist, then init builds both adapters over their lists, then getMusicData requests the
 * recommendations. A search stores the keyword through DatasUtil, posts a message whose handler
 * reloads the keyword grid, and opens the result page with that keyword. The clear button wipes
 * both the stored and the shown keywords.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.SearchKeyAdapter;
import com.android.rufan.listen.adapter.SongBgAdapter;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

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

/**
 * 搜索伴奏页面
 */
@ContentView(R.layout.activity_search_song_bg)
public class SearchSongBgActivity extends BaseActivity {

    @ViewInject(R.id.search_edit_text)
    private EditText search_edit_text;

    @ViewInject(R.id.search_reconmmend_song_list)
    private ListView search_reconmmend_song_list;

    @ViewInject(R.id.search_log_grid)
    private GridView search_log_grid;

    private List<SongBg> songBgList;
    private SongBgAdapter songBgAdapter;

    private SearchKeyAdapter keyLogAdapter;

    /**
     * This list is filled before its adapter exists and stays the same object afterwards, so later
     * edits show only after notifyDataSetChanged.
     */
    private List<String> keyLoglist = new ArrayList<>();//关键词列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songBgList = new ArrayList<>();
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        // Called with false before init, while keyLogAdapter is still null; that path never
        // touches the adapter, and init then hands the adapter the already filled list.
        getSearchRecord(false);
        init();
        getMusicData();
    }

    /**
     * 初始化
     */
    private void init() {
        keyLogAdapter = new SearchKeyAdapter(this, keyLoglist);
        search_log_grid.setAdapter(keyLogAdapter);
        songBgAdapter = new SongBgAdapter(this, songBgList);
        search_reconmmend_song_list.setAdapter(songBgAdapter);
        // Try and use download and go on as on the style list.
        songBgAdapter.setOnUseClickListener(new SongBgAdapter.OnUseClickListener() {
            @Override
            public void useClick(View view, int position) {
                SongBgListActivity.initDown(SearchSongBgActivity.this, songBgList, view, 2, position);
            }

            @Override
            public void tryClick(View view, int position) {
                SongBgListActivity.initDown(SearchSongBgActivity.this, songBgList, view, 1, position);
            }
        });
    }

    /**
     * 搜索
     */
    @Event(type = View.OnClickListener.class, value = R.id.search_search_bt)
    private void searchClick(View view) {
        String keyWord = search_edit_text.getText().toString();
        // Empty text gets a toast, and nothing is stored or opened; text made only of spaces is
        // not empty and goes on as a keyword.
        if (TextUtils.isEmpty(keyWord)) {
            LogUtils.showCenterToast(this, "请输入关键词");
        } else {
            DatasUtil.addSearchRecord(SearchSongBgActivity.this, keyWord);//将搜索记录缓存下来
            // The grid reload runs as a later message on this activity's handler, after this click
            // handler returns.
            handler.sendEmptyMessage(1);//记录搜索关键字刷新
            startActivity(new Intent(this, SearchResultActivity.class).putExtra("key_word", keyWord));
        }
    }

    /**
     * 清空搜索记录
     */
    @Event(R.id.search_clear_bt)
    private void clearClick(View view) {
        clearSearchRecord();
    }

    /**
     * 获取搜索记录
     */
    private void getSearchRecord(boolean isFresh) {
        // Example: with two stored keywords and isFresh true, the shown list is cleared and
        // refilled with both, so it mirrors storage rather than growing. With nothing stored, the
        // size is 0 and the method returns without changing the shown list.
        List<String> listTemp = DatasUtil.getSearchKeyWord(SearchSongBgActivity.this);
        if (listTemp.size() != 0) {
            if (isFresh) {
                if (listTemp != null && (listTemp == null || listTemp.size() > 0)) {
                    keyLoglist.clear();
                    keyLogAdapter.notifyDataSetChanged();
                } else {//没有缓存数据
                    if (keyLogAdapter != null) {

                    }
                }
            }
            //判断获取到的缓存数据，不为空才加进集合，这样不会报空指针异常
            if (listTemp != null && (listTemp == null || listTemp.size() > 0)) {
                keyLoglist.addAll(listTemp);
            }else {//adapter没有创建时，就不需要做刷新集合操作，在初始化时，就会把所有集合加到adapter中了
                if (isFresh){
                    if (keyLoglist != null) {

                    }
                }
            }
        }
    }

    /**
     * 清空搜索记录
     */
    private void clearSearchRecord() {
        DatasUtil.clearSearchKeyWord(SearchSongBgActivity.this);
        // Storage is cleared before the in-memory list, so a later reload finds nothing to bring
        // back.
        keyLoglist.clear();
        keyLogAdapter.notifyDataSetChanged();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * the grid adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 1 is handled; any other code is ignored.
            switch (msg.what) {
                case 1:
                    getSearchRecord(true);
                    break;
            }
        }
    };

    /**
     * 获取伴奏列表
     */
    private void getMusicData() {
        String url = ServicePort.GET_MUSICS;
        LogUtils.showLogD("get_musics url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("getType", 4);//搜索推荐伴奏
        // Only page 1 is ever requested; this screen has no paging.
        params.addParameter("pageNum", 1);//页码
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->伴奏返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {//正常返回
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    // Rows go straight into songBgList with no clear first, so
                                    // each call appends. If an item is missing a key, the rows
                                    // parsed before it stay in the list, but the notify call after
                                    // the loop is skipped.
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject item = lists.getJSONObject(i);
                                        SongBg songBg = new SongBg();
                                        songBg.setId(item.getString("musicId"));
                                        songBg.setMusicStyleId(item.getInt("musicStyleId"));
                                        songBg.setFilePath(item.getString("filePath"));
                                        songBg.setTotalTime(item.getInt("fileTimeLength"));
                                        songBg.setAuthor(item.getString("author"));
                                        songBg.setImgUrl("http://web.musicapp.example" + item.getString("coverPath"));
                                        songBg.setName(item.getString("musicName"));
                                        songBgList.add(songBg);
                                    }
                                    songBgAdapter.notifyDataSetChanged();
                                } else {//没数据
                                    LogUtils.showLogD("没有数据");
                                }
                            }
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

            // Left empty, since this list has no pull indicator to reset.
            @Override
            public void onFinished() {

            }
        });
    }

}
