/*
 * Shows one user's works in a pull-to-refresh grid, filtered by a row of four type tabs, and opens
 * a player or a battle screen when a work is tapped. The first request goes out from onAttach,
 * before the view exists. onViewCreated then builds the tab labels and both adapters around
 * songList. Tab clicks and pulls in both directions all go through getSong. Its callback fills
 * songList in place, moves the page forward only when a later page returns works, and ends the
 * refresh. The fields type and page hold the current tab and the last loaded page.
 */
package com.android.rufan.listen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.BattleActivity1;
import com.android.rufan.listen.activity.BattleActivity2;
import com.android.rufan.listen.activity.BattleActivity3;
import com.android.rufan.listen.activity.SingerInfoActivity;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.adapter.ProTypeAdapter;
import com.android.rufan.listen.adapter.ProductionAdapter;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.HorizontalListView;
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

/**
 * The layout comes from this annotation, and the two views below are bound to their ids through
 * the xUtils view annotations.
 */
@ContentView(R.layout.fragment_singer_info_fragment1)
public class SingerInfoFragment1 extends BaseFragment {

    @ViewInject(R.id.singer_info_fragment1_type_list)
    private HorizontalListView singer_info_fragment1_type_list;
    @ViewInject(R.id.singer_info_fragment1_grid_view)
    private PullToRefreshGridView singer_info_fragment1_grid_view;

    /**
     * Created in initData, which must run before init hands the list to the tab adapter.
     */
    private List<String> proTypeList;
    private ProTypeAdapter proTypeAdapter;

    /**
     * Holds songList by reference, so the list is changed in place and followed by
     * notifyDataSetChanged rather than replaced once init has run.
     */
    private ProductionAdapter productionAdapter;
    private List<Song> songList;

