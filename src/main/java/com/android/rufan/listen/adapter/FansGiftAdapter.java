/*
 * Shows a ranked list of fans by their gift total, one row per Fans entry in list order. getView
 * reuses a row's ViewHolder when a recycled view is offered. It then loads the avatar with Glide,
 * cropped to a circle, and writes the rank, name and gift number. Rank comes from the list
 * position, so the order of the list sets the ranking.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Fans;
import com.android.rufan.listen.view.GlideCircleTransform;
import com.bumptech.glide.Glide;

import java.util.List;

/*
 * 粉丝礼物Adapter
 */
public class FansGiftAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Fans> fansList;

    public FansGiftAdapter(Context context, List<Fans> list) {
        this.context = context;
        this.fansList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            convertView = inflater.inflate(R.layout.item_fans_gift, parent, false);
            viewHolder.item_fans_gift_ranking_text = (TextView) convertView.findViewById(R.id.item_fans_gift_ranking_text);
            viewHolder.item_fans_gift_singer_img = (ImageView) convertView.findViewById(R.id.item_fans_gift_singer_img);
            viewHolder.item_fans_gift_singer_name_text = (TextView) convertView.findViewById(R.id.item_fans_gift_singer_name_text);
            viewHolder.item_fans_gift_totalprice_text = (TextView) convertView.findViewById(R.id.item_fans_gift_totalprice_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Fans fans = fansList.get(position);
        // The avatar URL is loaded as given, with no placeholder or error image set.
        Glide.with(context)
                .load(fans.getImgUrl())
                .transform(new GlideCircleTransform(context))
                .into(viewHolder.item_fans_gift_singer_img);
        // Rank is one-based: position 0 shows "NO.1", and position 9 shows "NO.10".
        viewHolder.item_fans_gift_ranking_text.setText("NO." + (position + 1));
        viewHolder.item_fans_gift_singer_name_text.setText(fans.getName());
        // Appending "" makes a String, so setText does not read the number as a resource id.
        viewHolder.item_fans_gift_totalprice_text.setText(fans.getGiftNum() + "");
        return convertView;
    }

    /**
     * Holds the four row views so that rebinding a recycled row skips findViewById.
     */
    private static class ViewHolder {
        private TextView item_fans_gift_ranking_text;  //排行
        private ImageView item_fans_gift_singer_img;  //粉丝头像
        private TextView item_fans_gift_singer_name_text;  //粉丝名字
        private TextView item_fans_gift_totalprice_text;  //礼物
    }

}
