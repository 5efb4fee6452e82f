/*
 * Shows the accompaniment catalogue: a horizontal strip of music styles, whose first entry stands
 * for the latest tracks, above a pull-to-refresh list that is paged from the server. onViewCreated
 * builds both lists and shows the first-run guide popups. It then sends three independent POST
 * requests (coin balance, style list, first page of latest tracks), and their callbacks fill the
 * shared fields. Tapping a row's try or use button goes through initDown, which downloads the mp3
 * if it is not yet marked as downloaded, stores it as the current music in DatasUtil, and then
 * opens the try screen or a mode chooser. The battle modes first call battlePay; on success it
 * posts message 0 to handler, which saves the selected row and opens the battle activity chosen by
 * clickType.
 */
package com.android.rufan.listen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.BattleListActivity;
import com.android.rufan.listen.activity.FreeStyleActivity;
import com.android.rufan.listen.activity.FreeStyleBattleActivity;
import com.android.rufan.listen.activity.FreedomBattleActivity;
import com.android.rufan.listen.activity.SearchSongBgActivity;
import com.android.rufan.listen.activity.SingleSingActivity;
import com.android.rufan.listen.activity.SongTryActivity;
import com.android.rufan.listen.activity.StyleActivity;
import com.android.rufan.listen.adapter.SongBgAdapter;
import com.android.rufan.listen.adapter.SongCategoryAdapter;
import com.android.rufan.listen.bean.MusicStyle;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.HorizontalListView;
import com.android.rufan.listen.view.MusicProgressPopWindow;
import com.android.rufan.listen.view.MusicTypePopWindow;
import com.android.rufan.listen.view.PopBattlePay;
import com.android.rufan.listen.view.PopTmp1;
import com.android.rufan.listen.view.PopTmp2;
import com.android.rufan.listen.view.PopTmp3;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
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

@ContentView(R.layout.fragment_zero)
public class ZeroFragment extends BaseFragment {

    @ViewInject(R.id.zero_song_category_list)
    private HorizontalListView zero_song_category_list;
    /**
     * Paged accompaniment list; init puts it in BOTH mode so that it can be pulled either way.
     */
    @ViewInject(R.id.zero_song_list)
    private PullToRefreshListView zero_song_list;
    /**
     * Anchor view for every centred popup: the three guides and the battle pay popup.
     */
    @ViewInject(R.id.tmp_lin_11)
    private LinearLayout tmp_lin_11;


    /**
     * Index 0 is a local placeholder with no server id, and server styles are appended after it,
     * so an adapter position indexes this list directly.
     */
    private List<MusicStyle> songCategoryList;
    private SongCategoryAdapter songCategoryAdapter;

    /**
     * Rows on screen. Adapter callbacks pass positions into this list, and the download and
     * chooser callbacks in initDown read it again by the same position later, after the network
     * round trip.
     */
    private List<SongBg> songBgList;
    private SongBgAdapter songBgAdapter;

    /**
     * One-based page number of the last page shown. Pull-down resets it to 1 and pull-up asks for
     * the next page, which becomes the current one once its rows arrive.
     */
    private int page = 1;
    /**
     * 0 selects the latest category (getType 1); any other value is a server style id sent with
     * getType 3. Only categoryClick changes it, and the pull listeners read it to decide which
     * type to request.
     */
    private int musicStyleId = 0;

    //popdowm
    private MusicProgressPopWindow progressPopWindow;
    /**
     * Download directory with a trailing slash; isInFolder resolves names against it, and initDown
     * deletes and saves "<id>.mp3" under the same root.
     */
    public String folder = FileUtils.getRootPath() + "/";
    /**
     * Index into songBgList of the last row tried or used; -1 until the first tap. handler reads
     * it after a payment succeeds, so it must still point at the row whose chooser is open.
     */
    private int curPosition = -1;
    /**
     * Set to 3 or 4 by the two battle choices before paying; handler uses it to pick the battle
     * activity once the deduction succeeds.
     */
    private int clickType = 0;

