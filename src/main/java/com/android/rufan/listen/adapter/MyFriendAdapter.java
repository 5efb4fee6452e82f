/*
 * Read-only list adapter that shows each FriendFF as a row with a round avatar, the name and a
 * feel line, falling back to a fixed slogan string when feel is empty. Rows are reused through a
 * ViewHolder kept in the view's tag, and nothing here reacts to taps or changes the list.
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

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyFriendAdapter extends BaseAdapter {
    private Context context;
    private List<FriendFF> friendFFList;
    private LayoutInflater inflater;

    /**
     * Shared by all rows: head placeholder while loading and on failure, drawn as a circle.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)//加载中默认显示图片
            .setFailureDrawableId(R.mipmap.img_tmp_head)//加载失败后默认显示图片
            .setCircular(true)//设置图片显示为圆形
            .build();

    public MyFriendAdapter(Context context, List<FriendFF> friendFFList) {
        this.context = context;
        this.friendFFList = friendFFList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return friendFFList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position as a boxed Integer, not the FriendFF.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a new row is inflated; a reused row takes its holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_friend, parent, false);
            viewHolder.item_my_friend_img = (ImageView) convertView.findViewById(R.id.item_my_friend_img);
            viewHolder.item_my_friend_name_text = (TextView) convertView.findViewById(R.id.item_my_friend_name_text);
            viewHolder.item_my_friend_feel_text = (TextView) convertView.findViewById(R.id.item_my_friend_feel_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FriendFF friendFF = friendFFList.get(position);
        x.image().bind(viewHolder.item_my_friend_img, friendFF.getImgUrl(), imageOptions);
        viewHolder.item_my_friend_name_text.setText(friendFF.getName());

        // TextUtils.isEmpty covers both null and "", so either shows the tingshuo_slogn string.
        // Both branches set the text, so a recycled row never keeps the previous user's feel line.
        if (TextUtils.isEmpty(friendFF.getFeel())) {
            viewHolder.item_my_friend_feel_text.setText(R.string.tingshuo_slogn);
        } else {
            viewHolder.item_my_friend_feel_text.setText(friendFF.getFeel());
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_my_friend_img;
        private TextView item_my_friend_name_text;
        private TextView item_my_friend_feel_text;
    }
}
