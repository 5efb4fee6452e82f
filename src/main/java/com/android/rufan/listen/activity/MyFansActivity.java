/*
 * Shows the current user's fans in a pull-to-refresh list, fetched page by page from the GET_FANS
 * service and filterable by nickname. onCreate posts the first page request and then builds the
 * adapter over friendFFList. Each later response changes that list in place and then notifies the
 * adapter. Pulling down resets to page 1 and replaces the rows, while pulling up moves to the next
 * page and appends. The search button stores the typed text in nickName, which every request sends
 * along, and starts again from page 1. Tapping a row opens SingerInfoActivity for that fan.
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
import com.android.rufan.listen.adapter.MyFansAdapter;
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
 * Description:我的粉丝
 * ================================================
 */
@ContentView(R.layout.activity_my_fans)
public class MyFansActivity extends BaseActivity {

    @ViewInject(R.id.my_fans_list)
    private PullToRefreshListView my_fans_list;
    @ViewInject(R.id.my_fans_search_edit)
    private EditText my_fans_search_edit;

    private MyFansAdapter myFansAdapter;
    /**
     * Backing list shared with myFansAdapter; responses clear or append to it in place rather than
     * replacing it, so the adapter keeps seeing the same reference.
     */
    private List<FriendFF> friendFFList;
    /**
     * Last page requested: pull-down sets it back to 1 and pull-up increments it before asking for
     * that page.
     */
    private int page  = 1;
    /**
     * Nickname filter sent with every request; an empty string sends no text to filter on.
     */
    private String nickName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        friendFFList = new ArrayList<>();
        // The request goes out before initView, but its callback uses myFansAdapter and
        // my_fans_list, so initView must have run by the time the response is handled.
        getFansData(1);

        initView();
    }

    private void initView() {
        myFansAdapter = new MyFansAdapter(this, friendFFList);
        my_fans_list.setAdapter(myFansAdapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        my_fans_list.setMode(PullToRefreshBase.Mode.BOTH);
        my_fans_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getFansData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is incremented before the call, so the first pull-up after a fresh
                // load asks for page 2.
                page++;
                getFansData(page);
            }
        });
    }

    @Event(value = R.id.my_fans_list, type = AdapterView.OnItemClickListener.class)
    private void onListClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from position to index friendFFList, treating list positions as one ahead
        // of the data, so tapping position 1 reads element 0; the fan's id, avatar URL and name go
        // along as extras.
        startActivity(new Intent(this, SingerInfoActivity.class)
                .putExtra("singer_userid", friendFFList.get(position - 1).getUserId())
                .putExtra("singer_headerurl", friendFFList.get(position - 1).getImgUrl())
                .putExtra("singer_name", friendFFList.get(position - 1).getName()));
    }

    @Event(value = R.id.my_fans_back, type = View.OnClickListener.class)
    private void backClick(View v){
        finish();
    }

    @Event(R.id.my_fans_search_clear_button)
    private void searchClearClick(View v){
        // Only the filter is reset here; the rows already shown stay until the next search or
        // refresh fetches again.
        my_fans_search_edit.setText("");
        nickName = "";
    }

    @Event(R.id.my_fans_search_button)
    private void searchClick(View v){
        nickName = my_fans_search_edit.getText().toString();
        page = 1;
        // Both branches request page 1 with the current nickName, so an empty box simply sends an
        // empty filter.
        if(TextUtils.isEmpty(nickName))
        {
            nickName = "";
            getFansData(1);
        }
        else
        {
            getFansData(1);
        }
    }

    /**
     * 获取我的粉丝列表
     */
    private void getFansData(int page){
        // The parameter page shadows the field, and the callback reads this parameter, so each
        // response is merged according to the page it asked for. Parsed items collect in listTemp
        // and reach friendFFList only after the whole loop finishes.
        final List<FriendFF> listTemp = new ArrayList<>();

        String url = ServicePort.GET_FANS;
        LogUtils.showLogD("get_fans url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        // The stored account value is sent both as userId and as myUserId.
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("nickname", nickName);
        params.addParameter("myUserId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("pageNum", page);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->我的粉丝返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Only code "0000" is processed; any other code leaves the list unchanged
                        // and relies on onFinished to stop the refresh indicator.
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
                                        // The avatar URL is a fixed server base followed by the
                                        // item's logoPath.
                                        friendFF.setImgUrl("http://web.audio-host.example" + item.getString("logoPath"));
                                        // Every row here is a fan, so fans is always true; focus
                                        // comes from idolFlg read as a string, where "0" gives
                                        // false and any other value gives true.
                                        friendFF.setFans(true);
                                        if(item.getString("idolFlg").equals("0"))
                                        {
                                            friendFF.setFocus(false);
                                        }
                                        else
                                        {
                                            friendFF.setFocus(true);
                                        }
                                        listTemp.add(friendFF);
                                    }

                                    // Page 1 replaces all rows, as after a search or pull-down,
                                    // while later pages append, so page 3 adds its items after
                                    // those of pages 1 and 2.
                                    if (page == 1) {
                                        friendFFList.clear();

                                        if (listTemp.size() == 0) {
                                            LogUtils.showCenterToast(MyFansActivity.this, "没有数据");
                                        } else if (listTemp.size() > 0) {
                                            friendFFList.addAll(listTemp);
                                            myFansAdapter.notifyDataSetChanged();
                                        }
                                    } else if (page > 1) {
                                        if (listTemp.size() == 0) {

                                            LogUtils.showCenterToast(MyFansActivity.this, "没有更多数据");
                                        } else if (listTemp.size() > 0) {
                                            friendFFList.addAll(listTemp);
                                            myFansAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                else
                                {
                                    // On page 1, an empty list clears the rows already shown and
                                    // only logs. On later pages it shows a toast instead.
                                    if (page > 1) {
                                        LogUtils.showCenterToast(MyFansActivity.this, "没有更多数据");
                                    } else {
                                        friendFFList.clear();
                                        myFansAdapter.notifyDataSetChanged();
                                        LogUtils.showLogD("没有数据");
                                    }
                                }
                            }

                            // Stops the refresh animation once a successful response is handled;
                            // onFinished repeats the call for every outcome.
                            my_fans_list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped key in any item lands here, so the whole page is
                        // dropped, not just the bad item.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; the list is unchanged and onFinished still stops the
                // indicator.
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, which stops the indicator for the
                // outcomes the success path skips, such as a code other than "0000".
                my_fans_list.onRefreshComplete();
            }
        });
    }
}
