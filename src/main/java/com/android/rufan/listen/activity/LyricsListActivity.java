/*
 * Shows a paged, pull-to-refresh list of lyrics from the server under two tabs and passes a chosen
 * lyric's text to AddLyricsActivity. Every load goes through getLyrics, which posts the account,
 * the page number and the lyric type: 1 for the first tab and 2 for the second. On a "0000" reply,
 * page 1 replaces the rows and later pages append to them. The tab flag isSystem and the page
 * counter are shared by the tab clicks and the refresh listener, so a pull always reloads the tab
 * that is currently shown.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.LyricsNameAdapter;
import com.android.rufan.listen.bean.Lyrics;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 歌词名列表
 */
@ContentView(R.layout.activity_lyrics_list)
public class LyricsListActivity extends BaseActivity {
    @ViewInject(R.id.lyrics_list_view)
    private PullToRefreshListView lyrics_list_view;
    @ViewInject(R.id.lyrics_text1)
    private TextView lyrics_text1;
    @ViewInject(R.id.lyrics_text2)
    private TextView lyrics_text2;
    @ViewInject(R.id.lyrics_text_tab1)
    private View lyrics_text_tab1;
    @ViewInject(R.id.lyrics_text_tab2)
    private View lyrics_text_tab2;

    /**
     * Rows shown by the list; getLyrics clears or extends this list and then calls
     * notifyDataSetChanged so the adapter redraws.
     */
    private List<Lyrics> lyricsName;
    private LyricsNameAdapter lyricsNameAdapter;

    /**
     * Last page asked for by pull-up; pull-down and either tab click reset it to 1 before loading,
     * so paging restarts for each tab.
     */
    private int page = 1;
    /**
     * True while the first tab is shown; it picks lyricType 1 over 2 for pull refreshes.
     */
    private boolean isSystem = true;
    /**
     * Read from the launching intent's "sing_type" extra, 0 if absent, and only passed on to
     * AddLyricsActivity.
     */
    private int singType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        singType = getIntent().getIntExtra("sing_type", 0);
        init();
        // The first load matches the default state: first tab (lyricType 1), page 1.
        getLyrics(1, 1);
    }

    private void init() {
        lyricsName = new ArrayList<Lyrics>();
        lyricsNameAdapter = new LyricsNameAdapter(this, lyricsName);
        lyrics_list_view.setAdapter(lyricsNameAdapter);
        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        lyrics_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        lyrics_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                if (isSystem) {
                    getLyrics(1, 1);
                } else {
                    getLyrics(2, 1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter moves before the request, so the first pull-up after a reload asks
                // for page 2.
                page++;
                if (isSystem) {
                    getLyrics(1, page);
                } else {
                    getLyrics(2, page);
                }
            }
        });
    }

    @Event(value = R.id.lyrics_list_view, type = AdapterView.OnItemClickListener.class)
    private void lyricsListClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list adds its loading header as the first list row, so position is
        // one higher than the index in lyricsName: the first lyric arrives as position 1 and reads
        // lyricsName.get(0). The activity finishes after starting the editor, so going back from
        // there skips this list.
        startActivity(new Intent(LyricsListActivity.this, AddLyricsActivity.class).putExtra("sing_type", singType).putExtra("tmp_lyrics_comment", lyricsName.get(position - 1).getContent()));
        finish();
    }

    @Event(value = R.id.lyrics_back_img, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.lyrics_add_text)
    private void addClick(View view) {
        // Opens the editor with only the sing type and no lyric text, so a new lyric can be
        // written.
        startActivity(new Intent(LyricsListActivity.this, AddLyricsActivity.class).putExtra("sing_type", singType));
        finish();
    }

    @Event(R.id.lyrics_text1)
    private void tabClick1(View view) {
        // Resets the state and the tab highlight before loading page 1 of type 1; the reply then
        // replaces whatever rows the other tab left.
        isSystem = true;
        page = 1;
        lyrics_text1.setSelected(true);
        lyrics_text2.setSelected(false);
        lyrics_text_tab1.setVisibility(View.VISIBLE);
        lyrics_text_tab2.setVisibility(View.INVISIBLE);
        getLyrics(1, 1);
    }

    @Event(R.id.lyrics_text2)
    private void tabClick2(View view) {
        // Mirror of the first tab, for lyricType 2.
        isSystem = false;
        page = 1;
        lyrics_text1.setSelected(false);
        lyrics_text2.setSelected(true);
        lyrics_text_tab1.setVisibility(View.INVISIBLE);
        lyrics_text_tab2.setVisibility(View.VISIBLE);
        getLyrics(2, 1);
    }

    // 获取歌词列表
    private void getLyrics(int type, int page) {
        // This reply's rows are collected here first, so the shown list changes only after the
        // whole array has parsed; a JSONException midway leaves the rows untouched.
        final List<Lyrics> listTemp = new ArrayList<Lyrics>();
        String url = ServicePort.GET_LYRICS;
        LogUtils.showLogD("get_musics url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        // The page sent here is the method parameter, and the reply handling below compares that
        // parameter, not the field.
        params.addParameter("pageNum", page);
        params.addParameter("lyricType", type);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->歌词列表返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Expected reply shape is {code, data:{list:[{id, title, comment}]}}; any
                        // other code is dropped silently, and a missing key throws JSONException,
                        // which is only printed.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject item = lists.getJSONObject(i);
                                        Lyrics lyrics = new Lyrics();
                                        // The numeric id is stored as text; the server's comment
                                        // field becomes the lyric content that the item click
                                        // forwards.
                                        lyrics.setId(item.getInt("id") + "");
                                        lyrics.setTitle(item.getString("title"));
                                        lyrics.setContent(item.getString("comment"));
                                        listTemp.add(lyrics);
                                    }
                                    // Page 1 replaces the rows, for example after a tab switch;
                                    // later pages append, so pulling up to page 3 adds its rows
                                    // after those of pages 1 and 2.
                                    if (page == 1) {
                                        lyricsName.clear();
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(LyricsListActivity.this, "没有数据");
                                        } else if (listTemp.size() > 0) {
                                            lyricsName.addAll(listTemp);
                                            lyricsNameAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(LyricsListActivity.this, "没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            lyricsName.addAll(listTemp);
                                            lyricsNameAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // When the list is empty, a later page only shows a toast and
                                    // page 1 empties the rows, so another tab's rows do not stay.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(LyricsListActivity.this, "没有更多数据");
                                    } else {
                                        lyricsName.clear();
                                        lyricsNameAdapter.notifyDataSetChanged();
                                        LogUtils.showLogD("没有数据");
                                    }
                                }
                            }
                            // Ends the refresh spinner on a handled reply; onFinished calls it
                            // again for every outcome, including errors and parse failures.
                            lyrics_list_view.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged and the rows stay as they were.
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the pull indicator is released whatever
                // the outcome.
                lyrics_list_view.onRefreshComplete();
            }
        });
    }
}
