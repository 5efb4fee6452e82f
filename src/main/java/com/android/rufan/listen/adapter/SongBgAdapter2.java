/*
 * Builds a row for each SongBg of the caller's list and ties each row's SlideTouchView to
 * SlideBaseAdapter through its hooks. Each new row view goes to bindSlideState once, and on every
 * bind the row's current position goes to bindSlidePosition. getBindOnClickViewsIds hands over the
 * delete button's id. Covers load through Glide with GlideRoundTransform.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.slide.SlideBaseAdapter;
import com.android.rufan.listen.slide.SlideTouchView;
import com.android.rufan.listen.view.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Swipe-to-delete list of chosen accompaniments: cover, name and author, and a delete button
 * behind each row.
 */
public class SongBgAdapter2 extends SlideBaseAdapter {

    private Context context;
    private List<SongBg> songBgList;

    public SongBgAdapter2(Context context, List<SongBg> songBgList) {
        this.context = context;
        this.songBgList = songBgList;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        // The delete button is the only id given to SlideBaseAdapter through this hook.
        return new int[]{R.id.btn_del};
    }

    @Override
    public int getCount() {
        return songBgList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the SongBg.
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songbg2, parent, false);
            holder.item_songbg2_img = (ImageView) convertView.findViewById(R.id.item_songbg2_img);
            holder.item_songbg2_name = (TextView) convertView.findViewById(R.id.item_songbg2_name);
            holder.item_songbg2_author = (TextView) convertView.findViewById(R.id.item_songbg2_author);
            holder.item_songbg2_slideTouchView = (SlideTouchView) convertView.findViewById(R.id.item_songbg2_slideTouchView);
            convertView.setTag(holder);
            // Inside the new-view branch, so each SlideTouchView is passed to bindSlideState once,
            // when its row is created.
            bindSlideState(holder.item_songbg2_slideTouchView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Outside that branch, so a recycled row gets its new position on every bind.
        bindSlidePosition(holder.item_songbg2_slideTouchView, position);

        SongBg songBg = songBgList.get(position);
        // Glide loads the cover from its URL and rounds it with GlideRoundTransform before it
        // reaches the recycled ImageView.
        Glide.with(context)
                .load(songBg.getImgUrl())
                .transform(new GlideRoundTransform(context, 4))
                .into(holder.item_songbg2_img);
        holder.item_songbg2_name.setText(songBg.getName());
        holder.item_songbg2_author.setText(songBg.getAuthor());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_songbg2_img;
        private TextView item_songbg2_name;
        private TextView item_songbg2_author;
        private SlideTouchView item_songbg2_slideTouchView;
    }
}
