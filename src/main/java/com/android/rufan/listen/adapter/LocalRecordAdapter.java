/*
 * Feeds locally recorded Song objects into slideable rows with a rounded cover, name, proType
 * label and creation time, plus an upload button and a delete button on the slide view. getView
 * inflates item_local_record only when no view is recycled, caches the child views in a ViewHolder
 * tag and registers the slide view once with bindSlideState. On every bind it then updates the
 * slide position and refills all fields from songList. The upload button opens UploadMusicActivity
 * for that row's song, marked as coming from local storage.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.UploadMusicActivity;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.slide.SlideBaseAdapter;
import com.android.rufan.listen.slide.SlideTouchView;
import com.android.rufan.listen.view.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class LocalRecordAdapter extends SlideBaseAdapter {

    private Context context;
    private List<Song> songList;

    public LocalRecordAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        // btn_del is the only id reported as a clickable child of a row.
        return new int[]{R.id.btn_del};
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
                    R.layout.item_local_record, null);

            holder.item_local_record_img = (ImageView) convertView.findViewById(R.id.item_local_record_img);
            holder.item_local_record_name = (TextView) convertView.findViewById(R.id.item_local_record_name);
            holder.item_local_record_type = (TextView) convertView.findViewById(R.id.item_local_record_type);
            holder.item_local_record_creat_time = (TextView) convertView.findViewById(R.id.item_local_record_creat_time);
            holder.item_songbg2_upload_bt = (TextView) convertView.findViewById(R.id.item_songbg2_upload_bt);

            holder.item_local_record_slideTouchView = (SlideTouchView) convertView.findViewById(R.id.item_local_record_slideTouchView);
            convertView.setTag(holder);
            // Runs only for freshly inflated views, so each slide view is registered once.
            bindSlideState(holder.item_local_record_slideTouchView);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        bindSlidePosition(holder.item_local_record_slideTouchView, position);

        // Final so the upload listener below can capture the song shown in this row.
        final Song song = songList.get(position);

        // Glide binds to the holder's ImageView, so when a row is recycled this request replaces
        // the one made for its earlier song.
        Glide.with(context)
                .load(song.getSongImageUrl())
                .transform(new GlideRoundTransform(context,4))
                .into(holder.item_local_record_img);
        holder.item_local_record_name.setText(song.getSongName());
        // Here codes run from 1 to 4 for the four labels; any other value leaves whatever text the
        // view last had.
        if(song.getProType() == 1){
            holder.item_local_record_type.setText("独唱");
        }else if(song.getProType() == 2){
            holder.item_local_record_type.setText("FreeStyle");
        }else if(song.getProType() == 3){
            holder.item_local_record_type.setText("自由Battle");
        }else if(song.getProType() == 4){
            holder.item_local_record_type.setText("FreeStyle Battle");
        }
        holder.item_local_record_creat_time.setText(song.getCreatTime());
        // A new listener is set on each bind, so after recycling a tap opens the song now in this
        // row and not an earlier one.
        holder.item_songbg2_upload_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing a Song as an extra requires Song to be Serializable or Parcelable;
                // is_from_local is set true for every tap from this list.
                context.startActivity(new Intent(context, UploadMusicActivity.class)
                        .putExtra("is_from_local",true)
                        .putExtra("local_song",song));
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_local_record_img;
        private TextView item_local_record_name;
        private TextView item_local_record_type;
        private TextView item_local_record_creat_time;
        private TextView item_songbg2_upload_bt;
        private SlideTouchView item_local_record_slideTouchView;
    }
}
