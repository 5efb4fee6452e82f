/*
 * Lists history backgrounds, one swipeable row per SongBg with a circular thumbnail and a name,
 * built on SlideBaseAdapter. getView passes each new row's SlideTouchView to bindSlideState once.
 * It passes the current position to bindSlidePosition on every call, recycled rows included.
 * getBindOnClickViewsIds hands the base class the id of the row's delete button.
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

public class HistoryBgAdapter extends SlideBaseAdapter {

    private Context context;
    private List<SongBg> songBgList;
    /**
     * Circular image options that show img_tmp_head while loading and on failure.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)
            .setFailureDrawableId(R.mipmap.img_tmp_head)
            .setCircular(true).build();

    public HistoryBgAdapter(Context context, List<SongBg> songBgList) {
        this.context = context;
        this.songBgList = songBgList;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh holder is built on each call but kept only when a row is inflated; a recycled
        // row swaps it for the holder from its tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {

            // Inflates with a null root, so the row's root layout parameters are not resolved
            // against the list.
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_history_bg, null);
            holder.item_history_bg_img = (ImageView) view
                    .findViewById(R.id.item_history_bg_img);
            holder.item_history_bg_text = (TextView) view
                    .findViewById(R.id.item_history_bg_text);
            holder.item_history_bg_slideTouchView = (SlideTouchView) view
                    .findViewById(R.id.item_history_bg_slideTouchView);

            view.setTag(holder);
            // Reached only for newly inflated rows, so each SlideTouchView is handed over once.
            bindSlideState(holder.item_history_bg_slideTouchView);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Runs on every bind so that a recycled row is given its new position.
        bindSlidePosition(holder.item_history_bg_slideTouchView, position);

        SongBg songBg = songBgList.get(position);

        x.image().bind(holder.item_history_bg_img, songBg.getImgUrl(), imageOptions);
        holder.item_history_bg_text.setText(songBg.getName());

        return view;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        // The only id returned is the delete button inside item_history_bg.
        return new int[]{R.id.item_history_bg_btn_del};
    }

    private static class ViewHolder {
        private ImageView item_history_bg_img;
        private TextView item_history_bg_text;
        private SlideTouchView item_history_bg_slideTouchView;
    }

}
