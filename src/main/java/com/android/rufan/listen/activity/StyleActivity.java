/*
 * Shows accompaniment styles in a grid and opens the backing-track list for the tapped style.
 * onCreate builds an empty list and adapter first, then posts a request for the styles. The
 * success callback parses the JSON reply, appends one MusicStyle per element to that same list and
 * tells the adapter to redraw. A tap reads the style at the tapped position and passes its title
 * and id to SongBgListActivity, while two annotated click handlers close the screen or open the
 * backing-track search.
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
import com.android.rufan.listen.adapter.StyleAdapter;
import com.android.rufan.listen.bean.MusicStyle;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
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
 * 描述：伴奏曲风页面
 */

@ContentView(R.layout.activity_style)
public class StyleActivity extends BaseActivity {

    @ViewInject(R.id.style_grid_view)
    private GridView style_grid_view;
    private StyleAdapter styleAdapter;
    /**
     * Backs the grid: the adapter is built with this list, and the request callback appends to it
     * before notifying the adapter, so grid position i is entry i here.
     */
    private List<MusicStyle> styleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_340851));
        // init must run before getMusicStyle, because the reply callback writes into styleList and
        // styleAdapter, which init creates.
        init();
        //获取伴奏曲风列表
        getMusicStyle();
    }

    private void init() {
        styleList = new ArrayList<>();
        styleAdapter = new StyleAdapter(StyleActivity.this, styleList);
        style_grid_view.setAdapter(styleAdapter);
        style_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //item点击事件
                Intent intent = new Intent(StyleActivity.this, SongBgListActivity.class);
                // position indexes styleList directly; the next screen receives the title under
                // "style_name" and the numeric id under "style_id".
                intent.putExtra("style_name", styleList.get(position).getTitle());
                intent.putExtra("style_id", styleList.get(position).getId());
                startActivity(intent);
            }
        });
    }
    @Event(value = R.id.left_btn, type = View.OnClickListener.class)
    private void backClick(View view){
        finish();
    }
    @Event(R.id.search_iv)
    private void searchClick(View view){
        startActivity(new Intent(StyleActivity.this, SearchSongBgActivity.class));
    }


    /**
     * 获取伴奏曲风
     */
    private void getMusicStyle() {
        String url = ServicePort.SELECT_MUSIC_STYLE;
        LogUtils.showLogD("select_music_style url === " + url);
        XUtilHttp xUtilHttp = new XUtilHttp();
        RequestParams requestParams = xUtilHttp.getParam(StyleActivity.this, url);
        xUtilHttp.post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->伴奏曲风返回数据----->" + responce);
                try {
                    // Only a non-empty reply whose code field equals "0000" is parsed; any other
                    // code is ignored without a message, and a reply with no code field throws
                    // JSONException, caught below.
                    if (!TextUtils.isEmpty(responce)) {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Entries are appended rather than replacing earlier ones, so a
                                // second call would list every style twice.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    MusicStyle musicStyle = new MusicStyle();
                                    musicStyle.setId(object.getInt("id"));
                                    // imgPath is appended to a fixed host prefix to form the full
                                    // image URL.
                                    musicStyle.setImageUrl("http://web.music-app.example" + object.getString("imgPath"));
                                    musicStyle.setTitle(object.getString("title"));
                                    styleList.add(musicStyle);
                                }
                                styleAdapter.notifyDataSetChanged();
                            } else {
                                LogUtils.showCenterToast(StyleActivity.this, "没有数据");
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A missing id, imgPath or title field throws here: entries added before it
                    // stay in styleList, but notifyDataSetChanged is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged, so the grid stays empty with no message to the
                // user.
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
