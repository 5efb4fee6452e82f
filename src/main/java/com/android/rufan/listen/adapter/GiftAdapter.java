/*
 * Lists gifts, one row per Gift, showing the gift's name and its count followed by a unit suffix.
 * Rows are inflated once and then recycled through a ViewHolder held in the view tag.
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
import com.android.rufan.listen.bean.Gift;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Gift> giftList;

    public GiftAdapter(Context context, List<Gift> giftList) {
        this.context = context;
        this.giftList = giftList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One row per gift; the list is read live, so changes to it need notifyDataSetChanged.
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Gift.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates item_gift and caches its three child views only when no recycled row is given.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_gift, parent, false);
            holder.item_gift_img = (ImageView) convertView.findViewById(R.id.item_gift_img);
            holder.item_gift_name_text = (TextView) convertView.findViewById(R.id.item_gift_name_text);
            holder.item_gift_num_text = (TextView) convertView.findViewById(R.id.item_gift_num_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Gift gift = giftList.get(position);

        holder.item_gift_name_text.setText(gift.getName());
        // String concatenation turns the count into text, so a count of 3 displays as 3 followed
        // by the suffix.
        holder.item_gift_num_text.setText(gift.getNum() + "个");
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_gift_img;
        private TextView item_gift_name_text;
        private TextView item_gift_num_text;
    }
}
