/*
 * Feeds a list of SongBg entries into slideable rows, each showing a circular image loaded from
 * the entry's URL and its name, with a delete button on the slide view. getView inflates
 * item_interest_bg only when no view is recycled, caches its three child views in a ViewHolder tag
 * and registers the slide view with bindSlideState. Every bind then passes the current position to
 * bindSlidePosition before filling the image and text. The list is kept by reference, so the
 * caller's changes show after notifyDataSetChanged.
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

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InterestBgAdapter extends SlideBaseAdapter {
    private Context context;
    private List<SongBg> songBgList;
    /**
     * Shared by every row: the same head placeholder shows while loading and on failure, and
     * images are cropped to a circle.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)
            .setFailureDrawableId(R.mipmap.img_tmp_head)
            .setCircular(true)
            .build();
    public InterestBgAdapter(Context context, List<SongBg> songBgList) {
        this.context = context;
        this.songBgList = songBgList;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        // The delete button's id is the only one reported as a clickable child of a row.
        return new int[]{R.id.item_interest_bg_btn_del};
    }

    @Override
    public int getCount() {
        return songBgList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_interest_bg, null);

            holder.item_interest_bg_img = (ImageView) convertView.findViewById(R.id.item_interest_bg_img);
            holder.item_interest_bg_text = (TextView) convertView.findViewById(R.id.item_interest_bg_text);
            holder.item_interest_bg_slideTouchView = (SlideTouchView) convertView.findViewById(R.id.item_interest_bg_slideTouchView);
            convertView.setTag(holder);
            // Runs only for a newly inflated view, so each slide view is registered once however
            // often it is recycled.
            bindSlideState(holder.item_interest_bg_slideTouchView);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        bindSlidePosition(holder.item_interest_bg_slideTouchView, position);

        SongBg songBg = songBgList.get(position);
        x.image().bind(holder.item_interest_bg_img, songBg.getImgUrl(),imageOptions);
        holder.item_interest_bg_text.setText(songBg.getName());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_interest_bg_img;
        private TextView item_interest_bg_text;
        private SlideTouchView item_interest_bg_slideTouchView;
    }
}
