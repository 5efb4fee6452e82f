/*
 * Shows a friend activity feed in a pull-to-refresh list, with at most four recommended users in a
 * grid. onViewCreated builds the empty lists and adapters, then sends two POST requests: one for
 * recommended users and one for feed page 1. The recommended-user callback fills singerList and
 * posts a message; the handler then copies up to four entries into tmpSingerList, the list the
 * grid shows. Feed callbacks parse each page into BattleSong rows, then replace or extend
 * battleSongList and record the last page loaded in the page field. Tapping a row opens a player
 * or a battle screen, depending on the row's type and status.
 */
package com.android.rufan.listen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.BattleActivity1;
import com.android.rufan.listen.activity.BattleActivity2;
import com.android.rufan.listen.activity.BattleActivity3;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.adapter.CommendSingerAdapter;
import com.android.rufan.listen.adapter.FriendOpusAdapter;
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

@ContentView(R.layout.fragment_third2)
public class ThirdFragment2 extends BaseFragment {

    @ViewInject(R.id.third_fragment2_list_view)
    private PullToRefreshListView third_fragment2_list_view;
    @ViewInject(R.id.fragment_third2_grid_view)
    private GridView fragment_third2_grid_view;


    private FriendOpusAdapter friendOpusAdapter;//动态列表Adapter
    private CommendSingerAdapter commendSingerAdapter;//推荐歌手列表adapter
    private List<BattleSong> battleSongList;//动态列表
    /**
     * Holds every parsed user; only tmpSingerList is bound to the grid, so entries here appear
     * only after the handler copies them.
     */
    private List<Singer> singerList;//推荐歌手列表
    private List<Singer> tmpSingerList;//临时存放推荐用户

