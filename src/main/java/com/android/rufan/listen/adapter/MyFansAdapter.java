/*
 * Lists FriendFF entries with avatar, name, feel text, a sex icon and a tap-to-toggle follow icon,
 * and sends follow or unfollow requests. getView inflates item_my_fans only for new views and
 * caches the child views in a ViewHolder tag; each bind picks icons from the entry's isFans,
 * isFocus and sex values. A tap on the type icon changes it at once, calls addIdol or delIdol and
 * flips isFans. The request callbacks run later, showing a toast on code "0000" or, on error,
 * flipping isFans back and redrawing every row.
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

public class MyFansAdapter extends BaseAdapter {

    private Context context;
    private List<FriendFF> friendFFList;
    private LayoutInflater inflater;
    /**
     * One set of options for every avatar: head placeholder while loading and on failure, circular
     * crop.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)
            .setFailureDrawableId(R.mipmap.img_tmp_head)
            .setCircular(true)
            .build();
    public MyFansAdapter(Context context, List<FriendFF> friendFFList) {
        this.context = context;
        this.friendFFList = friendFFList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return friendFFList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot false keeps the XML layout params without attaching the row yet.
            convertView = inflater.inflate(R.layout.item_my_fans, parent,false);
            holder.item_my_fans_img = (ImageView) convertView.findViewById(R.id.item_my_fans_img);
            holder.item_my_fans_name_text = (TextView) convertView.findViewById(R.id.item_my_fans_name_text);
            holder.item_my_fans_sex_img = (ImageView) convertView.findViewById(R.id.item_my_fans_sex_img);
            holder.item_my_fans_feel_text = (TextView) convertView.findViewById(R.id.item_my_fans_feel_text);
            holder.item_my_fans_type_img = (ImageView) convertView.findViewById(R.id.item_my_fans_type_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener below acts on the entry of this bind.
        final FriendFF friendFF = friendFFList.get(position);
        x.image().bind(holder.item_my_fans_img,friendFF.getImgUrl(),imageOptions);
        holder.item_my_fans_name_text.setText(friendFF.getName());
        holder.item_my_fans_feel_text.setText(friendFF.getFeel());

        // A tap flips isFans, so a false flag shows the icon that the tap set.
        if(friendFF.isFans()){

            // With isFans true, isFocus true gives focus_each and false gives focus2. Example: an
            // entry loaded with isFans true and isFocus false shows focus2; one tap sets
            // focus_each, calls addIdol and sets isFans false, and a later rebind lands in the
            // else branch below with isFocus false, which also shows focus_each.
            if(friendFF.isFocus()){
                holder.item_my_fans_type_img.setImageResource(R.mipmap.img_singer_focus_each);
            }else{
                holder.item_my_fans_type_img.setImageResource(R.mipmap.img_singer_focus2);
            }
        }else{
            // With isFans false, isFocus true gives the focus icon and isFocus false gives
            // focus_each.
            if(friendFF.isFocus()){
                holder.item_my_fans_type_img.setImageResource(R.mipmap.img_singer_focus);
            }else{
                holder.item_my_fans_type_img.setImageResource(R.mipmap.img_singer_focus_each);
            }
        }
        // Only sex code 1 picks the man icon; 0, 2 or any other value shows the woman icon.
        if(friendFF.getSex() == 1){
            holder.item_my_fans_sex_img.setImageResource(R.mipmap.img_singer_man);
        }else{
            holder.item_my_fans_sex_img.setImageResource(R.mipmap.img_singer_woman);
        }
        // The icon and isFans change at once, before the request completes. isFocus is never
        // changed here, so the branch taken depends on it staying as loaded. onError turns the
        // flag back and rebinds the rows.
        holder.item_my_fans_type_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Four cases from isFocus then isFans: focus with fans and no focus with no fans
                // send an unfollow, the other two send a follow.
                if(friendFF.isFocus()){
                    if(friendFF.isFans()){
                        ((ImageView)v).setImageResource(R.mipmap.img_singer_focus);
                        // delIdol only starts the request; setFans on the next line runs before
                        // any callback, so onError inverts the value set here.
                        delIdol(friendFF);
                        friendFF.setFans(false);
                    }else{
                        ((ImageView)v).setImageResource(R.mipmap.img_singer_focus_each);
                        addIdol(friendFF);
                        friendFF.setFans(true);
                    }
                }else{
                    if(friendFF.isFans()){
                        ((ImageView)v).setImageResource(R.mipmap.img_singer_focus_each);
                        addIdol(friendFF);
                        // Here isFans goes to false while a follow is sent, the opposite pairing
                        // to the isFocus branch above.
                        friendFF.setFans(false);
                    }else{
                        ((ImageView)v).setImageResource(R.mipmap.img_singer_focus);
                        delIdol(friendFF);
                        friendFF.setFans(true);
                    }
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_my_fans_img;
        private TextView item_my_fans_name_text;
        private ImageView item_my_fans_sex_img;
        private TextView item_my_fans_feel_text;
        private ImageView item_my_fans_type_img;
    }

    /**
     * Posts the stored account as userId and the fan as idolUserId. Only code "0000" shows a
     * toast. Any other code, a body that isn't JSON or a cancel ends silently.
     */
    private void addIdol(final FriendFF friendFF) {
        // A new XUtilHttp is built per call, so two quick taps send two separate requests.
        String url = ServicePort.ADD_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", friendFF.getUserId());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body is skipped before parsing; a body without a code field makes
                // getString throw, caught below with no feedback.
                String responce = result.toString();
                LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {

                            LogUtils.showCenterToast(context, "关注成功");

                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // notifyDataSetChanged makes getView run again, so the icon is recomputed from the
                // restored flag in place of the one onClick set directly.
                friendFF.setFans(!friendFF.isFans());
                notifyDataSetChanged();
                LogUtils.showCenterToast(context, "网络连接失败");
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
     * Same request shape as addIdol, sent to DELETE_IDOL. Only code "0000" and an error give
     * feedback; all other outcomes are silent.
     */
    private void delIdol(final FriendFF friendFF) {
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", friendFF.getUserId());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Same parsing as addIdol: an empty body is skipped and a missing code field ends
                // in the empty catch.
                String responce = result.toString();
                LogUtils.showLogD("----->取消关注返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        if (code.equals("0000")) {

                            LogUtils.showCenterToast(context, "取消关注");

                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same rollback as addIdol: the tap's isFans flip is reversed and getView redraws
                // the icon from it.
                friendFF.setFans(!friendFF.isFans());
                notifyDataSetChanged();
                LogUtils.showCenterToast(context, "网络连接失败");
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
