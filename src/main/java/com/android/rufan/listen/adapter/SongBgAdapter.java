/*
 * Backs a list of song backgrounds: each row inflates item_songbg_view and shows a SongBg's image,
 * loaded by Glide through GlideRoundTransform, along with its name and author and two image
 * buttons. Taps on either button go, with the row position, to the one OnUseClickListener set
 * through setOnUseClickListener. That listener has to be set before any row is tapped, because the
 * handlers call it without a null check. Rows are recycled through a ViewHolder kept as the view's
 * tag, so each getView call rebinds all content and both click handlers.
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
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.view.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class SongBgAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SongBg> songBgList;
    /**
     * Receiver of both button taps; it stays null until setOnUseClickListener is called.
     */
    private OnUseClickListener listener;

    public void setOnUseClickListener(OnUseClickListener listener){
        this.listener = listener;
    }

    /**
     * Callback for the use and try buttons; position is the index into the list passed to the
     * constructor.
     */
    public interface OnUseClickListener{
        void useClick(View view,int position);
        void tryClick(View view, int position);
    }

    public SongBgAdapter(Context context, List<SongBg> songBgList) {
        this.context = context;
        this.songBgList = songBgList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songBgList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the SongBg at that index; getView reads the list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row does its child lookups once and caches them in a ViewHolder tag, while a
        // recycled row reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_songbg_view, parent, false);
            viewHolder.item_songbg_img = (ImageView) convertView.findViewById(R.id.item_songbg_img);
            viewHolder.item_songbg_use_bt = (ImageView) convertView.findViewById(R.id.item_songbg_use_bt);
            viewHolder.item_songbg_try_bt = (ImageView) convertView.findViewById(R.id.item_songbg_try_bt);
            viewHolder.item_songbg_name = (TextView) convertView.findViewById(R.id.item_songbg_name);
            viewHolder.item_songbg_author = (TextView) convertView.findViewById(R.id.item_songbg_author);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SongBg songBg = songBgList.get(position);
        Glide.with(context)
                .load(songBg.getImgUrl())
                .transform(new GlideRoundTransform(context,4))
                .into(viewHolder.item_songbg_img);
        viewHolder.item_songbg_name.setText(songBg.getName());
        viewHolder.item_songbg_author.setText(songBg.getAuthor());

        // Handlers are replaced on every bind so that a recycled row reports its new position, not
        // the one it was first built for.
        viewHolder.item_songbg_use_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.useClick(view,position);
            }
        });

        viewHolder.item_songbg_try_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.tryClick(view,position);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_songbg_img;
        private ImageView item_songbg_use_bt;
        private ImageView item_songbg_try_bt;
        private TextView item_songbg_name;
        private TextView item_songbg_author;
    }
}
