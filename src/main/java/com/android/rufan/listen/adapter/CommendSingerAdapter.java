/*
 * Shows up to four recommended singers, each with a circular avatar, a name and a follow toggle.
 * getView binds a Singer to a recycled or freshly inflated row and attaches two click handlers.
 * The avatar opens SingerInfoActivity with the singer's user id, and the toggle icon flips the
 * follow state. Following and unfollowing go through addIdol and delIdol, which post the current
 * account and the singer's id to the server. The Singer's focus flag and the icon change on the
 * device right away, without waiting for the reply. The logged-in account is read from DatasUtil
 * each time it is needed.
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
import com.android.rufan.listen.view.GlideCircleTransform;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/*
 * 推荐歌手适配器
 */
public class CommendSingerAdapter extends BaseAdapter {

    /**
     * Used for inflating and Glide loads, and also for starting activities and showing toasts from
     * click handlers and request callbacks.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<Singer> singerList;

    public CommendSingerAdapter(Context context, List<Singer> list) {
        this.context = context;
        this.singerList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Caps the count at four: with 7 singers only positions 0 to 3 are shown, and with 3
        // singers all 3 are.
        return singerList.size() <= 4 ? singerList.size() : 4;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Singer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_commend_singer, parent, false);
            viewHolder.item_commend_singer_img = (ImageView) convertView.findViewById(R.id.item_commend_singer_img);
            viewHolder.item_commend_singer_name_text = (TextView) convertView.findViewById(R.id.item_commend_singer_name_text);
            viewHolder.item_commend_singer_focus_img = (ImageView) convertView.findViewById(R.id.item_commend_singer_focus_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Singer singer = singerList.get(position);
        // The stored image path is appended to a fixed host. GlideCircleTransform crops the result
        // to a circle, and the default head image is shown if the load fails.
        Glide.with(context)
                .load("http://web.music-app.example" + singer.getImgUrl())
                .transform(new GlideCircleTransform(context))
                .error(R.mipmap.img_tmp_head)
                .into(viewHolder.item_commend_singer_img);
        viewHolder.item_commend_singer_name_text.setText(singer.getName());
        // The icon is set on every bind because the row may be recycled from another singer.
        // focus2 is used when the singer is not followed, focus_al2 when followed.
        if (!singer.isFocus()) {  //判断是否取消关注了
            viewHolder.item_commend_singer_focus_img.setImageResource(R.mipmap.img_singer_focus2);
        } else {
            viewHolder.item_commend_singer_focus_img.setImageResource(R.mipmap.img_singer_focus_al2);
        }
        //点击歌手头像
        viewHolder.item_commend_singer_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转歌手主页
                context.startActivity(new Intent(context, SingerInfoActivity.class)
                        .putExtra("singer_userid", singer.getUserId()));
            }
        });
        //点击关注/取消关注
        viewHolder.item_commend_singer_focus_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches refuse to act when the stored account equals the singer's user id,
                // and show a toast instead.
                if (singer.isFocus()) {  //取消关注
                    if (DatasUtil.getUserInfo(context, "account").equals(singer.getUserId())) {
                        LogUtils.showCenterToast(context, "不能关注自己");
                    } else {
                        // The request is sent first, then the flag and icon flip at once; the
                        // local state does not wait for or depend on the server's reply.
                        delIdol(singer);
                        singer.setFocus(false);
                        ImageView img = (ImageView) v;
                        img.setImageResource(R.mipmap.img_singer_focus2);
                    }
                } else {  //关注
                    if (DatasUtil.getUserInfo(context, "account").equals(singer.getUserId())) {
                        LogUtils.showCenterToast(context, "不能关注自己");
                    } else {
                        addIdol(singer);
                        singer.setFocus(true);
                        ImageView img = (ImageView) v;
                        img.setImageResource(R.mipmap.img_singer_focus_al2);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 关注接口
     */
    private void addIdol(Singer singer) {
        String url = ServicePort.ADD_IDOL;
        XUtilHttp http = new XUtilHttp();
        RequestParams params = http.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", singer.getUserId());
        if (DatasUtil.getUserInfo(context, "account").equals(singer.getUserId())) {
            LogUtils.showCenterToast(context, "不能关注自己");
        } else {
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                    // Only a parsed response whose code is "0000" shows a toast; an empty body, a
                    // different code or unparseable JSON shows nothing.
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject object = new JSONObject(responce);
                            String code = object.getString("code");
                            if (code.equals("0000")) {
                                LogUtils.showCenterToast(context, "关注成功");
                            }
                        } catch (JSONException e) {

                        }
                    }
                }

                // Errors and cancellation do nothing; the icon already shows the new state.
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

    /**
     * 取消关注接口
     */
    private void delIdol(Singer singer) {
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp http = new XUtilHttp();
        RequestParams params = http.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", singer.getUserId());
        if (DatasUtil.getUserInfo(context, "account").equals(singer.getUserId())) {
            LogUtils.showCenterToast(context, "不能关注自己");
        } else {
            http.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->取消关注返回数据----->" + responce);
                    // As in addIdol, only a "0000" code produces a toast; other replies are
                    // dropped without notice.
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject object = new JSONObject(responce);
                            String code = object.getString("code");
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
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Caches the three row views between binds.
     */
    private static class ViewHolder {
        private ImageView item_commend_singer_img;  //歌手头像
        private TextView item_commend_singer_name_text;  //歌手名字
        private ImageView item_commend_singer_focus_img;  //是否关注
    }

}
