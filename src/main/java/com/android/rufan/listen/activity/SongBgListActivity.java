/*
 * Shows a paged list of backing tracks for one music style named in the launching intent, and gets
 * a chosen track onto the device before sending the user to a practice or performance screen.
 * onCreate reads the style and wires the pull-to-refresh list to getMusicData, which posts a page
 * request and merges the parsed SongBg rows into the list the adapter wraps. The row buttons call
 * the static initDown, which the search screens share. It downloads the track's mp3 only when
 * DatasUtil has not marked its id, records the track through DatasUtil, and then opens either the
 * try screen or a popup of modes. Each mode stores the track in the "tmp_listen" preferences
 * before starting its screen, and fileInFolder checks the file paths built from track ids.
 */
package com.android.rufan.listen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.SongBgAdapter;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.MusicProgressPopWindow;
import com.android.rufan.listen.view.MusicTypePopWindow;
import com.githang.statusbar.StatusBarCompat;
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

/**
 * 伴奏列表
 */
@ContentView(R.layout.activity_song_list)
public class SongBgListActivity extends BaseActivity {

    @ViewInject(R.id.song_list_title_text)
    private TextView song_list_title_text;

    // Static because initDown, which shows them, is static: the search screens call it too.
    private static MusicTypePopWindow musicTypePopWindow;
    private static MusicProgressPopWindow progressPopWindow;

    @ViewInject(R.id.song_list_view)
    private PullToRefreshListView song_list_view;

    /**
     * Same list instance the adapter wraps: getMusicData changes it in place and then notifies the
     * adapter, so it must never be replaced by a new list.
     */
    private List<SongBg> songBgList;
    private SongBgAdapter songBgAdapter;

    private String title;
    /**
     * Style id from the intent, -1 when the extra is absent, sent as musicStyleId with every page
     * request.
     */
    private int id;
    /**
     * Last page that brought rows, reset to 1 by a pull-down; a pull-up requests page + 1, and
     * only the reply callback advances it.
     */
    private int page = 1;
    /**
     * Download progress in percent, rewritten by each onLoading call; it is static because it is
     * used from the static initDown.
     */
    private static float curDecoderPersent;
    /**
     * Directory prefix for the file deleted before a download, computed once at class load; it
     * ends in a separator so a track id can be appended directly.
     */
    public static String folder = FileUtils.getRootPath()  + "/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(SongBgListActivity.this, ContextCompat.getColor(SongBgListActivity.this,R.color.color_340851));

        title = getIntent().getStringExtra("style_name");
        id = getIntent().getIntExtra("style_id",-1);
        song_list_title_text.setText(title);

        // Created before init, because init builds the adapter around this exact list.
        songBgList = new ArrayList<>();

