/*
 * Lists fan comments with avatar, name, text, time, like count and a like button, and lets the
 * user like or unlike each comment. getView binds a Fans entry to a row and gives the button a
 * click handler. The handler flips the entry's vote flag and icon, sends addVote or delVote to the
 * server, and reports the change through an OnVoteCountListener so the host can adjust the count.
 * Avatars load through xUtils with one shared circular ImageOptions. The listener must be
 * registered with setOnVoteCountListener before any button is tapped.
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
import com.android.rufan.listen.bean.Fans;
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

/*
 * 粉丝评论Adapter
 */
public class FansCommentsAdapter extends BaseAdapter {

    /**
     * Set only through setOnVoteCountListener; onClick calls it without a null check.
     */
    private OnVoteCountListener listener;
    private Context context;
    private LayoutInflater inflater;
    private List<Fans> fansList;
    /**
     * Built once in the constructor and reused for every avatar: circular crop, with the default
     * head image shown while loading and on failure.
     */
    private ImageOptions imageOptions;

    public FansCommentsAdapter(Context context, List<Fans> list) {
        this.context = context;
        this.fansList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .setCircular(true)
                .build();
    }

    @Override
    public int getCount() {
        return fansList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Fans entry.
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
            convertView = inflater.inflate(R.layout.item_fans_comment, parent, false);
            viewHolder.item_fans_comment_img = (ImageView) convertView.findViewById(R.id.item_fans_comment_img);
            viewHolder.item_fans_comment_name_text = (TextView) convertView.findViewById(R.id.item_fans_comment_name_text);
            viewHolder.item_fans_comment_text = (TextView) convertView.findViewById(R.id.item_fans_comment_text);
            viewHolder.item_fans_comment_time_text = (TextView) convertView.findViewById(R.id.item_fans_comment_time_text);
            viewHolder.item_fans_comment_num_text = (TextView) convertView.findViewById(R.id.item_fans_comment_num_text);
            viewHolder.item_fans_comment_add_fav_bt = (ImageView) convertView.findViewById(R.id.item_fans_comment_add_fav_bt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Fans fan = fansList.get(position);
        // xUtils loads the image asynchronously into the view, using the URL as given.
        x.image().bind(viewHolder.item_fans_comment_img, fan.getImgUrl(), imageOptions);
        viewHolder.item_fans_comment_name_text.setText(fan.getName());
        // Appending "" turns the value into a String, so setText never gets an int that it would
        // read as a resource id.
        viewHolder.item_fans_comment_text.setText(fan.getComments() + "");
        viewHolder.item_fans_comment_time_text.setText(fan.getTime());
        viewHolder.item_fans_comment_num_text.setText(fan.getCommentNum() + "");
        if (fan.isVoteFlg()) {  //已点赞,显示亮色图片
            viewHolder.item_fans_comment_add_fav_bt.setImageResource(R.mipmap.icon_fabulous_sel);
        } else {  //未点赞,显示灰色图片
            viewHolder.item_fans_comment_add_fav_bt.setImageResource(R.mipmap.icon_fabulous);
        }
        // Stores the row position on the button; the listener receives this view and can read the
        // position back with getTag().
        viewHolder.item_fans_comment_add_fav_bt.setTag(position);
        //点击添加喜欢
        viewHolder.item_fans_comment_add_fav_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon flip locally before any reply. The count text is not touched
                // here; it changes only through the listener's addCount or minusCount.
                if (fan.isVoteFlg()) {  //已点赞,取消点赞
                    fan.setVoteFlg(false);
                    // The flag is already false when delVote runs, so a rebind after its reply
                    // shows the grey icon.
                    delVote(fan);
                    ImageView img = (ImageView) v;
                    img.setImageResource(R.mipmap.icon_fabulous);
                    listener.minusCount(v);  //减1
                } else {  //未点赞,添加点赞
                    fan.setVoteFlg(true);
                    addVote(fan);
                    ImageView img = (ImageView) v;
                    img.setImageResource(R.mipmap.icon_fabulous_sel);
                    listener.addCount(v);  //加1
                }
            }
        });
        return convertView;
    }

    /**
     * 接口回调形式暴露出点赞/取消点赞
     */
    public void setOnVoteCountListener(OnVoteCountListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods receive the tapped button view, which carries its row position as tag.
     */
    public interface OnVoteCountListener {

        void addCount(View v);

        void minusCount(View v);

    }

    /**
     * 添加点赞
     */
    private void addVote(Fans fans) {
        String url = ServicePort.ADD_VOTE;
        XUtilHttp http = new XUtilHttp();
        RequestParams params = http.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("commentId", fans.getCommentID());
        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->点赞返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject object = new JSONObject(responce);
                        String code = object.getString("code");
                        if (code.equals("0000")) {
                            LogUtils.showCenterToast(context, "点赞成功");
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

    /**
     * 取消点赞
     */
    private void delVote(Fans fans) {
        String url = ServicePort.DEL_VOTE;
        XUtilHttp http = new XUtilHttp();
        RequestParams params = http.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("commentId", fans.getCommentID());
        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->取消点赞点赞返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject object = new JSONObject(responce);
                        String code = object.getString("code");
                        if (code.equals("0000")) {
                            LogUtils.showCenterToast(context, "取消点赞成功");
                            // Only the unlike path refreshes the list after a "0000" reply, which
                            // rebinds every visible row from the current Fans entries.
                            notifyDataSetChanged();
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

    /**
     * Caches the six row views between binds.
     */
    private static class ViewHolder {
        private ImageView item_fans_comment_img;  //粉丝头像
        private TextView item_fans_comment_name_text;  //粉丝名字
        private TextView item_fans_comment_text;  //粉丝评论
        private TextView item_fans_comment_time_text;  //评论时间
        private TextView item_fans_comment_num_text;  //点赞数量
        private ImageView item_fans_comment_add_fav_bt;  //点赞按钮
    }

}
