/*
 * Lists battle songs as rows showing the challenging singer's circular avatar and name, the battle
 * cover, the music name, a fixed description built around that name, a follow toggle and a battle
 * button. The isFinish flag given to the constructor applies to every row and decides only whether
 * the battle button is visible. The follow toggle works on the Singer returned by getBattleSingle,
 * flips its focus flag in place and calls addIdol or delIdol, which post to the follow endpoints
 * through XUtilHttp and toast on code "0000". Image URLs are bound exactly as the bean returns
 * them, with no host added.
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
import com.android.rufan.listen.bean.BattleSong;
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

public class SongAdapter1 extends BaseAdapter {
    private Context context;

    private List<BattleSong> songList;

    private LayoutInflater inflater;

    private ImageOptions imageOptions;
    /**
     * Set only in the constructor, so switching the button's visibility for all rows means
     * building a new adapter.
     */
    private boolean isFinish;

    public SongAdapter1(Context context, List<BattleSong> songList,boolean isFinish) {
        // Circular avatars with img_tmp_head shown both while loading and on failure; these
        // options are used for the singer avatar only.
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .setCircular(true)
                .build();
        this.isFinish=isFinish;
        this.context = context;
        this.songList = songList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the BattleSong; getItemId returns the same
        // number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row is inflated and its child views are cached in a
        // ViewHolder stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_song1, parent, false);
            holder.item_song_singer_img = (ImageView) convertView.findViewById(R.id.item_song_singer_img);
            holder.item_song_singer_name_text = (TextView) convertView.findViewById(R.id.item_song_singer_name_text);
            holder.item_song_singer_focus_bt = (ImageView) convertView.findViewById(R.id.item_song_singer_focus_bt);
            holder.item_song_singer_dec_text = (TextView) convertView.findViewById(R.id.item_song_singer_dec_text);
            holder.item_song_name_text = (TextView) convertView.findViewById(R.id.item_song_name_text);
            holder.item_song_singer_video_img_bg = (ImageView) convertView.findViewById(R.id.item_song_singer_video_img_bg);
            holder.item_song_singer_battle_bt = (TextView) convertView.findViewById(R.id.item_song_singer_battle_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BattleSong song = songList.get(position);
        holder.item_song_singer_name_text.setText(song.getBattleSingle().getName());
        // The avatar uses the circular options, while the cover on the next line is bound with
        // xUtils' default options and therefore gets no placeholder.
        x.image().bind(holder.item_song_singer_img, song.getBattleSingle().getImgUrl(), imageOptions);
        x.image().bind(holder.item_song_singer_video_img_bg, song.getBattleCover());
        holder.item_song_name_text.setText(song.getMusicName());
        // Both branches reset the icon so a recycled row reflects the battle singer now shown.
        if (!song.getBattleSingle().isFocus()) {
            holder.item_song_singer_focus_bt.setImageResource(R.mipmap.img_singer_focus);
        } else {
            holder.item_song_singer_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
        }
        // The sentence is fixed text with only the music name placed between the 《 》 marks, so
        // every row reads the same apart from that name.
        holder.item_song_singer_dec_text.setText("我在听说唱了一首《" + song.getMusicName() + "》，第一次在听说上唱歌，希望大家多多支持，多多拍砖！么么哒！！！");

        // A new listener is set on each bind and captures this call's final song, so a reused row
        // toggles the singer it currently displays.
        holder.item_song_singer_focus_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean's focus flag is read and then flipped at once, before any server reply,
                // so repeated clicks alternate between follow and unfollow requests.
                if (song.getBattleSingle().isFocus()) {
                    ((ImageView) view).setImageResource(R.mipmap.img_singer_focus);
                    delIdol(song);
                    song.getBattleSingle().setFocus(false);
                } else {
                    ((ImageView) view).setImageResource(R.mipmap.img_singer_focus_al);
                    addIdol(song);
                    song.getBattleSingle().setFocus(true);
                }
            }
        });
        // Both branches set visibility so recycled rows match the adapter-wide flag; INVISIBLE
        // keeps the button's space so the row layout stays the same.
        if(isFinish){
            holder.item_song_singer_battle_bt.setVisibility(View.INVISIBLE);
        }else{
            holder.item_song_singer_battle_bt.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Sends the stored "account" as userId and the battle singer's id as idolUserId to ADD_IDOL;
     * if the two ids are equal, only the self-follow toast is shown and no request is sent.
     */
    private void addIdol(BattleSong song) {
        String url = ServicePort.ADD_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", song.getBattleSingle().getUserId());
        if (DatasUtil.getUserInfo(context, "account").equals(song.getBattleSingle().getUserId())) {
            LogUtils.showCenterToast(context, "不能关注自己");
        } else {
            api.post(params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            String responce = result.toString();
                            LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                            // Empty replies are skipped, and a parse failure or a missing "code"
                            // is caught with no action, so only code "0000" shows the success
                            // toast.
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

                        // Error, cancel and finish are left empty, so a failed request does not
                        // undo the icon or flag change made by the click.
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
     * Same as addIdol but posts to DELETE_IDOL; the self-check shows the same toast text as when
     * following.
     */
    private void delIdol(BattleSong song) {
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(context, url);
        params.addParameter("userId", DatasUtil.getUserInfo(context, "account"));
        params.addParameter("idolUserId", song.getBattleSingle().getUserId());
        if (DatasUtil.getUserInfo(context, "account").equals(song.getBattleSingle().getUserId())) {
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
                                    // Only code "0000" brings up the unfollow toast.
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
        private ImageView item_song_singer_img;
        private TextView item_song_singer_name_text;
        private ImageView item_song_singer_focus_bt;
        private TextView item_song_singer_dec_text;
        private TextView item_song_name_text;
        private ImageView item_song_singer_video_img_bg;
        private TextView item_song_singer_battle_bt;
    }
}