        init();
        // Loads the first page at once; the page field already starts at 1.
        getMusicData(1);
    }

    private void init() {
        songBgAdapter = new SongBgAdapter(this,songBgList);
        song_list_view.setAdapter(songBgAdapter);

        // OnRefreshListener2 gives separate callbacks for pulling down at the top of the list and
        // pulling up at its bottom.
        song_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is reset before the request, so a later pull-up continues from page 2
                // even if this reply brings nothing.
                page = 1;
                getMusicData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one loaded. getMusicData's parameter shadows the
                // field, so the callback compares against the page that was requested, and the
                // field moves on only when that page brings rows.
                getMusicData(page + 1);
            }
        });

        // tryClick passes tab 1 and useClick passes tab 2; initDown uses tab to choose between the
        // try screen and the mode popup.
        songBgAdapter.setOnUseClickListener(new SongBgAdapter.OnUseClickListener() {
            @Override
            public void tryClick(View view, int position) {
                initDown(SongBgListActivity.this, songBgList, view,1,position);
            }

            @Override
            public void useClick(View view,int position) {

                LogUtils.showLogD("position === " + position);
                initDown(SongBgListActivity.this, songBgList, view,2,position);
            }
        });
    }

    @Event(value = R.id.act_back)
    private void backClick(View v){
        this.finish();
    }

    @Event(value = R.id.act_search)
    private void searchClick(View v){
        startActivity(new Intent(SongBgListActivity.this,SearchSongBgActivity.class));
    }

    //获取歌曲列表
    private void getMusicData(final int page){
        // Holds only this reply's rows, so the shown list changes after every row has parsed; a
        // JSONException on any row drops the whole page.
        final List<SongBg> listTemp = new ArrayList<SongBg>();
        String url = ServicePort.GET_MUSICS;
        LogUtils.showLogD("get_musics url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this,url);
        // Each request names the page and the style; getType is always sent as the fixed value 3.
        params.addParameter("getType", 3);
        params.addParameter("pageNum", page);
        params.addParameter("musicStyleId", id);
        // The call returns at once; the list changes only later, inside onSuccess.
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->伴奏返回数据----->"+responce);
                if(!TextUtils.isEmpty(responce)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responce);
                        // getString throws when code is missing, which lands in the catch and
                        // leaves the list as it was; only a reply whose code is "0000" is parsed
                        // further.
                        String status = jsonObject.getString("code");
                        if(status.equals("0000")){
                            JSONObject data = jsonObject.getJSONObject("data");
                            if(!TextUtils.isEmpty(data.toString())){
                                JSONArray lists = data.getJSONArray("list");
                                // getJSONArray throws if list is missing, which the catch absorbs;
                                // a non-empty array is turned into rows.
                                if(lists != null && lists.length() >0){
                                    for(int i=0;i<lists.length();i++){
                                        JSONObject item = lists.getJSONObject(i);
                                        SongBg songBg = new SongBg();
                                        songBg.setId(item.getString("musicId"));
                                        songBg.setFilePath(item.getString("filePath"));
                                        songBg.setMusicStyleId(item.getInt("musicStyleId"));
                                        songBg.setAuthor(item.getString("author"));
                                        // The cover path is appended to the media host prefix;
                                        // initDown builds download URLs the same way from
                                        // filePath.
                                        songBg.setImgUrl("http://media.example" + item.getString("coverPath"));
                                        songBg.setName(item.getString("musicName"));
                                        // fileTimeLength must be an int in the JSON; it is later
                                        // stored as the track's total time and passed on to the
                                        // chosen screen.
                                        songBg.setTotalTime(item.getInt("fileTimeLength"));

                                        listTemp.add(songBg);
                                    }

                                    // Page 1 replaces the list, later pages append. Example: with
                                    // the field at 2, a pull-up asks for page 3; if five rows come
                                    // back they are appended and the field becomes 3, while an
                                    // empty reply leaves it at 2 so the next pull-up asks for page
                                    // 3 again.
                                    if(page == 1) {
                                        songBgList.clear();
                                        if(listTemp.size() == 0) {
                                            LogUtils.showCenterToast(SongBgListActivity.this, "没有数据");
                                        }else if(listTemp.size() > 0){
                                            songBgList.addAll(listTemp);
                                            songBgAdapter.notifyDataSetChanged();
                                        }

                                    }else if(page > 1){
                                        if(listTemp.size() == 0) {
                                            LogUtils.showCenterToast(SongBgListActivity.this, "没有更多数据");
                                        }else if(listTemp.size() > 0){
                                            songBgList.addAll(listTemp);
                                            songBgAdapter.notifyDataSetChanged();
                                            // Records the requested page as loaded only once its
                                            // rows are in the list.
                                            SongBgListActivity.this.page = page;
                                        }
                                    }

                                }else{
                                    // An empty or null list array leaves the shown list as it was;
                                    // later pages report no more data, and page 1 reports no data.
                                    if(page > 1){
                                        LogUtils.showCenterToast(SongBgListActivity.this, "没有更多数据");
                                    }else{
                                        LogUtils.showCenterToast(SongBgListActivity.this, "没有数据");
                                    }

                                }

                            }

                            // The pull indicator is reset here, and in onFinished after any other
                            // reply or an error.
                            song_list_view.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; the rows already shown stay and the page field does not
                // move, so the same pull can simply be retried.
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                song_list_view.onRefreshComplete();
            }
        });
    }

    //下载伴奏
    // Shared with the search screens: host is the screen whose row was tapped, songBgList its list.
    static void initDown(final BaseActivity host, final List<SongBg> songBgList, final View view, final int tab, final int position){
        // position must be a valid index into songBgList. A track whose id DatasUtil already marks
        // as downloaded skips the network and goes to the else branch below.
        if(!DatasUtil.isMusicIdDown(host,songBgList.get(position).getId())) {

            // Both paths must resolve inside their directory, so an id with .. segments that leads
            // outside yields null and stops here. Example: while folder equals the root path, id
            // 42 gives root/42.mp3 for both.
            String deletePath = fileInFolder(folder, songBgList.get(position).getId() + ".mp3");
            String savePath = fileInFolder(FileUtils.getRootPath() + "/", songBgList.get(position).getId() + ".mp3");
            if (deletePath == null || savePath == null) {
                LogUtils.showLogE("invalid music id: " + songBgList.get(position).getId());
                return;
            }

            // Removes any earlier or partial file for this id before the new download writes to
            // the same name.
            FileUtils.fileDelete(deletePath);

            // The progress popup is posted to the view's queue and kept in the static field that
            // onLoading, onSuccess and onError use.
            view.post(new Runnable() {
                @Override
                public void run() {
                    progressPopWindow = new MusicProgressPopWindow(host);
                    progressPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });

            // filePath from the row is appended to the media host, and the response is written to
            // savePath.
            String url = "http://media.example" + songBgList.get(position).getFilePath();
            LogUtils.showLogD("filePath url === " + url);
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(savePath);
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
                    // Fraction of bytes received, scaled to percent: 512 of 2048 bytes gives 25.0.
                    // The int cast below drops the fraction, so 99.9 shows as 99.
                    curDecoderPersent = (float) current / (float) total;
                    curDecoderPersent = curDecoderPersent * 100;
                    LogUtils.showLogD("curDecoderPersent：" + curDecoderPersent);
                    progressPopWindow.setProgressData(((int) curDecoderPersent) + "");
                }

                @Override
                public void onSuccess(File result) {

                    LogUtils.showLogD("down ok");
                    progressPopWindow.dismiss();
                    // Marking the id as downloaded makes later taps on this track take the
                    // no-download branch; the following calls record it as the current track.
                    DatasUtil.setMusicIdDown(host, songBgList.get(position).getId(), true);
                    DatasUtil.setMusicId(host, songBgList.get(position).getId());
                    DatasUtil.setMusicName(host, songBgList.get(position).getName());
                    DatasUtil.setMusicTotalTime(host, songBgList.get(position).getTotalTime());
                    DatasUtil.setMusicBgUrl(host, songBgList.get(position).getImgUrl());

                    // tab 1 adds the track to history and opens the try screen, tab 2 opens the
                    // mode popup, and any other value only records the track.
                    if (tab == 1) {

                        DatasUtil.addHistorySongBgData(host, songBgList.get(position).getId(), songBgList.get(position).getImgUrl(), songBgList.get(position).getTotalTime() + "", songBgList.get(position).getName());

                        //试唱
                        Intent intent = new Intent(host, SongTryActivity.class);
                        host.startActivity(intent);
                    } else if (tab == 2) {
                        //使用
                        musicTypePopWindow = new MusicTypePopWindow(host);
                        // Each of the four choices writes the track's id, file path, name, total
                        // time and cover URL under tmp_listen, then starts its own screen and
                        // dismisses the popup.
                        musicTypePopWindow.setOnMusicTypeClickListener(new MusicTypePopWindow.OnMusicTypeClickListener() {
                            @Override
                            public void onMusicTypeClick1() {
                                // commit() writes synchronously, so these entries are stored before
                                // the next activity is started.
                                SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("cur_file_name", songBgList.get(position).getId());
                                editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                                editor.putString("cur_music_name", songBgList.get(position).getName());
                                editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                                editor.putString("cur_img_url", songBgList.get(position).getImgUrl());

                                editor.commit();

                                Intent intent = new Intent(host, SingleSingActivity.class);
                                host.startActivity(intent);
                                musicTypePopWindow.dismiss();
                            }

                            @Override
                            public void onMusicTypeClick2() {
                                SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("cur_file_name", songBgList.get(position).getId());
                                editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                                editor.putString("cur_music_name", songBgList.get(position).getName());
                                editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                                editor.putString("cur_img_url", songBgList.get(position).getImgUrl());

                                editor.commit();

                                Intent intent = new Intent(host, FreedomBattleActivity.class);
                                host.startActivity(intent);
                                musicTypePopWindow.dismiss();
                            }

                            @Override
                            public void onMusicTypeClick3() {
                                SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("cur_file_name", songBgList.get(position).getId());
                                editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                                editor.putString("cur_music_name", songBgList.get(position).getName());
                                editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                                editor.putString("cur_img_url", songBgList.get(position).getImgUrl());

                                editor.commit();

                                Intent intent = new Intent(host, FreeStyleBattleActivity.class);
                                host.startActivity(intent);
                                musicTypePopWindow.dismiss();
                            }

                            @Override
                            public void onMusicTypeClick6() {
                                SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("cur_file_name", songBgList.get(position).getId());
                                editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                                editor.putString("cur_music_name", songBgList.get(position).getName());
                                editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                                editor.putString("cur_img_url", songBgList.get(position).getImgUrl());

                                editor.commit();

                                Intent intent = new Intent(host, FreeStyleActivity.class);
                                host.startActivity(intent);
                                musicTypePopWindow.dismiss();
                            }

                        });
                        // Gravity.BOTTOM places the popup at the bottom of the window that holds
                        // the tapped view.
                        musicTypePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The id is not marked as downloaded, so tapping again retries the download,
                    // first deleting whatever partial file was written.
                    progressPopWindow.dismiss();
                    LogUtils.showCenterToast(host, "下载失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else{
            //存在曲目,不再重复下载

            if(progressPopWindow != null){
                // Closes a progress popup still open from an earlier download, if there is one.
                progressPopWindow.dismiss();
            }
            // Same recording as after a download, so the selected track becomes current without
            // fetching it again.
            DatasUtil.setMusicIdDown(host, songBgList.get(position).getId(), true);
            DatasUtil.setMusicId(host, songBgList.get(position).getId());
            DatasUtil.setMusicName(host, songBgList.get(position).getName());
            DatasUtil.setMusicTotalTime(host, songBgList.get(position).getTotalTime());
            DatasUtil.setMusicBgUrl(host, songBgList.get(position).getImgUrl());

            if (tab == 1) {

                DatasUtil.addHistorySongBgData(host, songBgList.get(position).getId(), songBgList.get(position).getImgUrl(), songBgList.get(position).getTotalTime() + "", songBgList.get(position).getName());

                //试唱
                Intent intent = new Intent(host, SongTryActivity.class);
                host.startActivity(intent);
            } else if (tab == 2) {
                //使用
                musicTypePopWindow = new MusicTypePopWindow(host);
                // Offers the same four choices as after a download; each handler commits its
                // entries to tmp_listen before starting the same screen as its counterpart above.
                musicTypePopWindow.setOnMusicTypeClickListener(new MusicTypePopWindow.OnMusicTypeClickListener() {
                    @Override
                    public void onMusicTypeClick1() {
                        SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("cur_file_name", songBgList.get(position).getId());
                        editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                        editor.putString("cur_music_name", songBgList.get(position).getName());
                        editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                        editor.putString("cur_img_url", songBgList.get(position).getImgUrl());

                        editor.commit();

                        Intent intent = new Intent(host, SingleSingActivity.class);
                        host.startActivity(intent);
                        musicTypePopWindow.dismiss();
                    }

                    @Override
                    public void onMusicTypeClick2() {
                        SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("cur_file_name", songBgList.get(position).getId());
                        editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                        editor.putString("cur_music_name", songBgList.get(position).getName());
                        editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());

                        editor.commit();

                        Intent intent = new Intent(host, FreedomBattleActivity.class);
                        host.startActivity(intent);
                        musicTypePopWindow.dismiss();
                    }

                    @Override
                    public void onMusicTypeClick3() {
                        SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("cur_file_name", songBgList.get(position).getId());
                        editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                        editor.putString("cur_music_name", songBgList.get(position).getName());
                        editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());

                        editor.commit();

                        Intent intent = new Intent(host, FreeStyleBattleActivity.class);
                        host.startActivity(intent);
                        musicTypePopWindow.dismiss();
                    }

                    @Override
                    public void onMusicTypeClick6() {
                        SharedPreferences preferences = host.getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("cur_file_name", songBgList.get(position).getId());
                        editor.putString("cur_file_path", songBgList.get(position).getFilePath());
                        editor.putString("cur_music_name", songBgList.get(position).getName());
                        editor.putInt("cur_total_time", songBgList.get(position).getTotalTime());
                        editor.putString("cur_img_url", songBgList.get(position).getImgUrl());

                        editor.commit();

                        Intent intent = new Intent(host, FreeStyleActivity.class);
                        host.startActivity(intent);
                        musicTypePopWindow.dismiss();
                    }

                });
                // Shown at the bottom of the window, as in the download path.
                musicTypePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }

    }

    //文件路径必须位于目录之内
    private static String fileInFolder(String dir, String name) {
        // Returns the joined path only when its canonical form lies under the canonical directory,
        // and null otherwise.
        String path = dir + name;
        try {
            // Canonical paths resolve . and .. segments and symbolic links, so the check compares
            // real locations rather than spellings.
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                // The trailing separator keeps a sibling directory from matching: without it, a
                // base of /data/music would accept a target of /data/musicX/a.mp3.
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            if (target.startsWith(base)) {
                return path;
            }
        } catch (IOException e) {
            // A failure to resolve either path falls through to null, so callers treat it the same
            // as an id that leads outside the directory.
            e.printStackTrace();
        }
        // Reached when the target lies outside the directory or could not be resolved; initDown
        // then logs the id and returns without downloading.
        return null;
    }

}