    /**
     * Last progress value from onLoading, from 0 to 100 while total is positive.
     */
    private float downloadPercent;
    private boolean isDown = false;

    private MusicTypePopWindow musicTypePopWindow;

    private PopTmp1 popTmp1;
    private PopTmp2 popTmp2;
    private PopTmp3 popTmp3;

    /**
     * Coin balance from getSysGift; stays 0 until that response arrives, and is the value
     * PopBattlePay receives when the chooser opens.
     */
    private int userGoldCoin = 0;
    private PopBattlePay popBattlePay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: the lists must exist before init builds adapters over them, and init must
     * run before the requests so that their callbacks find the adapters.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        songCategoryList = new ArrayList<>();
        // Placeholder titled "latest accompaniments" at position 0; categoryClick treats position
        // 0 as that category and never reads an id from it.
        songCategoryList.add(0, new MusicStyle("最新伴奏"));

        songBgList = new ArrayList<>();

        //只显示一次
        if (!DatasUtil.isTmpShowed(getActivity(), "isTmp1Show")) {
            // Each guide's flag is saved as soon as it is shown, not when it is tapped, so leaving
            // the screen early still counts as shown; guide 2 can appear only after guide 1 is
            // tapped.
            popTmp1 = new PopTmp1(getActivity());
            popTmp1.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
            DatasUtil.changeUserState(getActivity(), "isTmp1Show", true);

            popTmp1.setOnTmpClickListener(new PopTmp1.OnTmpClickListener() {
                @Override
                public void tmpClick() {
                    popTmp1.dismiss();
                    //只显示一次
                    if (!DatasUtil.isTmpShowed(getActivity(), "isTmp2Show")) {
                        popTmp2 = new PopTmp2(getActivity());
                        popTmp2.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
                        DatasUtil.changeUserState(getActivity(), "isTmp2Show", true);
                    }
                }
            });
        }

        // Wires adapters and listeners before any request can call back into them.
        init();

        getSysGift();

        getMusicStyle();

