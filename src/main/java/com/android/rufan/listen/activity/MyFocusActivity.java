/*
 * Lists the users the current user follows in a pull-to-refresh list, fetched page by page from
 * the GET_IDOL service with an optional nickname filter. onCreate sends the page 1 request and
 * then wires the adapter to friendFFList, which every response clears or extends in place before
 * the adapter is notified. Pull-down reloads page 1, pull-up increments page and appends, and the
 * search button stores the typed nickname and restarts from page 1. A tapped row opens
 * SingerInfoActivity with that user's id, avatar and name.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.MyFocusAdapter;
import com.android.rufan.listen.bean.FriendFF;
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
 * ================================================
 * Description:我的关注
 * ================================================
 */
@ContentView(R.layout.activity_my_focus)
public class MyFocusActivity extends BaseActivity {
    @ViewInject(R.id.my_focus_list)
    private PullToRefreshListView my_focus_list;
    @ViewInject(R.id.my_focus_search_edit)
    private EditText my_focus_search_edit;

    private MyFocusAdapter myFocusAdapter;
    /**
     * Same list object held by myFocusAdapter; it is mutated in place, never reassigned, so
     * notifyDataSetChanged shows its current content.
     */
    private List<FriendFF> friendFFList;
    /**
     * Page last asked for; reset to 1 by pull-down and search, incremented by pull-up.
     */
    private int page = 1;
    /**
     * Filter text included in every request; empty after a clear or an empty search.
     */
    private String nickName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        friendFFList = new ArrayList<>();
        // The callback uses myFocusAdapter and my_focus_list, so initView, called right after
        // this, must have run before the response is processed.
        getIdolData(1);
        initView();
    }

    private void initView() {
        myFocusAdapter = new MyFocusAdapter(this, friendFFList);
        my_focus_list.setAdapter(myFocusAdapter);
        my_focus_list.setMode(PullToRefreshBase.Mode.BOTH);
        my_focus_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                // page has just been set to 1, so this is the same first-page reload that onCreate
                // and search perform.
                getIdolData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented first, so after page 1 the next pull-up fetches page 2, then 3, and
                // so on.
                page++;
                getIdolData(page);
            }
        });
    }

    @Event(value = R.id.my_focus_list, type = AdapterView.OnItemClickListener.class)
    private void onListClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads friendFFList at position - 1, treating list positions as one past the data index,
        // so position 2 opens the user at index 1.
        startActivity(new Intent(this, SingerInfoActivity.class)
                .putExtra("singer_userid", friendFFList.get(position - 1).getUserId())
                .putExtra("singer_headerurl", friendFFList.get(position - 1).getImgUrl())
                .putExtra("singer_name", friendFFList.get(position - 1).getName()));
    }

    @Event(value = R.id.my_focus_back, type = View.OnClickListener.class)
    private void backClick(View v){
        finish();
    }

    @Event(R.id.my_focus_search_clear_button)
    private void searchClearClick(View v){
        // Resets the box and filter without a request; the next search or pull fetches unfiltered
        // results.
        my_focus_search_edit.setText("");
        nickName = "";
    }

    @Event(R.id.my_focus_search_button)
    private void searchClick(View v){
        nickName = my_focus_search_edit.getText().toString();
        page = 1;
        // Either way page 1 is requested with the current nickName; an empty box just means an
        // empty filter.
        if(TextUtils.isEmpty(nickName))
        {
            nickName = "";
            getIdolData(1);
        }
        else
        {
            getIdolData(1);
        }
    }

    /**
     * 获取我的关注列表
     */
    private void getIdolData(int page){
        // The parameter page shadows the field, so the callback decides between replacing and
        // appending by the page this request sent. Items gather in listTemp and are merged only
        // after every item parses.
        final List<FriendFF> listTemp = new ArrayList<>();

        String url = ServicePort.GET_IDOL;
        LogUtils.showLogD("get_idol url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        // The same stored account value is sent for both userId and myUserId.
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("nickname", nickName);
        params.addParameter("myUserId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("pageNum", page);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogI("----->我的关注返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Any code other than "0000" skips parsing and the list stays as it was;
                        // onFinished still ends the refresh.
                        if(jsonObject.getString("code").equals("0000"))
                        {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if(!TextUtils.isEmpty(data.toString()))
                            {
                                JSONArray lists = data.getJSONArray("list");
                                if(lists != null && lists.length() > 0)
                                {
                                    for (int i = 0; i < lists.length(); i++)
                                    {
                                        JSONObject item = lists.getJSONObject(i);
                                        FriendFF friendFF = new FriendFF();
                                        friendFF.setUserId(item.getString("userId"));
                                        friendFF.setName(item.getString("nickname"));
                                        friendFF.setSex(item.getInt("sex"));
                                        friendFF.setFeel(item.getString("autograph"));
                                        // The avatar URL is built by prefixing logoPath with a
                                        // fixed server base.
                                        friendFF.setImgUrl("http://web.audio-host.example" + item.getString("logoPath"));
                                        // Every row is someone the user follows, so focus is
                                        // always true; fans comes from idolFlg read as an int, 0
                                        // giving false and any other number true.
                                        friendFF.setFocus(true);
                                        int idolFlg = item.getInt("idolFlg");
                                        if(idolFlg == 0)
                                        {
                                            friendFF.setFans(false);
                                        }
                                        else
                                        {
                                            friendFF.setFans(true);
                                        }
                                        listTemp.add(friendFF);
                                    }

                                    // Page 1 replaces the shown rows and later pages append, so a
                                    // pull-up on page 2 adds its items after page 1's.
                                    if (page == 1) {
                                        friendFFList.clear();

                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(MyFocusActivity.this, "没有数据");
                                        } else if (listTemp.size() > 0) {
                                            friendFFList.addAll(listTemp);
                                            myFocusAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {

                                            LogUtils.showCenterToast(MyFocusActivity.this, "没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            friendFFList.addAll(listTemp);
                                            myFocusAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                else
                                {
                                    // With no entries, page 1 clears the current rows and only
                                    // logs, while later pages show the "no more" toast.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(MyFocusActivity.this, "没有更多数据");
                                    } else {
                                        friendFFList.clear();
                                        myFocusAdapter.notifyDataSetChanged();
                                        LogUtils.showLogD("没有数据");
                                    }
                                }
                            }

                            // Stops the pull animation after a "0000" response; onFinished calls
                            // it again for all outcomes.
                            my_focus_list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        // A missing or wrongly typed key in any item ends up here, discarding that
                        // whole page.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only logged; the list is untouched and onFinished still completes the refresh.
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Called after success, failure or cancellation, so a non-"0000" code or a failed
                // request still stops the indicator.
                my_focus_list.onRefreshComplete();
            }
        });
    }
}
