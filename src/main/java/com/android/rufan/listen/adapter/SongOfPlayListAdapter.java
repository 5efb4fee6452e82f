/*
 * Renders each Song of the caller's list with a ViewHolder cached in the row's tag, so child
 * lookups happen only when a row is first inflated. Each bind loads the singer's picture through
 * xUtils, using the logo while loading and when loading fails, then sets the song name, singer
 * name and listen count. Every song must have a non-null singer, because both the picture URL and
 * the name come from it.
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
import com.android.rufan.listen.bean.Song;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Songs of one play list: the singer's picture, the song name, the singer's name and the listen
 * count.
 */
public class SongOfPlayListAdapter extends BaseAdapter {
    private Context context;
    private List<Song> songList;
    private LayoutInflater inflater;

    public SongOfPlayListAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
        // Fetches the inflater from the system service, as LayoutInflater.from does.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Song.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a new row: inflate it and cache its four children; a recycled
        // row reuses the holder in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_song_of_play_list, parent, false);
            viewHolder.item_song_of_play_list_img = (ImageView) convertView.findViewById(R.id.item_song_of_play_list_img);
            viewHolder.item_song_of_play_list_song_name_text = (TextView) convertView.findViewById(R.id.item_song_of_play_list_song_name_text);
            viewHolder.item_song_of_play_list_singer_name_text = (TextView) convertView.findViewById(R.id.item_song_of_play_list_singer_name_text);
            viewHolder.item_song_of_play_list_listen_num_text = (TextView) convertView.findViewById(R.id.item_song_of_play_list_listen_num_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Song song = songList.get(position);
        // The logo is both the loading placeholder and the failure image.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.logo)
                .setFailureDrawableId(R.mipmap.logo)
                .build();
        // getSinger() is dereferenced here and again two lines down, so a song without a singer
        // throws NullPointerException while its row is drawn.
        x.image().bind(viewHolder.item_song_of_play_list_img, song.getSinger().getImgUrl(), imageOptions);
        viewHolder.item_song_of_play_list_song_name_text.setText(song.getSongName());
        viewHolder.item_song_of_play_list_singer_name_text.setText(song.getSinger().getName());
        viewHolder.item_song_of_play_list_listen_num_text.setText(song.getListenNum());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_song_of_play_list_img;
        private TextView item_song_of_play_list_song_name_text;
        private TextView item_song_of_play_list_singer_name_text;
        private TextView item_song_of_play_list_listen_num_text;
    }
}
