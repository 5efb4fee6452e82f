/*
 * Feeds a list of Song objects into slideable rows showing a circular cover, the song name, a
 * label for its proType and the singer's name, with a delete button on the slide view. getView
 * inflates item_interest_song only when no view is recycled, caches the child views in a
 * ViewHolder tag and registers the slide view once through bindSlideState. Each bind updates the
 * slide view's position and rewrites every field from songList, which is read by reference at that
 * moment.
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

public class InterestSongAdapter extends SlideBaseAdapter {
    private Context context;
    private List<Song> songList;
    /**
     * Built once and reused for every cover: head placeholder while loading and on failure,
     * circular crop.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.img_tmp_head)
            .setFailureDrawableId(R.mipmap.img_tmp_head)
            .setCircular(true)
            .build();
    public InterestSongAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        return new int[]{R.id.item_interest_song_btn_del};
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_interest_song, null);

            holder.item_interest_song_img = (ImageView) convertView.findViewById(R.id.item_interest_song_img);
            holder.item_interest_song_name_text = (TextView) convertView.findViewById(R.id.item_interest_song_name_text);
            holder.item_interest_song_type_text = (TextView) convertView.findViewById(R.id.item_interest_song_type_text);
            holder.item_interest_song_auther_text = (TextView) convertView.findViewById(R.id.item_interest_song_auther_text);
            holder.item_interest_song_slideTouchView = (SlideTouchView) convertView.findViewById(R.id.item_interest_song_slideTouchView);
            convertView.setTag(holder);
            // Only new views are registered here, so a recycled view is not registered a second
            // time.
            bindSlideState(holder.item_interest_song_slideTouchView);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Called on every bind because a recycled view may now stand for a different position.
        bindSlidePosition(holder.item_interest_song_slideTouchView, position);

        Song song = songList.get(position);
        x.image().bind(holder.item_interest_song_img, song.getSongImageUrl(),imageOptions);
        holder.item_interest_song_name_text.setText(song.getSongName());
        //0独唱 1：FreeStyle 2：自由Battle 3：FreeStyle Battle
        if(song.getProType()==0){
            // Codes 0 to 3 map to the four labels; any other value matches no branch and leaves
            // the text the recycled view last showed, or the layout's own text on a fresh view.
            holder.item_interest_song_type_text.setText("独唱");
        }else if(song.getProType()==1){
            holder.item_interest_song_type_text.setText("FreeStyle");
        }else if(song.getProType()==2){
            holder.item_interest_song_type_text.setText("自由Battle");
        }else if(song.getProType()==3){
            holder.item_interest_song_type_text.setText("FreeStyle Battle");
        }
        // getSinger() must be non-null for every song, or this throws NullPointerException while
        // the list lays out.
        holder.item_interest_song_auther_text.setText(song.getSinger().getName());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_interest_song_img;
        private TextView item_interest_song_name_text;
        private TextView item_interest_song_type_text;
        private TextView item_interest_song_auther_text;
        private SlideTouchView item_interest_song_slideTouchView;
    }
}