        // First page of the latest tracks, matching the category that init selects at position 0.
        getMusicData(1, 1);
    }

    /**
     * Connects both adapters to their lists and sets up paging and the row button callbacks.
     */
    private void init() {
        songCategoryAdapter = new SongCategoryAdapter(getActivity(), songCategoryList);
        zero_song_category_list.setAdapter(songCategoryAdapter);
        // Highlights position 0 so that the strip agrees with musicStyleId 0.
        songCategoryAdapter.setCurrentItem(0);//默认选中

        songBgAdapter = new SongBgAdapter(getActivity(), songBgList);
        zero_song_list.setAdapter(songBgAdapter);

        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        zero_song_list.setMode(PullToRefreshBase.Mode.BOTH);
        zero_song_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request, so that a later pull-up continues from page 2 of
                // whichever category is selected.
                page = 1;

                if (musicStyleId == 0) {
                    getMusicData(1, page);
                } else {
                    getMusicData(3, page);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (musicStyleId == 0) {
                    // Asks for page + 1 without changing page; getMusicData advances the field
                    // only when that page returns rows. Example: with page 2 shown, a pull-up
                    // requests 3; if page 3 is empty or fails, page stays 2 and the next pull-up
                    // asks for 3 again.
                    getMusicData(1, page + 1);
                } else {
                    getMusicData(3, page + 1);
                }
            }
        });

        // try maps to tab 1 (download, then preview) and use maps to tab 2 (download, then mode
        // chooser).
        songBgAdapter.setOnUseClickListener(new SongBgAdapter.OnUseClickListener() {
            @Override
            public void tryClick(View view, int position) {
                initDown(view, 1, position);
            }

            @Override
            public void useClick(View view, int position) {
                LogUtils.showLogD("position === " + position);

                curPosition = position;
                initDown(view, 2, position);
            }
        });
    }

    /**
     * Switches category: resets paging, moves the highlight and loads page 1 of the new selection.
     * Example: tapping position 2 sets musicStyleId to the id of songCategoryList[2] and requests
     * getType 3, page 1.
     */
    @Event(value = R.id.zero_song_category_list, type = AdapterView.OnItemClickListener.class)
    private void categoryClick(AdapterView<?> parent, View view, int position, long id) {
        page = 1;

        songCategoryAdapter.setCurrentItem(position);
        songCategoryAdapter.notifyDataSetChanged();

        // Position 0 is the local placeholder, which has no server id.
        if (position == 0) {
            musicStyleId = 0;
            getMusicData(1, 1);
        } else {
            LogUtils.showLogD("music style id === " + songCategoryList.get(position).getId());
            // Has to be set before getMusicData, which reads the field when it builds the request.
            musicStyleId = songCategoryList.get(position).getId();

            getMusicData(3, 1);
        }
    }

    @Event(value = R.id.zero_search_img, type = View.OnClickListener.class)
    private void searchClick(View view) {
        startActivity(new Intent(getActivity(), SearchSongBgActivity.class));
    }

    @Event(R.id.zero_option_img1)
    private void imgClick1(View view) {
        startActivity(new Intent(getActivity(), BattleListActivity.class));
    }

    @Event(R.id.zero_option_img2)
    private void imgClick2(View view) {
        startActivity(new Intent(getActivity(), StyleActivity.class));
    }

    /**
     * 获取伴奏
     *
     * @param getType 1最新伴奏 3按曲风（musicStyleId）
     * @param page    分页
     */
    private void getMusicData(int getType, int page) {
        // Rows are parsed into this temporary list first, so songBgList changes only after the
        // whole page parses; a JSONException in the middle leaves the shown rows untouched.
        final List<SongBg> listTemp = new ArrayList<>();

        String url = ServicePort.GET_MUSICS;
        LogUtils.showLogD("get_musics url === " + url);

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("getType", getType);
        // One-based page number, as given by the caller.
        params.addParameter("pageNum", page);
        // The style id is sent only for type 3 and is taken from the field at call time.
        if (getType == 3) {
            params.addParameter("musicStyleId", musicStyleId);//曲风Id
        }


        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->伴奏返回数据----->" + responce);

                // An empty body is ignored, and the rows stay as they were.
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        // "0000" is the only success code handled; any other code leaves the list
                        // unchanged, and onFinished still stops the pull indicator.
                        if (code.equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject item = lists.getJSONObject(i);

                                        SongBg songBg = new SongBg();
                                        songBg.setId(item.getString("musicId"));
                                        songBg.setFilePath(item.getString("filePath"));
                                        songBg.setMusicStyleId(item.getInt("musicStyleId"));
                                        songBg.setAuthor(item.getString("author"));
                                        // coverPath is relative and gets the media host prefixed
                                        // to it.
                                        songBg.setImgUrl("http://media.example" + item.getString("coverPath"));
                                        songBg.setName(item.getString("musicName"));
                                        songBg.setTotalTime(item.getInt("fileTimeLength"));//总时长

                                        listTemp.add(songBg);
                                    }
                                    // This is the page parameter, not the field: page 1 replaces
                                    // the rows and any later page appends to them.
                                    if (page == 1) {//第一页
                                        songBgList.clear();
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(getActivity(), "没有数据");
                                        } else if (listTemp.size() > 0) {
                                            songBgList.addAll(listTemp);
                                            songBgAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            songBgList.addAll(listTemp);
                                            songBgAdapter.notifyDataSetChanged();
                                            // The field advances only once the new rows are in,
                                            // which keeps pull-up retries on the same page number
                                            // after an empty or failed fetch.
                                            ZeroFragment.this.page = page;
                                        }
                                    }
                                } else {
                                    // An empty list on a later page only means the end has been
                                    // reached, so the rows stay and a toast says there is no more
                                    // data.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                    } else {
                                        // A category without accompaniments shows none.
                                        songBgList.clear();
                                        songBgAdapter.notifyDataSetChanged();
                                        LogUtils.showLogD("没有数据");
                                    }
                                }
                            }

                            // Stops the pull indicator after a "0000" response; onFinished stops it
                            // after a failure too.
                            zero_song_list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only logs; the rows stay as they were, and onFinished still runs afterwards.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the pull
                // indicator stops in every case.
                zero_song_list.onRefreshComplete();
            }
        });
    }

    //获取曲风类型列表
    private void getMusicStyle() {

        // Loads the style list and appends each entry after the placeholder; it does not clear
        // first, so each call adds entries, and onViewCreated calls it once.
        String url = ServicePort.SELECT_MUSIC_STYLE;
        LogUtils.showLogD("select_music_style url === " + url);

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->伴奏曲风返回数据----->" + responce);

                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            // Here "data" is an array of styles, while in getMusicData it is an
                            // object holding "list".
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);

                                    MusicStyle musicStyle = new MusicStyle();
                                    // This id becomes musicStyleId when the style is tapped, and
                                    // is sent with getType 3.
                                    musicStyle.setId(item.getInt("id"));
                                    musicStyle.setTitle(item.getString("title"));

                                    songCategoryList.add(musicStyle);
                                }

                                songCategoryAdapter.notifyDataSetChanged();
                            } else {
                                // Without styles the strip keeps only the "latest" entry.
                                LogUtils.showCenterToast(getActivity(), "没有数据");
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Prepares the row at position for tab 1 (try) or tab 2 (use). Whether to download depends on
     * a DatasUtil flag keyed by music id, not on the file being present. If the flag is not set,
     * the file is downloaded to "<id>.mp3" under the root folder and the next steps run in
     * onSuccess; otherwise they run at once. Both paths store the same current-music fields and
     * then branch on tab in the same way.
     */
    private void initDown(final View view, final int tab, final int position) {
        curPosition = position;

        if (!DatasUtil.isMusicIdDown(getActivity(), songBgList.get(position).getId())) {//未下载
            // The music id is used as a file name, so this returns with only a log when "<id>.mp3"
            // does not resolve to a file inside folder, before anything is deleted or downloaded.
            if (!isInFolder(songBgList.get(position).getId() + ".mp3")) {
                LogUtils.showLogE("invalid music id === " + songBgList.get(position).getId());
                return;
            }
            // Marks a download in progress; both onSuccess and onError set it back to false.
            isDown = true;

            // Removes any leftover file so that the download writes a fresh copy.
            FileUtils.fileDelete(folder + songBgList.get(position).getId() + ".mp3");
            // The progress popup is posted to the view's message queue instead of being shown
            // inline.
            view.post(new Runnable() {
                @Override
                public void run() {
                    progressPopWindow = new MusicProgressPopWindow(getActivity());
                    progressPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });

            // filePath is relative to the media host, like the cover path.
            String url = "http://media.example" + songBgList.get(position).getFilePath();
            LogUtils.showLogD("filePath url === " + url);
            RequestParams params = new RequestParams(url);
            // Same path as folder + id + ".mp3", because folder is the root path plus "/".
            params.setSaveFilePath(FileUtils.getRootPath() + "/" + songBgList.get(position).getId() + ".mp3");
            XUtilHttp api = new XUtilHttp();
            api.downLoadFile(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Example: 512000 of 2048000 bytes gives 25.0, which the popup shows as "25".
                    downloadPercent = ((float) current / (float) total) * 100;
                    LogUtils.showLogD("downloadPercent：" + downloadPercent);

                    progressPopWindow.setProgressData("" + (int) downloadPercent);
                }

                @Override
                public void onSuccess(File result) {
                    isDown = false;
                    LogUtils.showLogD("down ok");
                    progressPopWindow.dismiss();

                    //存储下载状态
                    DatasUtil.setMusicIdDown(getActivity(), songBgList.get(position).getId(), true);
                    DatasUtil.setMusicId(getActivity(), songBgList.get(position).getId());
                    DatasUtil.setMusicName(getActivity(), songBgList.get(position).getName());
                    DatasUtil.setMusicTotalTime(getActivity(), songBgList.get(position).getTotalTime());
                    DatasUtil.setMusicBgUrl(getActivity(), songBgList.get(position).getImgUrl());

                    // Tab 1 records the track in the history list and opens the preview screen.
                    if (tab == 1) {//跳转
                        //存储历史数据
                        DatasUtil.addHistorySongBgData(getActivity(),
                                songBgList.get(position).getId(),
                                songBgList.get(position).getImgUrl(),
                                songBgList.get(position).getTotalTime() + "",
                                songBgList.get(position).getName()
                        );

                        Intent intent = new Intent(getActivity(), SongTryActivity.class);
                        startActivity(intent);
                    } else if (tab == 2) {//弹出popWindow选择
                        musicTypePopWindow = new MusicTypePopWindow(getActivity());
                        musicTypePopWindow.setOnMusicTypeClickListener(new MusicTypePopWindow.OnMusicTypeClickListener() {
                            @Override
                            public void onMusicTypeClick1() {//单人K歌
                                //存储当前选中的Id、背景音乐名称、播放时长、图片路径
                                SharedPreferences preferences = getActivity().getSharedPreferences("tmp_listen", Activity.MODE_PRIVATE);
                                // commit writes synchronously, so SingleSingActivity can read
                                // these "tmp_listen" values as soon as it starts.
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putString("cur_file_name", songBgList.get(position).getId());
                                edit.putString("cur_file_path", songBgList.get(position).getFilePath());
                                edit.putString("cur_music_name", songBgList.get(position).getName());
                                edit.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                                edit.putString("cur_img_url", songBgList.get(position).getImgUrl());

                                edit.commit();

                                startActivity(new Intent(getActivity(), SingleSingActivity.class));

                                musicTypePopWindow.dismiss();
                            }

                            @Override
                            public void onMusicTypeClick2() {

                                // Recorded before paying, because handler reads it only after the
                                // asynchronous deduction succeeds.
                                clickType = 3;

                                // Receives the balance as it is when the choice is made; that is 0
                                // if getSysGift has not answered yet.
                                popBattlePay = new PopBattlePay(getActivity(), userGoldCoin, 25);
                                popBattlePay.setOnPopupPayClickListener(new PopBattlePay.OnPopupPayClickListener() {
                                    @Override
                                    public void onPopupPayClick() {
                                        // opusType 3 matches clickType 3, which sends handler to
                                        // FreedomBattleActivity.
                                        battlePay(3);
                                    }

                                    @Override
                                    public void finishClick() {
                                        popBattlePay.dismiss();
                                    }
                                });
                                popBattlePay.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
                            }

                            @Override
                            public void onMusicTypeClick3() {

                                clickType = 4;

                                popBattlePay = new PopBattlePay(getActivity(), userGoldCoin, 25);
                                popBattlePay.setOnPopupPayClickListener(new PopBattlePay.OnPopupPayClickListener() {
                                    @Override
                                    public void onPopupPayClick() {
                                        // opusType 4 matches clickType 4, which sends handler to
                                        // FreeStyleBattleActivity.
                                        battlePay(4);
                                    }

                                    @Override
                                    public void finishClick() {
                                        popBattlePay.dismiss();
                                    }
                                });
                                popBattlePay.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
                            }

                            @Override
                            public void onMusicTypeClick6() {
                                //存储当前选中的Id、背景音乐名称、播放时长、图片路径
                                SharedPreferences preferences = getActivity().getSharedPreferences("tmp_listen", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putString("cur_file_name", songBgList.get(position).getId());
                                edit.putString("cur_file_path", songBgList.get(position).getFilePath());
                                edit.putString("cur_music_name", songBgList.get(position).getName());
                                edit.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                                edit.putString("cur_img_url", songBgList.get(position).getImgUrl());

                                edit.commit();

                                startActivity(new Intent(getActivity(), FreeStyleActivity.class));

                                musicTypePopWindow.dismiss();
                            }
                        });
                        // The chooser is anchored to the bottom of the tapped row's view.
                        musicTypePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                        //只显示一次
                        if (!DatasUtil.isTmpShowed(getActivity(), "isTmp3Show")) {
                            // The third guide is drawn over the chooser the first time a track is
                            // used, and its flag is saved at once.
                            popTmp3 = new PopTmp3(getActivity());
                            popTmp3.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
                            DatasUtil.changeUserState(getActivity(), "isTmp3Show", true);
                        }
                    }

                }

                // The downloaded flag stays unset, so the next tap retries and first deletes the
                // partial file.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    isDown = false;
                    progressPopWindow.dismiss();
                    LogUtils.showCenterToast(getActivity(), "下载失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            // Closes any progress popup still open from an earlier download.
            if (progressPopWindow != null) {
                progressPopWindow.dismiss();
            }

            //存储下载状态
            DatasUtil.setMusicIdDown(getActivity(), songBgList.get(position).getId(), true);
            // Same state as after a finished download, so both paths hand the same current music
            // to later screens.
            DatasUtil.setMusicId(getActivity(), songBgList.get(position).getId());
            DatasUtil.setMusicName(getActivity(), songBgList.get(position).getName());
            DatasUtil.setMusicTotalTime(getActivity(), songBgList.get(position).getTotalTime());
            DatasUtil.setMusicBgUrl(getActivity(), songBgList.get(position).getImgUrl());

            // Same tab 1 steps as after a download: record history, then preview.
            if (tab == 1) {//跳转
                //存储历史数据
                DatasUtil.addHistorySongBgData(getActivity(), songBgList.get(position).getId(),
                        songBgList.get(position).getImgUrl(),
                        songBgList.get(position).getTotalTime() + "",
                        songBgList.get(position).getName()
                );

                Intent intent = new Intent(getActivity(), SongTryActivity.class);
                startActivity(intent);
            } else if (tab == 2) {//弹出popWindow选择
                // Same chooser wiring as in the download path, built without a network wait.
                musicTypePopWindow = new MusicTypePopWindow(getActivity());
                musicTypePopWindow.setOnMusicTypeClickListener(new MusicTypePopWindow.OnMusicTypeClickListener() {
                    @Override
                    public void onMusicTypeClick1() {//单人K歌
                        //存储当前选中的Id、背景音乐名称、播放时长、图片路径
                        SharedPreferences preferences = getActivity().getSharedPreferences("tmp_listen", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("cur_file_name", songBgList.get(position).getId());
                        edit.putString("cur_file_path", songBgList.get(position).getFilePath());
                        edit.putString("cur_music_name", songBgList.get(position).getName());
                        edit.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                        edit.putString("cur_img_url", songBgList.get(position).getImgUrl());

                        edit.commit();

                        startActivity(new Intent(getActivity(), SingleSingActivity.class));

                        musicTypePopWindow.dismiss();
                    }

                    @Override
                    public void onMusicTypeClick2() {

                        clickType = 3;

                        popBattlePay = new PopBattlePay(getActivity(), userGoldCoin, 25);
                        popBattlePay.setOnPopupPayClickListener(new PopBattlePay.OnPopupPayClickListener() {
                            @Override
                            public void onPopupPayClick() {
                                battlePay(3);
                            }

                            @Override
                            public void finishClick() {
                                popBattlePay.dismiss();
                            }
                        });
                        popBattlePay.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
                    }

                    @Override
                    public void onMusicTypeClick3() {

                        clickType = 4;

                        popBattlePay = new PopBattlePay(getActivity(), userGoldCoin, 25);
                        popBattlePay.setOnPopupPayClickListener(new PopBattlePay.OnPopupPayClickListener() {
                            @Override
                            public void onPopupPayClick() {
                                battlePay(4);
                            }

                            @Override
                            public void finishClick() {
                                popBattlePay.dismiss();
                            }
                        });
                        popBattlePay.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
                    }

                    @Override
                    public void onMusicTypeClick6() {
                        //存储当前选中的Id、背景音乐名称、播放时长、图片路径
                        SharedPreferences preferences = getActivity().getSharedPreferences("tmp_listen", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("cur_file_name", songBgList.get(position).getId());
                        edit.putString("cur_file_path", songBgList.get(position).getFilePath());
                        edit.putString("cur_music_name", songBgList.get(position).getName());
                        edit.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                        edit.putString("cur_img_url", songBgList.get(position).getImgUrl());

                        edit.commit();

                        startActivity(new Intent(getActivity(), FreeStyleActivity.class));

                        musicTypePopWindow.dismiss();
                    }
                });
                musicTypePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                //只显示一次
                if (!DatasUtil.isTmpShowed(getActivity(), "isTmp3Show")) {
                    popTmp3 = new PopTmp3(getActivity());
                    popTmp3.showAtLocation(tmp_lin_11, Gravity.CENTER, 0, 0);
                    DatasUtil.changeUserState(getActivity(), "isTmp3Show", true);
                }
            }

        }

    }

    /**
     * Checks that folder + fileName stays inside folder. Canonical paths resolve ".." and links,
     * and the trailing separator stops a sibling such as "/sd/app2" from matching "/sd/app". The
     * length test rejects the folder itself. Example: with folder "/sd/app/", "a.mp3" gives
     * "/sd/app/a.mp3", which is true, and "../x.mp3" gives "/sd/x.mp3", which is false. An
     * IOException also returns false.
     */
    private boolean isInFolder(String fileName) {
        try {
            String basePath = new File(folder).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(folder + fileName).getCanonicalPath();
            return targetPath.startsWith(basePath) && targetPath.length() > basePath.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The no-arg Handler binds to the looper of the thread that creates the fragment. Only message
     * 0, sent by battlePay on success, is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                //存储当前选中的Id、背景音乐名称、播放时长、图片路径
                SharedPreferences preferences = getActivity().getSharedPreferences("tmp_listen", Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                // curPosition is the row whose chooser triggered the payment, as set by initDown.
                edit.putString("cur_file_name", songBgList.get(curPosition).getId());
                edit.putString("cur_file_path", songBgList.get(curPosition).getFilePath());
                edit.putString("cur_music_name", songBgList.get(curPosition).getName());
                edit.putInt("cur_total_time", songBgList.get(curPosition).getTotalTime());
                edit.putString("cur_img_url", songBgList.get(curPosition).getImgUrl());

                edit.commit();

                // Only 3 and 4 open a screen; any other clickType stores the selection without
                // opening one.
                if (clickType == 3) {
                    startActivity(new Intent(getActivity(), FreedomBattleActivity.class));
                    // The chooser is dismissed only after a successful payment, so it stays open
                    // after a shortfall.
                    musicTypePopWindow.dismiss();
                } else if (clickType == 4) {
                    startActivity(new Intent(getActivity(), FreeStyleBattleActivity.class));
                    musicTypePopWindow.dismiss();
                }
            }
        }
    };

    /**
     * 获取系统礼物
     */
    private void getSysGift() {
        // Reads only the user's coin balance from the gift response, and keeps it for the pay
        // popup.
        String url = ServicePort.GET_ALL_SYS_GIFT;

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // The user is identified by the stored "account" value.
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取系统礼物返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        // A failed or non-"0000" response leaves userGoldCoin as it was, without
                        // any message.
                        if (code.equals("0000")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            userGoldCoin = dataJson.getInt("userGoldCoin");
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

            }
        });
    }

    /**
     * battle支付
     *
     * @param opusType
     */
    private void battlePay(int opusType) {
        // Asks the server to deduct coins for opusType; the chosen battle screen opens only when
        // the server answers "0000".
        String url = ServicePort.DEDUCTION_USER_GOLDCOIN;

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("opusType", opusType);

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->battle支付返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            // handler does the saving and navigation, using curPosition and
                            // clickType from the choice that opened the pay popup.
                            handler.sendEmptyMessage(0);
                        } else if (code.equals("0042")) {
                            LogUtils.showCenterToast(getActivity(), "听说币数量不足请充值");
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
