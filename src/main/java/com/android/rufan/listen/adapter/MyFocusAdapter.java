/*
 * Shows a list of FriendFF users, each row with a round avatar, name, feel text, a sex icon and a
 * follow-state icon, and lets a tap on that icon follow or unfollow the user through the server.
 * getView fills each row from friendFFList and wires the click. The click changes the icon and the
 * FriendFF's focus flag at once, then addIdol or delIdol posts the request. The FriendFF objects
 * are the shared state: on a network error the callbacks flip the flag back, and
 * notifyDataSetChanged makes getView redraw the icon from it.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.FriendFF;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyFocusAdapter extends BaseAdapter {
    private Context context;
    private List<FriendFF> friendFFList;
    private LayoutInflater inflater;

    /**
     * One option set for every avatar: the same head placeholder while loading and on failure,
     * cropped to a circle.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)//加载中默认显示图片
            .setFailureDrawableId(R.mipmap.img_tmp_head)//加载失败后默认显示图片
            .setCircular(true)//设置图片显示为圆形
            .build();

    public MyFocusAdapter(Context context, List<FriendFF> friendFFList) {
        this.context = context;
        this.friendFFList = friendFFList;
        // The inflater is fetched once here and reused for every row getView builds.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows the live size of the list passed in, so changes made to that list
        // show after notifyDataSetChanged.
        return friendFFList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer rather than the FriendFF; a caller
        // wanting the user must index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // happen only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_focus, parent, false);
            viewHolder.item_my_focus_img = (ImageView) convertView.findViewById(R.id.item_my_focus_img);
            viewHolder.item_my_focus_name_text = (TextView) convertView.findViewById(R.id.item_my_focus_name_text);
            viewHolder.item_my_focus_sex_img = (ImageView) convertView.findViewById(R.id.item_my_focus_sex_img);
            viewHolder.item_my_focus_feel_text = (TextView) convertView.findViewById(R.id.item_my_focus_feel_text);
            viewHolder.item_my_focus_type_img = (ImageView) convertView.findViewById(R.id.item_my_focus_type_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener below can read and change this same FriendFF after getView
        // has returned.
        final FriendFF friendFF = friendFFList.get(position);
        x.image().bind(viewHolder.item_my_focus_img, friendFF.getImgUrl(), imageOptions);
        viewHolder.item_my_focus_name_text.setText(friendFF.getName());
        viewHolder.item_my_focus_feel_text.setText(friendFF.getFeel());

        //我的关注
        if (friendFF.isFocus()) {
            //相互关注
            if (friendFF.isFans()) {
                // Followed and also a fan gives the mutual icon; followed but not a fan gives
                // img_singer_focus_al2.
                viewHolder.item_my_focus_type_img.setImageResource(R.mipmap.img_singer_focus_each);
            } else {
                viewHolder.item_my_focus_type_img.setImageResource(R.mipmap.img_singer_focus_al2);
            }
        } else {
            // Not followed gives the plain follow icon whatever the fan flag is.
            viewHolder.item_my_focus_type_img.setImageResource(R.mipmap.img_singer_focus);
        }
        // Only a sex value of 1 selects the man icon; 0, 2 or any other value shows the woman
        // icon.
        if (friendFF.getSex() == 1) {
            viewHolder.item_my_focus_sex_img.setImageResource(R.mipmap.img_singer_man);
        } else {
            viewHolder.item_my_focus_sex_img.setImageResource(R.mipmap.img_singer_woman);
        }

        // The icon changes at once, before the request returns; a code reply only decides
        // whether a toast appears, and an error turns the flag back. Unfollowing shows
        // img_singer_focus. Following shows the mutual icon for a fan and img_singer_focus_al2 for
        // anyone else.
        viewHolder.item_my_focus_type_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的粉丝
                if (friendFF.isFans()) {
                    // Example: a fan who is already followed (isFocus true, isFans true) is
                    // tapped; the icon turns to img_singer_focus, delIdol posts, and focus becomes
                    // false. If that post fails, onError flips focus back to true and the redraw
                    // shows the mutual icon again.
                    if (friendFF.isFocus()) {
                        ((ImageView) v).setImageResource(R.mipmap.img_singer_focus);
                        delIdol(friendFF);
                        // The flag is set after the request is started; the callback runs later
                        // and reads it, so onError's inversion undoes exactly this change.
                        friendFF.setFocus(false);
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.img_singer_focus_each);
                        addIdol(friendFF);
                        friendFF.setFocus(true);
                    }
                } else {
                    if (friendFF.isFocus()) {
                        ((ImageView) v).setImageResource(R.mipmap.img_singer_focus);
                        delIdol(friendFF);
                        friendFF.setFocus(false);
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.img_singer_focus_al2);
                        addIdol(friendFF);
                        friendFF.setFocus(true);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's five views so recycled rows skip findViewById; it lives in the row view's
     * tag.
     */
    private static class ViewHolder {
        private ImageView item_my_focus_img;
        private TextView item_my_focus_name_text;
        private ImageView item_my_focus_sex_img;
        private TextView item_my_focus_feel_text;
        private ImageView item_my_focus_type_img;
    }

    //添加关注
    private void addIdol(FriendFF friendFF) {
        // Posts a follow request with the stored account as userId and the row's user as
        // idolUserId. The icon and flag were already changed by the caller; the reply only adds a
        // toast, and a failure reverts the flag.
        String url = ServicePort.ADD_IDOL;
        XUtilHttp xUtilHttp = new XUtilHttp();
        RequestParams params = xUtilHttp.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", friendFF.getUserId());

        xUtilHttp.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String responce) {
                String data = responce.toString();
                LogUtils.showLogD("----->添加关注返回数据----->" + data);
                // An empty body gives no toast and no change; the icon stays as the tap left it.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // getString throws JSONException when the body is not JSON or has no code
                        // field; the empty catch then drops the reply without a toast.
                        JSONObject jsonObject = new JSONObject(data);
                        // Only a code of exactly "0000" shows the success toast; any other code is
                        // ignored and the flag stays changed.
                        if (jsonObject.getString("code").equals("0000")) {
                            LogUtils.showCenterToast(context, "关注成功");
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Inverts the current flag instead of setting a fixed value, so it undoes the
                // setFocus made right after the request was sent; notifyDataSetChanged then makes
                // getView redraw the icon from the restored flag.
                friendFF.setFocus(!friendFF.isFocus());
                notifyDataSetChanged();
                LogUtils.showCenterToast(context, "网络连接失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //取消关注
    private void delIdol(FriendFF friendFF) {
        // Same request shape as addIdol, sent to DELETE_IDOL; the caller has already shown the
        // unfollow icon.
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp xUtilHttp = new XUtilHttp();
        RequestParams params = xUtilHttp.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", friendFF.getUserId());

        xUtilHttp.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String responce) {
                String data = responce.toString();
                LogUtils.showLogD("----->取消关注返回数据----->" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A "0000" code shows the unfollow toast; other codes, empty bodies and
                        // parse failures leave everything as the tap left it.
                        if (jsonObject.getString("code").equals("0000")) {
                            LogUtils.showCenterToast(context, "取消关注");
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // After a failed unfollow this turns focus back to true and redraws, so the row
                // again shows the followed icon that matches isFans.
                friendFF.setFocus(!friendFF.isFocus());
                notifyDataSetChanged();
                LogUtils.showCenterToast(context, "网络连接失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
