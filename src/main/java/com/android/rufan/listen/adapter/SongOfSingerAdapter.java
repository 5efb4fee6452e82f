/*
 * Fills a list with one row per Song from the list given to the constructor. Each row shows the
 * song's singer (a round avatar, a focus icon, the name, a vip label and a gift count) and the
 * song's own support count. Rows are recycled: getView inflates item_song_of_singer only when no
 * old row is offered, and stores its six views in a ViewHolder kept as the row's tag. It then
 * rebinds every view on each call. The adapter holds the caller's list reference, so changes to
 * that list appear after notifyDataSetChanged.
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
 * Supporters of a song: avatar, name, vip level, focus state, gift count and support count.
 */
public class SongOfSingerAdapter extends BaseAdapter {
    /**
     * Kept but not read in the methods shown; the inflater and image options are built from it
     * once, in the constructor.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy; getCount and getView read it on every call.
     */
    private List<Song> songList;
    private LayoutInflater inflater;
    private ImageOptions imageOptions;

    public SongOfSingerAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One shared option set for all rows: avatars are cropped to circles, and the same
        // placeholder head shows while loading and when the load fails.
        imageOptions = new ImageOptions.Builder().setCircular(true)
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .build();
    }

    @Override
    public int getCount() {
        // One row per song; an empty list shows no rows.
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index boxed as an Integer; getView reads the Song straight from songList by
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free to reuse, so a new one is inflated with parent
        // for layout params but not attached (false), as the list attaches it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_song_of_singer, parent, false);
            holder.item_song_of_singer_img = (ImageView) convertView.findViewById(R.id.item_song_of_singer_img);
            holder.item_song_of_singer_focus_img = (ImageView) convertView.findViewById(R.id.item_song_of_singer_focus_img);
            holder.item_song_of_singer_name_text = (TextView) convertView.findViewById(R.id.item_song_of_singer_name_text);
            holder.item_song_of_singer_vip_level_text = (TextView) convertView.findViewById(R.id.item_song_of_singer_vip_level_text);
            holder.item_song_of_singer_gift_num_text = (TextView) convertView.findViewById(R.id.item_song_of_singer_gift_num_text);
            holder.item_song_of_singer_support_num_text = (TextView) convertView.findViewById(R.id.item_song_of_singer_support_num_text);
            // Keeping the holder as the tag lets later reuse skip the six findViewById lookups.
            convertView.setTag(holder);
        } else {
            // A recycled row still shows an older song, so each view below is set on every call,
            // including both branches of the focus icon.
            holder = (ViewHolder) convertView.getTag();
        }
        Song song = songList.get(position);
        // xUtils loads the avatar asynchronously into the reused ImageView.
        x.image().bind(holder.item_song_of_singer_img, song.getSinger().getImgUrl(), imageOptions);
        if (song.getSinger().isFocus()) {
            holder.item_song_of_singer_focus_img.setImageResource(R.mipmap.img_singer_focus_al);
        } else {
            holder.item_song_of_singer_focus_img.setImageResource(R.mipmap.img_singer_focus);
        }
        holder.item_song_of_singer_name_text.setText(song.getSinger().getName());
        // Prefixes the level, e.g. a vip level of 3 shows as "vip3".
        holder.item_song_of_singer_vip_level_text.setText("vip" + song.getSinger().getVipLevel());
        holder.item_song_of_singer_gift_num_text.setText(song.getSinger().getGiftNum());
        // Joining with "" turns the number into text, so setText shows it instead of reading it as
        // a string resource id.
        holder.item_song_of_singer_support_num_text.setText("" + song.getSupportNum());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_song_of_singer_img;
        private ImageView item_song_of_singer_focus_img;
        private TextView item_song_of_singer_name_text;
        private TextView item_song_of_singer_vip_level_text;
        private TextView item_song_of_singer_gift_num_text;
        private TextView item_song_of_singer_support_num_text;
    }
}
