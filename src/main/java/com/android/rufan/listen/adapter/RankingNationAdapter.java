/*
 * Feeds a list of Song objects to a list widget as ranking rows, one row per list element. getView
 * inflates item_ranking_nation only when no recycled view is given, caches its child views in a
 * ViewHolder kept as the view's tag, and then fills the cover image, badge, singer name, VIP
 * label, song name and listen count from the Song at that position. The list is held by reference,
 * so whatever the caller later adds or removes is what getCount and getView see.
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
import com.android.rufan.listen.view.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class RankingNationAdapter extends BaseAdapter {
    private Context context;

    private List<Song> songList;

    private LayoutInflater inflater;

    public RankingNationAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
        // The inflater is fetched once from the context's system service and reused for every row
        // that needs a new view.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Song, and getItemId returns the same number, so
        // callers must look the element up in their own list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse; inflating with the parent but attach
        // set to false gives the row the parent's layout params without adding it to the parent,
        // which the list widget does itself.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_ranking_nation, parent, false);
            holder.item_ranking_nation_img = (ImageView) convertView.findViewById(R.id.item_ranking_nation_img);
            holder.item_ranking_nation_ranking = (ImageView) convertView.findViewById(R.id.item_ranking_nation_ranking);
            holder.ranking_nation_name_text = (TextView) convertView.findViewById(R.id.ranking_nation_name_text);
            holder.ranking_nation_one_vip_level_text = (TextView) convertView.findViewById(R.id.ranking_nation_one_vip_level_text);
            holder.ranking_nation_song_name_text = (TextView) convertView.findViewById(R.id.ranking_nation_song_name_text);
            holder.ranking_nation_song_num_text = (TextView) convertView.findViewById(R.id.ranking_nation_song_num_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions range from 0 to getCount() - 1, so this lookup stays inside the list as long
        // as the list is not changed without the adapter being told.
        Song song = songList.get(position);
        // The stored image path is appended to a fixed host, tmp_song_bg is shown if the load
        // fails, and GlideRoundTransform with the argument 4 is applied before the image is put in
        // the row.
        Glide.with(context)
                .load("http://web.songapp.example" + song.getSongImageUrl())
                .error(R.mipmap.tmp_song_bg)
                .transform(new GlideRoundTransform(context, 4))
                .into(holder.item_ranking_nation_img);

        // Only positions 0 and 1 show a ranking badge, no02_icon and no03_icon; a reused row
        // loses the badge of the row it showed before.
        holder.item_ranking_nation_ranking.setImageDrawable(null);
        if (position == 0) {
            holder.item_ranking_nation_ranking.setImageResource(R.mipmap.no02_icon);
        }
        if (position == 1) {
            holder.item_ranking_nation_ranking.setImageResource(R.mipmap.no03_icon);
        }

        holder.ranking_nation_name_text.setText(song.getSinger().getName());
        // Both branches set the visibility so a recycled row never keeps the label of the singer
        // it showed before; INVISIBLE keeps the label's space so the row layout does not shift,
        // and a VIP level of 3 shows as "vip3".
        if (song.getSinger().isVip()) {
            holder.ranking_nation_one_vip_level_text.setVisibility(View.VISIBLE);
            holder.ranking_nation_one_vip_level_text.setText("vip" + song.getSinger().getVipLevel());
        } else {
            holder.ranking_nation_one_vip_level_text.setVisibility(View.INVISIBLE);
        }
        holder.ranking_nation_song_name_text.setText(song.getSongName());
        holder.ranking_nation_song_num_text.setText(song.getListenNum());

        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_ranking_nation_ranking;
        private ImageView item_ranking_nation_img;
        private TextView ranking_nation_name_text;
        private TextView ranking_nation_one_vip_level_text;
        private TextView ranking_nation_song_name_text;
        private TextView ranking_nation_song_num_text;
    }
}
