/*
 * Shows a home-tab section with a short list of articles and a grid of recommended works, both
 * fetched from the server each time the fragment resumes. onResume starts two POST requests, then
 * builds the adapters over the tmpArticles and tmpSongList lists. Each request's success callback
 * parses the JSON into the full articleList or songList and sends a message to the handler. The
 * handler copies at most the first three articles or four songs into the shown lists and refreshes
 * the adapter. Tapping an item sends a separate counter-update request and opens a detail or
 * playback screen, and two "all" links open the full lists.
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

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.ArticleDetailActivity;
import com.android.rufan.listen.activity.ArticleListActivity;
import com.android.rufan.listen.activity.CommentSongListActivity;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.adapter.ArticleAdapter;
import com.android.rufan.listen.adapter.ProductionAdapter;
import com.android.rufan.listen.bean.Article;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.MyGridView;
import com.android.rufan.listen.view.MyListView;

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
 * The xUtils ContentView annotation names the layout this fragment uses, and the ViewInject fields
 * below are filled from the views with those ids in it.
 */
@ContentView(R.layout.fragment_second)
public class SecondFragment extends BaseFragment {
    @ViewInject(R.id.fragemnt_second_listview)
    private MyListView fragemnt_second_listview;
    @ViewInject(R.id.fragemnt_second_gridview)
    private MyGridView fragemnt_second_gridview;

    /**
     * Both adapters are rebuilt in init on every resume over the same preview lists, so the
     * handler's notifyDataSetChanged calls reach whichever adapter was set last.
     */
    private ArticleAdapter articleAdapter;
    private ProductionAdapter commendSongAdapter;

    /**
     * articleList and songList hold every item of the first page from the server, while
     * tmpArticles and tmpSongList hold only the preview slice the views display.
     */
    private List<Article> articleList;
    private List<Song> songList;
    private List<Article> tmpArticles;
    private List<Song> tmpSongList;

    /**
     * Receives message 0 once articleList has been filled and message 1 once songList has. It
     * copies into the preview lists and refreshes the adapter on the thread whose looper the
     * handler was created with.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Keeps at most three articles. With five fetched, only indexes 0 to 2 are copied.
                // With three or fewer, addAll copies all of them, so three is also the cap in that
                // branch.
                if (articleList.size() > 3) {
                    tmpArticles.add(articleList.get(0));
                    tmpArticles.add(articleList.get(1));
                    tmpArticles.add(articleList.get(2));
                } else {
                    tmpArticles.addAll(articleList);
                }
                articleAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                // Same rule with a cap of four songs. Seven fetched gives indexes 0 to 3, while
                // four or fewer are copied whole.
                if (songList.size() > 4) {
                    tmpSongList.add(songList.get(0));
                    tmpSongList.add(songList.get(1));
                    tmpSongList.add(songList.get(2));
                    tmpSongList.add(songList.get(3));
                } else {
                    tmpSongList.addAll(songList);
                }
                commendSongAdapter.notifyDataSetChanged();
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
        // The lists are created here, before onResume first runs, and are never replaced
        // afterward, so the adapters built in init and the handler always refer to the same list
        // objects.
        tmpArticles = new ArrayList<>();
        articleList = new ArrayList<>();
        songList = new ArrayList<>();
        tmpSongList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The requests are only started here and their callbacks run later. init therefore builds
        // the adapters over the just-cleared preview lists, and the handler's notify fills the
        // views once data arrives.
        getArticle();
        getRecommendOPUS();
        init();

    }

    private void init() {
        // Adapter item i is tmpArticles.get(i), which is also articleList.get(i) because the
        // preview holds the first items in the same order. The click listener relies on that to
        // read the id from articleList.
        articleAdapter = new ArticleAdapter(getActivity(), tmpArticles);
        fragemnt_second_listview.setAdapter(articleAdapter);
        fragemnt_second_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addNum(articleList.get(i).getId());
                // The Article is passed as an intent extra, so the Article class must be
                // Parcelable or Serializable for putExtra to accept it.
                startActivity(new Intent(getActivity(), ArticleDetailActivity.class).putExtra("article_detail", tmpArticles.get(i)));
            }
        });

        commendSongAdapter = new ProductionAdapter(getActivity(), tmpSongList);
        fragemnt_second_gridview.setAdapter(commendSongAdapter);
        fragemnt_second_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid index also matches songList because tmpSongList is its leading slice.
                // The play-count request is fired and the activity starts without waiting for the
                // response.
                addPlayNum(songList.get(i).getId());
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                // Passes the server record id as song_id, not the musicId held in songId.
                intent.putExtra("song_id", songList.get(i).getId());
                intent.putExtra("song_name", songList.get(i).getSongName());
                startActivity(intent);
            }
        });
    }

    /**
     * Bound by the xUtils Event annotation to the view with this id. It only opens the full
     * article list.
     */
    @Event(value = R.id.fragment_second_article_all, type = View.OnClickListener.class)
    private void allArticleClick(View view) {
        startActivity(new Intent(getActivity(), ArticleListActivity.class));
    }