    /**
     * Pages are numbered from 1, matching the pageNum sent. Pull-down resets this to 1, and
     * pull-up asks for the next page, which becomes the current one once its rows arrive.
     */
    private int page = 1;//页数

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * fragment; message 1 is the only one acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Keeps the first four users: with six users, entries 0 to 3 are copied; with
                // three users, all three are copied.
                if (singerList.size() > 4) {
                    tmpSingerList.add(singerList.get(0));
                    tmpSingerList.add(singerList.get(1));
                    tmpSingerList.add(singerList.get(2));
                    tmpSingerList.add(singerList.get(3));
                } else {
                    tmpSingerList.addAll(singerList);
                }
                commendSingerAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because getRecommendUser clears the lists straight away and
        // both callbacks write into them and notify the adapters it creates.
        initView();
        getRecommendUser();
        getFriendOpus(1);
    }

    /**
     * Both adapters receive these list objects themselves, so later code changes the lists in
     * place and calls notifyDataSetChanged; reassigning a list would detach it from its adapter.
     */
    private void initView() {
        battleSongList = new ArrayList<>();
        singerList = new ArrayList<>();
        tmpSingerList = new ArrayList<>();
        commendSingerAdapter = new CommendSingerAdapter(getActivity(), tmpSingerList);
        fragment_third2_grid_view.setAdapter(commendSingerAdapter);

        friendOpusAdapter = new FriendOpusAdapter(getActivity(), battleSongList);
        third_fragment2_list_view.setAdapter(friendOpusAdapter);
        third_fragment2_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is reset before the request, so the next pull-up asks for page 2 even
                // if this refresh fails.
                page = 1;
                getFriendOpus(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field moves forward only when the requested page returns rows. For example,
                // with page 3 loaded a pull-up asks for 4; if 4 is empty the field stays 3, and
                // the next pull-up asks for 4 again.
                getFriendOpus(page + 1);
            }
        });

        third_fragment2_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //type: 1,2单人作品  3,4,擂台需要判断
                //type==1  视频   type==2   音频
                int type = battleSongList.get(position - 1).getOpusType();
                // The click position is one more than the row's index in battleSongList, so every
                // lookup uses position - 1. Types 1 and 2 send the row's musicId and musicName to
                // the player, and any other type is routed by battleStatus.
                if (type == 1 || type == 2) {
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("song_id", battleSongList.get(position - 1).getMusicId());
                    LogUtils.showLogD("---------1-----------" + battleSongList.get(position - 1).getMusicId());
                    intent.putExtra("song_name", battleSongList.get(position - 1).getMusicName());
                    startActivity(intent);
                } else {
                    int battleStatus = battleSongList.get(position - 1).getBattleStatus();
                    // Status 1 opens BattleActivity1, 3 opens BattleActivity3 and 4 opens
                    // BattleActivity2, each with the row's battle id; any other status opens
                    // nothing.
                    if (battleStatus == 1) {
                        startActivity(new Intent(getActivity(), BattleActivity1.class).putExtra("battle_id", battleSongList.get(position - 1).getId()));
                    } else if (battleStatus == 3) {
                        startActivity(new Intent(getActivity(), BattleActivity3.class).putExtra("battle_id", battleSongList.get(position - 1).getId()));
                    } else if (battleStatus == 4) {
                        startActivity(new Intent(getActivity(), BattleActivity2.class).putExtra("battle_id", battleSongList.get(position - 1).getId()));
                    }
                }
            }
        });
    }

    private void getRecommendUser() {

        // Both lists are emptied before the request, so the grid is rebuilt from this response
        // alone.
        singerList.clear();
        tmpSingerList.clear();
        final String url = ServicePort.GET_RECOMMEND_USER;
        LogUtils.showLogD("get_recommend_user" + " url === " + url);

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        // Only the first page of recommendations is ever requested.
        params.addParameter("pageNum", 1);

        api.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogI("----->推荐用户返回数据----->" + responce);

                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // A code other than "0000" is dropped without a message. A body that is
                        // not JSON is only printed as an exception. In both cases the grid stays
                        // empty.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject object = lists.getJSONObject(i);
                                        Singer singer = new Singer();
                                        singer.setUserId(object.getString("userId"));
                                        singer.setName(object.getString("nickname"));
                                        singer.setImgUrl(object.getString("logoPath"));
                                        //是否关注（0：未关注，1：已关注，2：互相关注）
                                        if (object.getString("idolFlg").equals("0")) {
                                            singer.setFocus(false);
                                        } else {
                                            singer.setFocus(true);
                                        }
                                        singerList.add(singer);
                                    }
                                    // Sent only when at least one user was parsed, so the grid
                                    // adapter is notified from the handler and not from this
                                    // callback.
                                    handler.sendEmptyMessage(1);
                                } else {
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

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The page parameter hides the field of the same name. Rows are collected in listTemp and
     * copied into battleSongList only after the whole page has parsed, so a JSONException partway
     * through leaves the shown list as it was.
     */
    private void getFriendOpus(final int page) {
        final List<BattleSong> listTemp = new ArrayList<>();
        final String url = ServicePort.FRIEND_DYNAMIC_LIST;
        LogUtils.showLogD("friend_dynamic_list" + " url === " + url);

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("pageNum", page);
        api.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->好友动态返回数据----->" + responce);

                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject object = lists.getJSONObject(i);
                                        //1单人视频  2单人音频  3擂台视频 4擂台音频  5擂台投票
                                        int type = object.getInt("opusType");

                                        BattleSong battleSong = new BattleSong();
                                        Singer battleSinger = new Singer();
                                        battleSinger.setName(object.getString("userNickname"));
                                        // Logo paths from the response are joined to a fixed host
                                        // prefix to form the image address.
                                        battleSinger.setImgUrl("http://media.example" + object.getString("userLogoPath"));

                                        battleSong.setMusicId(object.getInt("opusId"));
                                        battleSong.setMusicName(object.getString("opusName"));
                                        battleSong.setBattleDescription(object.getString("description"));
                                        battleSong.setOpusType(object.getInt("opusType"));
                                        //判断视频还是音频  2音频 1视频
                                        if (type == 1 || type == 2) {
                                            battleSong.setListenNum("" + object.getInt("playNumber"));
                                            battleSong.setCommentNum("" + object.getInt("commentCount"));
                                            battleSong.setGiftNum("" + object.getInt("giftPrice"));
                                            battleSong.setRelayNum("" + object.getInt("relayCount"));
                                        }

                                        battleSong.setBattleSingle(battleSinger);
                                        //擂台需要另外的数据
                                        if (type == 3 || type == 4) {
                                            Singer singer = new Singer();
                                            singer.setImgUrl("http://media.example" + object.getString("acceptUserLogoPath"));
                                            battleSong.setAcceptSinger(singer);
                                            battleSong.setBattleStatus(object.getInt("battleStatus"));

                                            battleSong.setId(object.getInt("battleId"));
                                        }
                                        listTemp.add(battleSong);
                                    }
                                    // Page 1 replaces the whole list, while a later page appends
                                    // its rows and only then becomes the current page.
                                    if (page == 1) {
                                        battleSongList.clear();
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(getActivity(), "没有数据");
                                        } else if (listTemp.size() > 0) {
                                            battleSongList.addAll(listTemp);
                                            friendOpusAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            battleSongList.addAll(listTemp);
                                            friendOpusAdapter.notifyDataSetChanged();
                                            // For example, with page 2 showing, a pull-up passes
                                            // 3; if rows arrive they are appended and the field
                                            // becomes 3.
                                            ThirdFragment2.this.page = page;
                                        }
                                    }
                                } else {
                                    // An empty first page empties the list.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                    } else {
                                        battleSongList.clear();
                                        friendOpusAdapter.notifyDataSetChanged();
                                        LogUtils.showLogD("没有数据");
                                    }
                                }
                            }
                            // Ends the refresh indicator for a "0000" response; onFinished ends it
                            // after onError or a JSON exception too.
                            third_fragment2_list_view.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged, so the list keeps its rows and the page field does not
                // move.
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                third_fragment2_list_view.onRefreshComplete();
            }
        });
    }


}