    /**
     * Filled in onAttach from getSingerUserId and sent as userId with every works request.
     */
    private String userId = "";
    /**
     * Page numbers start at 1. Pulling down resets to 1 and pulling up asks for the next page,
     * which becomes the current one once its works arrive.
     */
    private int page = 1;
    /**
     * Current work type, 1 to 4 from the tab position. Types 1 and 2 play as videos when tapped,
     * and 3 and 4 open battle screens. It starts at 1 to match tab 0, which init highlights.
     */
    private int type = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before init so the grid adapter is built on this same list object, which getSong
        // then only clears and appends to.
        songList = new ArrayList<>();
        initData();
        init();
    }

    /**
     * Types 1 and 2 count a play, record a history row under the name from getUserName, and open
     * VideoPlayActivity with the work's id and name. Otherwise the work's own type, parsed from
     * the server's status field, picks the battle screen: 1 opens BattleActivity1, 3 opens
     * BattleActivity3 and 4 opens BattleActivity2. Any other value does nothing.
     */
    @Event(value = R.id.singer_info_fragment1_grid_view, type = AdapterView.OnItemClickListener.class)
    private void onListClick(AdapterView<?> parent, View view, int i, long id) {
        if (type == 1 || type == 2) {
            // The play-count request is fired and not waited on, so navigation goes ahead whatever
            // its outcome.
            addPlayNum(songList.get(i).getId());
            DatasUtil.addHistorySongData(getActivity(), songList.get(i).getId(), songList.get(i).getSongName(), songList.get(i).getSongImageUrl(), getUserName(), songList.get(i).getProType());
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("song_id", songList.get(i).getId());
            intent.putExtra("song_name", songList.get(i).getSongName());
            startActivity(intent);
        }else {
            if (songList.get(i).getType() == 1) {
                startActivity(new Intent(getActivity(), BattleActivity1.class).putExtra("battle_id", songList.get(i).getId()));
            } else if (songList.get(i).getType() == 3) {
                startActivity(new Intent(getActivity(), BattleActivity3.class).putExtra("battle_id", songList.get(i).getId()));
            } else if (songList.get(i).getType() == 4) {
                startActivity(new Intent(getActivity(), BattleActivity2.class).putExtra("battle_id", songList.get(i).getId()));
            }
        }

    }

    /**
     * 播放歌曲次数统计
     * @param singId
     */
    private void addPlayNum(int singId) {
        // Posts the work's id as opusId. The reply is only logged, and errors, cancellation and
        // JSON failures are ignored.
        String url = ServicePort.UPDATE_PLAY_NUMBER;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("opusId", singId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->更新播放次数返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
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

    private void init() {
        // Highlighting position 0 at start matches the initial type 1.
        proTypeAdapter = new ProTypeAdapter(getActivity(), proTypeList);
        singer_info_fragment1_type_list.setAdapter(proTypeAdapter);
        proTypeAdapter.setCurrentItem(0);

        productionAdapter = new ProductionAdapter(getActivity(), songList);
        singer_info_fragment1_grid_view.setAdapter(productionAdapter);
        // BOTH enables pulling down to reload page 1 and pulling up to load the next page.
        singer_info_fragment1_grid_view.setMode(PullToRefreshBase.Mode.BOTH);
        singer_info_fragment1_grid_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                getSong(type, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The field page is not advanced here; getSong sets it only when the requested
                // page returns works, so an empty or failed page is asked for again on the next
                // pull. Example: with page 2, a pull up requests 3. If page 3 returns items, page
                // becomes 3; otherwise it stays 2.
                getSong(type, page + 1);
            }
        });
        singer_info_fragment1_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the grid again in case the handler hid it after an empty first page.
                singer_info_fragment1_grid_view.setVisibility(View.VISIBLE);
                // Tab positions 0 to 3 map to types 1 to 4. For example, the third tab (position
                // 2) requests type 3, whose works open battle screens when tapped.
                type = position + 1;
                proTypeAdapter.setCurrentItem(position);
                proTypeAdapter.notifyDataSetChanged();
                page = 1;
                getSong(type, page);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The user id is read here so the first request already carries it.
        userId = getSingerUserId();
        // Runs before onViewCreated, so songList is still null and getSong takes its creating
        // branch without touching the adapter, which does not exist yet.
        getSong(type, 1);
    }

    /**
     * The user whose works are shown, the name history rows give them, and whether that user is
     * the logged-in one (isMe 1): here the user SingerInfoActivity shows; MySelfFragment1 answers
     * for the own account.
     */
    protected String getSingerUserId() {
        return ((SingerInfoActivity) getActivity()).getSingerUserId();
    }

    protected String getUserName() {
        return ((SingerInfoActivity) getActivity()).userName;
    }

    protected int isMe() {
        return 0;
    }

    /**
     * Tab labels in display order; each label's index plus one is the opusType that getSong sends.
     */
    private void initData() {
        proTypeList = new ArrayList<>();
        proTypeList.add("独唱");
        proTypeList.add("FreeStyle");
        proTypeList.add("自由Battle");
        proTypeList.add("FreeStyle Battle");
    }

    /**
     * The parameters type and page shadow the fields. The callback reads these captured values,
     * and the page field is written back through SingerInfoFragment1.this.
     */
    private void getSong(final int type, final int page) {
        // A first page starts the grid again; a later page is added to what it shows.
        if (songList == null) {
            songList = new ArrayList<>();
        } else if (page == 1) {
            songList.clear();
            productionAdapter.notifyDataSetChanged();
        }
        // Parsed works collect here first and reach songList only after the whole array parses, so
        // a JSONException midway leaves the shown list unchanged.
        final List<Song> listTemp = new ArrayList<>();
        String url = ServicePort.GET_MY_OPUS;
        LogUtils.showLogD("get_my_opus url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("userId", userId);
        params.addParameter("opusType", type);//1，独唱；2，FreeStyle；3，自由Battle；4，FreeStyle Battle。
        params.addParameter("pageNum", page);//第几页
        params.addParameter("isMe", isMe());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->歌手作品返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                // getJSONArray throws if data has no list; the JSONException is
                                // caught below, and onFinished still ends the refresh.
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    // Types 1 and 2 also carry musicId and playNumber. Other types
                                    // get a play count of 0, and their status becomes the Song
                                    // type that onListClick uses to choose a battle screen.
                                    if (type == 1 || type == 2) {
                                        for (int i = 0; i < lists.length(); i++) {
                                            JSONObject item = lists.getJSONObject(i);
                                            Song song = new Song();
                                            song.setId(item.getInt("id"));
                                            song.setSongId(item.getString("musicId"));
                                            song.setSongImageUrl(item.getString("coverPath"));
                                            song.setSongName(item.getString("opusName"));
                                            song.setListenNum(item.getString("playNumber"));
                                            song.setCreatTime(item.getString("createTimeStr"));
                                            song.setProType(item.getInt("opusType"));
                                            listTemp.add(song);
                                        }
                                    } else {
                                        for (int i = 0; i < lists.length(); i++) {
                                            JSONObject item = lists.getJSONObject(i);
                                            Song song = new Song();
                                            song.setId(item.getInt("id"));
                                            song.setSongImageUrl(item.getString("coverPath"));
                                            song.setSongName(item.getString("opusName"));
                                            song.setListenNum("0");
                                            song.setCreatTime(item.getString("createTimeStr"));
                                            song.setProType(item.getInt("opusType"));
                                            song.setType(item.getInt("status"));
                                            listTemp.add(song);
                                        }
                                    }
                                    // A first page replaces the list. Clearing it again here drops
                                    // anything another response appended after getSong's own
                                    // clear.
                                    if (page == 1) {
                                        songList.clear();
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(getActivity(), "没有数据");
                                        } else if (listTemp.size() > 0) {
                                            songList.addAll(listTemp);
                                            productionAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            songList.addAll(listTemp);
                                            productionAdapter.notifyDataSetChanged();
                                            // A later page becomes the current page only when it
                                            // returned works.
                                            SingerInfoFragment1.this.page = page;
                                        }
                                    }

                                } else {
                                    // An empty list on a later page only shows a toast. On the
                                    // first page, the handler also hides the grid, which stays
                                    // hidden until a tab is clicked.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                    } else {
                                        handler.sendEmptyMessage(1);
                                        LogUtils.showCenterToast(getActivity(), "没有数据");
                                        LogUtils.showLogD("没有数据");
                                    }
                                }
                            }
                            // Reached only for a "0000" response, after either the data branch or
                            // the empty branch; onFinished completes the refresh after a failure.
                            singer_info_fragment1_grid_view.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only logged; onFinished ends the refresh.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                singer_info_fragment1_grid_view.onRefreshComplete();
            }
        });
    }

    /**
     * Built with the default constructor, so it handles messages on the looper of the thread that
     * creates the fragment. Message 1 makes the grid INVISIBLE, which keeps its space in the
     * layout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                singer_info_fragment1_grid_view.post(new Runnable() {
                    public void run() {
                        singer_info_fragment1_grid_view.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

    };

}
