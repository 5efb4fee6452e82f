/*
 * Lists Song entries, each row with a cover loaded by Glide with rounded corners, the song name,
 * the listen count, the creation time and an icon chosen by production type. Rows reuse a
 * ViewHolder stored in the view's tag; getView only reads the list and sets views, and handles no
 * taps.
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

public class ProductionAdapter extends BaseAdapter{
    private Context context;
    private List<Song> songList;
    private LayoutInflater inflater;

    public ProductionAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
        // The inflater is fetched once here and reused for every row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the Song.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // findViewById runs only for a newly inflated row; a recycled row brings its holder in the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_production, parent, false);
            viewHolder.item_production_img = (ImageView) convertView.findViewById(R.id.item_production_img);
            viewHolder.item_production_song_name_text = (TextView) convertView.findViewById(R.id.item_production_song_name_text);
            viewHolder.item_production_song_num_text = (TextView) convertView.findViewById(R.id.item_production_song_num_text);
            viewHolder.item_production_type_img = (ImageView) convertView.findViewById(R.id.item_production_type_img);
            viewHolder.item_production_song_time_text = (TextView) convertView.findViewById(R.id.item_production_song_time_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Song song = songList.get(position);
        // The cover address is a fixed host prefix with getSongImageUrl appended, so that value
        // supplies only the part after the host. Loading into the view replaces any earlier Glide
        // request on a recycled row.
        Glide.with(context)
                .load("http://media.example" + song.getSongImageUrl())
                .transform(new GlideRoundTransform(context, 8))//图片圆角度数
                .into(viewHolder.item_production_img);

        viewHolder.item_production_song_name_text.setText(song.getSongName());
        viewHolder.item_production_song_num_text.setText(song.getListenNum());
        viewHolder.item_production_song_time_text.setText(song.getCreatTime());

        // Types 1 to 4 map in order to img_pro_type0 through img_pro_type3, so type 3 shows
        // img_pro_type2; any other value leaves the icon as the view already held it.
        if (song.getProType() == 1) {
            viewHolder.item_production_type_img.setImageResource(R.mipmap.img_pro_type0);
        } else if (song.getProType() == 2) {
            viewHolder.item_production_type_img.setImageResource(R.mipmap.img_pro_type1);
        } else if (song.getProType() == 3) {
            viewHolder.item_production_type_img.setImageResource(R.mipmap.img_pro_type2);
        } else if (song.getProType() == 4) {
            viewHolder.item_production_type_img.setImageResource(R.mipmap.img_pro_type3);
        }
        return convertView;
    }

    /**
     * Holds the row's five views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView item_production_img;
        private TextView item_production_song_name_text;
        private TextView item_production_song_num_text;
        private TextView item_production_song_time_text;
        private ImageView item_production_type_img;
    }
}
