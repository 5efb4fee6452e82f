/*
 * Shows ranked singers with a circular avatar, rank number, name, play total and a follow toggle,
 * and lets the user follow or unfollow from the row. getView binds each recycled row and installs
 * fresh click listeners that capture that row's Singer: the avatar opens SingerInfoActivity for
 * the singer's user id, and the follow icon flips the Singer's focus flag and calls addIdol or
 * delIdol. Those two methods post to the follow endpoints through XUtilHttp, with the stored
 * account as userId, and show a toast when the reply carries code "0000". The Singer objects in
 * the list are changed in place, so the follow state survives scrolling and rebinding.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.SingerInfoActivity;
import com.android.rufan.listen.bean.Singer;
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

public class RankingSingerAdapter extends BaseAdapter {
    private Context context;

    private List<Singer> singerList;

    private LayoutInflater inflater;
    private ImageOptions imageOptions;

    public RankingSingerAdapter(Context context, List<Singer> singerList) {
        this.context = context;
        this.singerList = singerList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once and shared by all rows: avatars are drawn circular, and img_tmp_head is shown
        // both while loading and when loading fails.
        imageOptions = new ImageOptions.Builder().setCircular(true)
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .build();
    }

    @Override
    public int getCount() {
        return singerList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the Singer; getItemId returns the same number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_ranking_singer, parent, false);
            holder.ranking_singer_img = (ImageView) convertView.findViewById(R.id.ranking_singer_img);
            holder.ranking_singer_focus_bt = (ImageView) convertView.findViewById(R.id.ranking_singer_focus_bt);
            holder.ranking_singer_ranking_text = (TextView) convertView.findViewById(R.id.ranking_singer_ranking_text);
            holder.ranking_singer_name_text = (TextView) convertView.findViewById(R.id.ranking_singer_name_text);
            holder.ranking_singer_gift_num_text = (TextView) convertView.findViewById(R.id.ranking_singer_gift_num_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Singer singer = singerList.get(position);
        // The singer's image path is appended to a fixed host before xUtils binds it with the
        // shared circular options.
        x.image().bind(holder.ranking_singer_img, "http://web.songapp.example" + singer.getImgUrl(), imageOptions);

        // Both branches set the icon so a reused row shows the current singer's follow state, not
        // the state of the singer it held before.
        if (!singer.isFocus()) {
            holder.ranking_singer_focus_bt.setImageResource(R.mipmap.img_singer_focus);
        } else {
            holder.ranking_singer_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
        }

        // Numbering starts at 4, so position 0 reads "NO.4" and position 5 reads "NO.9".
        holder.ranking_singer_ranking_text.setText("NO." + (position + 4));
        holder.ranking_singer_name_text.setText(singer.getName());
        // Concatenating with an empty string turns the play total into text before it reaches
        // setText.
        holder.ranking_singer_gift_num_text.setText("" + singer.getPlayAllNum());

        // Listeners are replaced on every bind, and each captures the final singer of this call,
        // so a recycled row acts on the singer it now shows.
        holder.ranking_singer_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SingerInfoActivity receives the singer's user id under the extra key
                // "singer_userid".
                context.startActivity(new Intent(context, SingerInfoActivity.class).putExtra("singer_userid", singer.getUserId()));
            }
        });

        holder.ranking_singer_focus_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and the focus flag are switched at once from the click, without waiting
                // for the server reply; because the flag lives on the Singer, the next click reads
                // the new state.
                if (singer.isFocus()) {
                    ((ImageView) view).setImageResource(R.mipmap.img_singer_focus);
                    delIdol(singer);
                    singer.setFocus(false);
                } else {
                    ((ImageView) view).setImageResource(R.mipmap.img_singer_focus_al);
                    addIdol(singer);
                    singer.setFocus(true);
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the request with XUtilHttp.getParam, sending the stored "account" as userId and the
     * singer's id as idolUserId; when both ids are equal it only shows the "cannot follow
     * yourself" toast and sends nothing.
     */
    private void addIdol(Singer singer) {
        String url = ServicePort.ADD_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", singer.getUserId());
        if (DatasUtil.getUserInfo(context, "account").equals(singer.getUserId())) {
            LogUtils.showCenterToast(context, "不能关注自己");
        } else {
            api.post(params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            String responce = result.toString();
                            LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                            // An empty reply is skipped; a reply that is not JSON or has no "code"
                            // raises JSONException, which is caught with no action, so only code
                            // "0000" leads to the success toast.
                            if (!TextUtils.isEmpty(responce)) {
                                try {
                                    JSONObject json = new JSONObject(responce);
                                    String code = json.getString("code");
                                    if (code.equals("0000")) {
                                        LogUtils.showCenterToast(context, "关注成功");
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }

                        // The error, cancel and finish callbacks do nothing, so a failed request
                        // leaves the icon and focus flag as the click set them.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }

    /**
     * Mirrors addIdol against DELETE_IDOL with the same parameters, and shows the same self-follow
     * toast when the singer is the stored account.
     */
    private void delIdol(Singer singer) {
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", singer.getUserId());
        if (DatasUtil.getUserInfo(context, "account").equals(singer.getUserId())) {
            LogUtils.showCenterToast(context, "不能关注自己");
        } else {
            api.post(params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            String responce = result.toString();
                            LogUtils.showLogD("----->取消关注返回数据----->" + responce);
                            if (!TextUtils.isEmpty(responce)) {
                                try {
                                    JSONObject json = new JSONObject(responce);
                                    String code = json.getString("code");
                                    // Code "0000" brings up the unfollow toast; any other code
                                    // shows nothing.
                                    if (code.equals("0000")) {
                                        LogUtils.showCenterToast(context, "取消关注");
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }

    private static class ViewHolder {
        private ImageView ranking_singer_img;
        private ImageView ranking_singer_focus_bt;
        private TextView ranking_singer_ranking_text;
        private TextView ranking_singer_name_text;
        private TextView ranking_singer_gift_num_text;
    }
}
