/*
 * Shows the signed-in user's own works in a paged grid, with a horizontal tab strip that chooses
 * the work type. Tab taps and pull gestures set the shared type and page fields and call getSong.
 * Its response callback parses the JSON list into Song objects, then replaces or extends songList
 * and refreshes the grid adapter. Tapping a cell opens a player or a battle screen, and for the
 * first two types it also reports a play and stores a history entry; long-pressing offers deletion
 * through delOpus. initData must run before init, because init hands proTypeList to the tab
 * adapter.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.ProTypeAdapter;
import com.android.rufan.listen.adapter.ProductionAdapter;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.HorizontalListView;
import com.android.rufan.listen.view.PopDelProduct;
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

@ContentView(R.layout.activity_all_production)
public class AllProductionActivity extends BaseActivity {

    @ViewInject(R.id.all_production_type_list)
    private HorizontalListView all_production_type_list;
    /**
     * Tab labels filled by initData; the tab at position n stands for opusType n + 1.
     */
    private List<String> proTypeList;
    private ProTypeAdapter proTypeAdapter;

    @ViewInject(R.id.all_production_grid_view)
    private PullToRefreshGridView all_production_grid_view;
    private ProductionAdapter productionAdapter;
    /**
     * Backing list shared with productionAdapter; it is changed in place and never reassigned, so
     * the adapter keeps seeing the same object after onCreate.
     */
    private List<Song> songList;
    /**
     * Last page requested; pull-down resets it to 1 and pull-up increments it before requesting.
     */
    private int page = 1;
    /**
     * Current opusType, 1 to 4, matching the selected tab; it also decides how a tapped cell is
     * opened.
     */
    private int type = 1;

    private String nickName = "";

    /**
     * Recreated on each long press; only the newest instance is kept here.
     */
    private PopDelProduct popDelProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_340851));

        // getStringExtra returns null when the extra is absent, which replaces the empty default;
        // the value is only passed on into history entries.
        nickName = getIntent().getStringExtra("nick_name_me");
        songList = new ArrayList<>();
        // Loads type 1, page 1 before the adapters exist; the response callback runs later on the
        // main thread, after onCreate has finished and init has created productionAdapter.
        getSong(1,1);
        initData();
        init();
    }

    private void init() {
        proTypeAdapter = new ProTypeAdapter(this,proTypeList);
        all_production_type_list.setAdapter(proTypeAdapter);

        // Highlights the first tab to match the initial type of 1.
        proTypeAdapter.setCurrentItem(0);

        productionAdapter = new ProductionAdapter(this,songList);
        all_production_grid_view.setAdapter(productionAdapter);
        // BOTH lets pull-down reload from page 1 and pull-up fetch the next page.
        all_production_grid_view.setMode(PullToRefreshBase.Mode.BOTH);

        all_production_grid_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                getSong(type,page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The counter advances before the request and stays advanced whatever the response
                // holds.
                page = page + 1;
                getSong(type,page);
            }
        });

        // The long-click listener is set on the inner GridView obtained via getRefreshableView, so
        // i is a position within that grid.
        all_production_grid_view.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int i, long id) {
                popDelProduct = new PopDelProduct(AllProductionActivity.this);
                popDelProduct.showAtLocation(view,Gravity.CENTER,0,0);
                popDelProduct.setOnDelClickListener(new PopDelProduct.OnDelClickListener() {
                    @Override
                    public void delClick() {
                        // songList.get(i) is evaluated when delete is tapped, not when the popup
                        // opened, so it takes whichever song sits at position i at that moment.
                        delOpus(songList.get(i));
                    }
                });
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        all_production_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Types 1 and 2 are playable works: the play count is reported, a history record
                // is stored and the video player opens. Other types are battles, routed by the
                // status value that getSong stored in Song.type.
                if (type == 1 || type == 2){
                    addPlayNum(songList.get(i));
                    DatasUtil.addHistorySongData(AllProductionActivity.this, songList.get(i).getId(),
                            songList.get(i).getSongName(), songList.get(i).getSongImageUrl(), nickName, songList.get(i).getProType());
                    Intent intent = new Intent(AllProductionActivity.this, VideoPlayActivity.class);
                    intent.putExtra("song_id",songList.get(i).getId());
                    intent.putExtra("song_name",songList.get(i).getSongName());
                    startActivity(intent);
                } else {
                    // Status 1 and 5 both open BattleActivity1, 3 opens BattleActivity3 and 4
                    // opens BattleActivity2; any other status does nothing.
                    if (songList.get(i).getType() == 1){
                        startActivity(new Intent(AllProductionActivity.this, BattleActivity1.class).putExtra("battle_id",songList.get(i).getId()));
                    } else if (songList.get(i).getType() == 3){
                        startActivity(new Intent(AllProductionActivity.this,BattleActivity3.class).putExtra("battle_id",songList.get(i).getId()));
                    } else if (songList.get(i).getType() == 4){
                        startActivity(new Intent(AllProductionActivity.this,BattleActivity2.class).putExtra("battle_id",songList.get(i).getId()));
                    } else if (songList.get(i).getType() == 5){
                        startActivity(new Intent(AllProductionActivity.this, BattleActivity1.class).putExtra("battle_id",songList.get(i).getId()));
                    }
                }

            }
        });
    }


    @Event(value = R.id.all_production_back, type = View.OnClickListener.class)
    private void backClick(View view){
        finish();
    }

    @Event(value = R.id.all_production_type_list,type = AdapterView.OnItemClickListener.class)
    private void proTypeClick(AdapterView<?> adapterView, View view, int i, long l){
        // Tab position i maps to opusType i + 1; for example the third tab, position 2, requests
        // opusType 3.
        type = i + 1;
        proTypeAdapter.setCurrentItem(i);
        // Redraws the strip so the highlight moves to the tapped tab.
        proTypeAdapter.notifyDataSetChanged();

        // Starting again at page 1 makes the response replace the previous type's grid contents.
        page = 1;
        getSong(type,page);
    }


    /**
     * The labels' order fixes the opusType sent for each tab.
     */
    private void initData() {
        proTypeList = new ArrayList<>();
        proTypeList.add("独唱");
        proTypeList.add("FreeStyle");
        proTypeList.add("自由Battle");
        proTypeList.add("FreeStyle Battle");
    }

    /**
     * The parameters shadow the type and page fields and are final, so the callback uses the
     * values of this request even if a later tab tap or pull changes the fields before the
     * response arrives.
     */
    private void getSong(final int type, final int page){
        final List<Song> listTemp = new ArrayList<>();
        String url = ServicePort.GET_MY_OPUS;
        LogUtils.showLogD("get_my_opus url === " + url);
        final XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        // userId comes from the stored account, and isMe=1 is sent with every request.
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusType", type);
        params.addParameter("pageNum", page);
        params.addParameter("isMe",1);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->歌手作品返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // "0000" is the success code; any other code leaves the list untouched,
                        // and onFinished ends the refresh.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                // getJSONArray throws JSONException when list is missing, and the
                                // catch below takes it, leaving the grid unchanged.
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    // Types 1 and 2 read musicId and playNumber. Battle types have
                                    // no play count, so it is set to "0", and their status goes
                                    // into Song.type for the tap routing.
                                    if (type == 1 || type == 2){
                                        for (int i = 0; i < lists.length(); i++) {
                                            JSONObject item = lists.getJSONObject(i);
                                            Song song = new Song();
                                            song.setId( item.getInt("id"));
                                            song.setSongId(item.getString("musicId"));
                                            song.setSongImageUrl(item.getString("coverPath"));
                                            song.setSongName(item.getString("opusName"));
                                            song.setListenNum(item.getString("playNumber"));
                                            song.setCreatTime(item.getString("createTimeStr"));
                                            song.setProType(item.getInt("opusType"));
                                            listTemp.add(song);
                                        }
                                    }else {
                                        for (int i = 0; i < lists.length(); i++) {
                                            JSONObject item = lists.getJSONObject(i);
                                            Song song = new Song();
                                            song.setId( item.getInt("id"));
                                            song.setSongImageUrl(item.getString("coverPath"));
                                            song.setSongName(item.getString("opusName"));
                                            song.setListenNum("0");
                                            song.setCreatTime(item.getString("createTimeStr"));
                                            song.setProType(item.getInt("opusType"));
                                            song.setType(item.getInt("status"));
                                            listTemp.add(song);
                                        }
                                    }
                                    // Page 1 replaces the list and later pages append to it.
                                    if (page == 1) {
                                        songList.clear();
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(AllProductionActivity.this,"没有数据");
                                        } else if (listTemp.size() > 0) {
                                            songList.addAll(listTemp);
                                            productionAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(AllProductionActivity.this,"没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            songList.addAll(listTemp);
                                            productionAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // An empty page 1 empties the grid, as a full one replaces it.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(AllProductionActivity.this,"没有更多数据");
                                    } else {
                                        songList.clear();
                                        productionAdapter.notifyDataSetChanged();
                                        LogUtils.showCenterToast(AllProductionActivity.this,"没有数据");
                                    }
                                }
                            }
                            // Ends the pull animation. onFinished ends it after any other outcome.
                            all_production_grid_view.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; songList stays as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged; onFinished still stops the refresh indicator.
                LogUtils.showLogE( "-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                all_production_grid_view.onRefreshComplete();
            }
        });

    }

    /**
     * Asks the server to delete the work by its id, and on code "0000" drops it from songList and
     * redraws; errors and other codes change nothing.
     */
    private void delOpus(final Song song){
        String url = ServicePort.DELETE_MYOPUS;
        final XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("opusId",song.getId());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->删除作品返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject object = new JSONObject(responce);
                        if (object.getString("code").equals("0000")){
                            // List.remove(Object) removes the first element equal to song; nothing
                            // is reloaded from the server.
                            songList.remove(song);
                            productionAdapter.notifyDataSetChanged();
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
     * Reports one play of the work by id; the outcome is only logged and does not change the
     * listen count shown.
     */
    private void addPlayNum(Song song){
        String url = ServicePort.UPDATE_PLAY_NUMBER;
        final XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("opusId",song.getId());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->更新播放次数返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject object = new JSONObject(responce);
                        if (object.getString("code").equals("0000")){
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
