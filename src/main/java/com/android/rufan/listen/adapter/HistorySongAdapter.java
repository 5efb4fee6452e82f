/*
 * Lists songs from history, one swipeable row per Song with a circular cover, title,
 * production-type label and singer name, built on SlideBaseAdapter. Each new row's SlideTouchView
 * goes to bindSlideState once. bindSlidePosition receives the current position on every bind,
 * recycled rows included. getBindOnClickViewsIds gives the base class the id of the row's delete
 * button.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.slide.SlideBaseAdapter;
import com.android.rufan.listen.slide.SlideTouchView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HistorySongAdapter extends SlideBaseAdapter {

    private Context context;
    private List<Song> songList;
    /**
     * Circular options with img_tmp_head as the loading and failure image.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)
            .setFailureDrawableId(R.mipmap.img_tmp_head)
            .setCircular(true).build();

    public HistorySongAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Replaced by the tagged holder when a row is recycled; kept only for a newly inflated
        // row.
        ViewHolder holder = new ViewHolder();
        if (view == null) {

            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_history_song, null);
            holder.item_history_song_img = (ImageView) view
                    .findViewById(R.id.item_history_song_img);
            holder.item_history_song_name_text = (TextView) view
                    .findViewById(R.id.item_history_song_name_text);
            holder.item_history_song_type_text = (TextView) view
                    .findViewById(R.id.item_history_song_type_text);
            holder.item_history_song_auther_text = (TextView) view
                    .findViewById(R.id.item_history_song_auther_text);
            holder.item_history_song_slideTouchView = (SlideTouchView) view
                    .findViewById(R.id.item_history_song_slideTouchView);

            view.setTag(holder);
            // Only new rows reach this call, once each.
            bindSlideState(holder.item_history_song_slideTouchView);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Repeated on every bind so that a reused row carries its current position.
        bindSlidePosition(holder.item_history_song_slideTouchView, position);

        Song song = songList.get(position);

        x.image().bind(holder.item_history_song_img, song.getSongImageUrl(), imageOptions);

        holder.item_history_song_name_text.setText(song.getSongName());

        // Maps production types 0 to 3 to labels: 0 is solo, 1 FreeStyle, 2 free Battle and 3
        // FreeStyle Battle; no other value sets the label.
        if(song.getProType()==0){
            holder.item_history_song_type_text.setText("独唱");
        }else if(song.getProType()==1){
            holder.item_history_song_type_text.setText("FreeStyle");
        }else if(song.getProType()==2){
            holder.item_history_song_type_text.setText("自由Battle");
        }else if(song.getProType()==3){
            holder.item_history_song_type_text.setText("FreeStyle Battle");
        }

        // The author name comes from getSinger, so every Song must carry a singer.
        holder.item_history_song_auther_text.setText(song.getSinger().getName());

        return view;
    }

    /**
     * Caches the five child views of one row, including the slide container.
     */
    private static class ViewHolder {
        private ImageView item_history_song_img;
        private TextView item_history_song_name_text;
        private TextView item_history_song_type_text;
        private TextView item_history_song_auther_text;
        private SlideTouchView item_history_song_slideTouchView;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        // The only id returned is the delete button inside item_history_song.
        return new int[]{R.id.item_history_song_btn_del};
    }
}
