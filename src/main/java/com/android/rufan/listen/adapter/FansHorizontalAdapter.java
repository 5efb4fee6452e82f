/*
 * Supplies up to four fan rows for a horizontal list, each with an avatar loaded through Glide, a
 * name and a gift count. getView reuses inflated rows through a ViewHolder kept in the view's tag,
 * then binds the Fans entry at that position. The first three positions get their own rank
 * background and badge image. Later positions get a transparent background and a hidden badge. The
 * adapter reads the caller's list directly, so list changes need notifyDataSetChanged before the
 * view reflects them.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Fans;
import com.android.rufan.listen.view.GlideCircleTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class FansHorizontalAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference as passed in; getCount and getView both read it on every call.
     */
    private List<Fans> fansList;


    public FansHorizontalAdapter(Context context, List<Fans> fansList) {
        this.context = context;
        this.fansList = fansList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Caps the row count at four: a list of 7 fans shows 4 rows, a list of 2 shows 2, and an
        // empty list shows none.
        return fansList.size() > 4 ? 4 : fansList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Fans object, so callers of getItem receive an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only when no recycled row is offered; the holder
        // stored in the tag spares repeated findViewById calls.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_fans_horizontal, parent, false);
            holder.item_fans_horizontal_head_bg = (RelativeLayout) convertView.findViewById(R.id.item_fans_horizontal_head_bg);
            holder.item_fans_horizontal_head_top = (ImageView) convertView.findViewById(R.id.item_fans_horizontal_head_top);
            holder.item_fans_horizontal_head_img = (ImageView) convertView.findViewById(R.id.item_fans_horizontal_head_img);
            holder.item_fans_horizontal_name_text = (TextView) convertView.findViewById(R.id.item_fans_horizontal_name_text);
            holder.item_fans_horizontal_gift_text = (TextView) convertView.findViewById(R.id.item_fans_horizontal_gift_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Fans fans = fansList.get(position);

        // Loads the avatar from the fan's image URL, applying GlideCircleTransform before the
        // image reaches the avatar view.
        Glide
                .with(context)
                .load(fans.getImgUrl())
                .transform(new GlideCircleTransform(context))
                .into(holder.item_fans_horizontal_head_img);

        // Positions 0, 1 and 2 map to the first, second and third rank background and badge; every
        // other position falls through to the last branch.
        if (position == 0) {
            holder.item_fans_horizontal_head_bg.setBackgroundResource(R.drawable.shape_singer_header_bg);
            holder.item_fans_horizontal_head_top.setImageResource(R.mipmap.singer_no01_icon);
        } else if (position == 1) {
            holder.item_fans_horizontal_head_bg.setBackgroundResource(R.drawable.shape_singer_header_bg2);
            holder.item_fans_horizontal_head_top.setImageResource(R.mipmap.singer_no02_icon);
        } else if (position == 2) {
            holder.item_fans_horizontal_head_bg.setBackgroundResource(R.drawable.shape_singer_header_bg3);
            holder.item_fans_horizontal_head_top.setImageResource(R.mipmap.singer_no03_icon);
        } else {
            holder.item_fans_horizontal_head_bg.setBackgroundColor(Color.TRANSPARENT);
            holder.item_fans_horizontal_head_top.setVisibility(View.INVISIBLE);
        }

        holder.item_fans_horizontal_name_text.setText(fans.getName());
        // Appending an empty string turns the gift count into a String, so setText shows it as
        // text.
        holder.item_fans_horizontal_gift_text.setText(fans.getGiftNum() + "");
        return convertView;
    }

    /**
     * Caches the five child views of one inflated row so that rebinding skips the lookups.
     */
    private static class ViewHolder {
        private RelativeLayout item_fans_horizontal_head_bg;
        private ImageView item_fans_horizontal_head_top;
        private ImageView item_fans_horizontal_head_img;
        private TextView item_fans_horizontal_name_text;
        private TextView item_fans_horizontal_gift_text;
    }
}
