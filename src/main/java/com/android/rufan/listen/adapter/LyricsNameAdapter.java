/*
 * Lists Lyrics entries by title, each row with a use button. getView inflates item_lyrics_name
 * only when no view is recycled and caches the title and button views in a ViewHolder tag. Each
 * bind sets the title and replaces the button's click listener, which only logs the row position,
 * so taps change no state.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Lyrics;
import com.android.rufan.listen.util.LogUtils;

import java.util.List;

public class LyricsNameAdapter extends BaseAdapter{

    private Context context;
    private List<Lyrics> lyricsName;
    private LayoutInflater inflater;

    public LyricsNameAdapter(Context context, List<Lyrics> lyricsName) {
        this.context = context;
        this.lyricsName = lyricsName;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lyricsName.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false applies the XML layout params without
            // attaching the row yet.
            convertView = inflater.inflate(R.layout.item_lyrics_name, parent,false);
            holder.item_lyrics_name_text = (TextView) convertView.findViewById(R.id.item_lyrics_name_text);
            holder.item_lyrics_use_bt = (TextView) convertView.findViewById(R.id.item_lyrics_use_bt);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        Lyrics lyrics = lyricsName.get(position);
        holder.item_lyrics_name_text.setText(lyrics.getTitle());
        // Replaced on every bind so a recycled row logs its current position, not the one it first
        // showed.
        holder.item_lyrics_use_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.showLogD("---"+position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView item_lyrics_name_text;
        private TextView item_lyrics_use_bt;
    }
}
