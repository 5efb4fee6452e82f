/*
 * Lists the user's withdrawal records from the server, page by page, and opens a detail screen for
 * the tapped record. onCreate loads page 1, pull-down reloads page 1, and pull-up asks for the
 * next page. Each reply is parsed into Cash rows that either replace or extend cashList, which the
 * adapter shows. The page field and cashList are the state the callbacks share; besides the reset
 * on pull-down, both change only in the success handler, on a "0000" reply that carries rows.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.CashAdapter;
import com.android.rufan.listen.bean.Cash;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cash_list)
public class CashListActivity extends BaseActivity {

    @ViewInject(R.id.cash_list_view)
    private PullToRefreshListView cash_list_view;
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<Cash> cashList;
    private CashAdapter cashAdapter;
    /**
     * The last page loaded, counted from 1 and sent as "pageNum".
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cashList = new ArrayList<>();
        cashAdapter = new CashAdapter(this,cashList);
        cash_list_view.setAdapter(cashAdapter);
        cash_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted down by one before indexing cashList, so the first
                // record row maps to entry 0. Status 1 or 2 opens the success screen, status 3
                // opens the failure screen, and any other status opens nothing. The record travels
                // as the "cur_cash" extra.
                if (cashList.get(position-1).getType() == 1){
                    startActivity(new Intent(CashListActivity.this,CashDetailSucActivity.class).putExtra("cur_cash",cashList.get(position-1)));
                }
                else if (cashList.get(position-1).getType() == 2){
                    startActivity(new Intent(CashListActivity.this,CashDetailSucActivity.class).putExtra("cur_cash",cashList.get(position-1)));
                }
                else if (cashList.get(position-1).getType() == 3){
                    startActivity(new Intent(CashListActivity.this,CashDetailFailActivity.class).putExtra("cur_cash",cashList.get(position-1)));
                }
            }
        });
        cash_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is reset at once, before the reply arrives, so a later pull-up asks
                // for page 2.
                page = 1;
                getCashList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one loaded. The counter moves on only when that
                // page brings rows, so a failed or empty page is asked for again.
                getCashList(page + 1);
            }
        });
        getCashList(1);
    }

    @Event(value = R.id.base_back_layout,type = View.OnClickListener.class)
    private void backClick(View view){
        finish();
    }

    /**
     * This parameter hides the field. The reply is handled with the page it was called for, so
     * page 1 replaces the list and any later page is appended and becomes the last page loaded.
     */
    private void getCashList(final int page){
        final List<Cash> listTemp = new ArrayList<>();
        String url = ServicePort.WITH_DRAW_MONEY_LIST;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this,url);
        // The user is identified by the "account" value read through DatasUtil. The page number is
        // sent as a string, e.g. "3".
        params.addParameter("userId", DatasUtil.getUserInfo(this,"account"));
        params.addParameter("pageNum", page+"");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->提现记录返回数据----->"+responce);
                try {
                    if (!TextUtils.isEmpty(responce)){
                        JSONObject jsonObject = new JSONObject(responce);
                        // Only code "0000" counts as success. Any other code leaves the list
                        // alone, and the pull indicator is then stopped in onFinished.
                        if (jsonObject.getString("code").equals("0000")){
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())){
                                JSONArray lists = data.getJSONArray("list");
                                if (lists!=null&&lists.length()>0){
                                    for (int i=0;i<lists.length();i++){
                                        // A missing key in any item throws JSONException, which is
                                        // caught below. The whole page is then dropped and nothing
                                        // is added.
                                        JSONObject item = lists.getJSONObject(i);
                                        Cash cash = new Cash();
                                        cash.setId(item.getString("id"));
                                        cash.setBankName(item.getString("bankName"));
                                        cash.setCashTime(item.getString("createTimeStr"));
                                        cash.setBankAccount(item.getString("bankCardNo"));
                                        // The integer amount is stored as text, e.g. 150 becomes
                                        // "150". The status becomes the type that later picks the
                                        // detail screen and label.
                                        cash.setMoney(item.getInt("amount")+"");
                                        cash.setType(item.getInt("status"));
                                        cash.setReason(item.getString("reason"));
                                        cash.setSucTime(item.getString("successTimeStr"));
                                        listTemp.add(cash);
                                    }
                                    if (page==1){
                                        cashList.clear();
                                        if (listTemp.size()==0){
                                            LogUtils.showCenterToast(CashListActivity.this,"没有数据");
                                        }
                                        else if (listTemp.size()>0){
                                            cashList.addAll(listTemp);
                                            cashAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    else if (page>1){
                                        if (listTemp.size()==0){
                                            LogUtils.showCenterToast(CashListActivity.this,"没有更多数据");
                                        }
                                        else if (listTemp.size()>0){
                                            cashList.addAll(listTemp);
                                            cashAdapter.notifyDataSetChanged();
                                            // This is the only place the field moves forward. For
                                            // example, after pages 1 and 2 have loaded, a pull-up
                                            // asks for page 3, and only if rows come back is the
                                            // field set to 3. The value on the right is the method
                                            // parameter, not the field.
                                            CashListActivity.this.page = page;
                                        }
                                    }
                                }
                                else {
                                    // An empty list array on a later page tells the user there is
                                    // nothing more. On page 1 it is only logged, and any rows
                                    // already shown stay in place.
                                    if (page>1)LogUtils.showCenterToast(CashListActivity.this,"没有更多数据");
                                    else LogUtils.showLogD("没有数据");
                                }
                            }
                            // Stops the pull indicator on a "0000" reply; onFinished below stops
                            // it again for every outcome.
                            cash_list_view.onRefreshComplete();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the list and page counter keep their
                    // values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures are only logged, with no message to the user.
                // onFinished still ends the refresh.
                LogUtils.showLogE("-------onError---------"+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the pull indicator stops
                // whatever the reply was.
                cash_list_view.onRefreshComplete();
            }
        });
    }
}