    /**
     * Opens the full recommended-song list for the second "all" link. This annotation gives no
     * listener type, so the xUtils default applies.
     */
    @Event(value = R.id.fragment_second_commond_singer_all)
    private void allSingerClick(View view) {
        startActivity(new Intent(getActivity(), CommentSongListActivity.class));
    }

    //获取文章列表
    private void getArticle() {
        // Clearing both lists before the request means a later success does not append to the
        // previous resume's items. On an error or a non-success code, the lists stay empty.
        tmpArticles.clear();
        articleList.clear();
        String url = ServicePort.GET_ARTICLE;
        LogUtils.showLogD("get_article url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // Only the first page is requested, so the previews and the index-based clicks draw on
        // that page alone.
        params.addParameter("pageNum", 1);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                String responce = s.toString();
                LogUtils.showLogD("----->酷文返回数据----->" + responce);
                // An empty body is ignored. If the JSON lacks code, data, list or one of the item
                // fields, a JSONException is thrown and caught below, ending the parse. Items
                // already added stay in articleList, but no message is sent.
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        // Only the code string 0000 counts as success. Any other code leaves the
                        // lists empty without logging.
                        if (code.equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject item = lists.getJSONObject(i);
                                        Article article = new Article();
                                        article.setId(item.getInt("id"));
                                        // content, authorPhoto and bannerPath come back as paths
                                        // and are turned into full addresses by prefixing the
                                        // server origin. Title, time and the other text fields are
                                        // stored as given.
                                        article.setContent("http://web.audio-site.example" + item.getString("content"));
                                        article.setName(item.getString("authorName"));
                                        article.setSummary(item.getString("summary"));
                                        article.setAuthorBrief(item.getString("authorBrief"));
                                        article.setAuthorPhoto("http://web.audio-site.example" + item.getString("authorPhoto"));

                                        article.setTitle(item.getString("title"));
                                        article.setImgUrl("http://web.audio-site.example" + item.getString("bannerPath"));
                                        article.setTime(item.getString("createTimeStr"));
                                        // watched is the view count, the same counter that addNum
                                        // asks the server to raise.
                                        article.setNum(item.getInt("watched"));

                                        articleList.add(article);
                                    }
                                    // Sent once after the whole page is parsed, so the handler
                                    // copies the preview slice from a complete list.
                                    handler.sendEmptyMessage(0);
                                } else {
                                    // An empty list is only logged, and the article preview stays
                                    // empty.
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
            public void onError(Throwable throwable, boolean b) {
                LogUtils.showLogE("-------onError---------" + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取推荐作品
    private void getRecommendOPUS() {
        tmpSongList.clear();
        songList.clear();
        String url = ServicePort.GET_NEW_OPUS;
        LogUtils.showLogD("get_new_opus url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // The account stored in local user info is sent as userId, along with the page number.
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("pageNum", 1);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                String responce = s.toString();
                LogUtils.showLogD("----->推荐作品返回数据----->" + responce);

                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null && lists.length() > 0) {
                                    for (int i = 0; i < lists.length(); i++) {
                                        JSONObject item = lists.getJSONObject(i);
                                        Song song = new Song();

                                        song.setId(item.getInt("id"));
                                        song.setSongId(item.getString("musicId"));
                                        // coverPath is stored as returned, unlike the article
                                        // image paths, which get the server prefix.
                                        song.setSongImageUrl(item.getString("coverPath"));
                                        song.setSongName(item.getString("opusName"));
                                        songList.add(song);
                                    }
                                    // Unlike getArticle, an empty song list sends nothing and logs
                                    // nothing.
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.showLogE("-------onError---------" + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //添加酷文浏览次数
    private void addNum(int id) {
        String url = ServicePort.UPDATE_WATCHED;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // The response is parsed only to read code. Neither success nor any error changes local
        // state, so the watched count shown stays as fetched until the next resume.
        params.addParameter("articleId", id);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                String responce = s.toString();
                LogUtils.showLogD("----->添加浏览次数返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //歌曲播放的时候更新歌曲的播放次数
    private void addPlayNum(int songId) {
        String url = ServicePort.UPDATE_PLAY_NUMBER;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // Sends the work's server record id as opusId. The outcome is logged only on success and
        // otherwise dropped.
        params.addParameter("opusId", songId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                String responce = s.toString();
                LogUtils.showLogD("----->更新播放次数返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {
                            LogUtils.showLogD("播放次数更新成功");
                        }

                    } catch (JSONException e) {

                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
