/*
 * Shows one lyric line per row, all in a single text color given as a string. getView inflates
 * item_lyrics when no view is recycled and caches its TextView in a ViewHolder tag. It then sets
 * the line's text from the list and its color from the color field.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.rufan.listen.R;

import java.util.List;

public class LyricsAdapter extends BaseAdapter{

    private Context context;
    private List<String> lyricses;
    private LayoutInflater inflater;
    private String color;

    public LyricsAdapter(Context context, List<String> lyricses, String color) {
        this.context = context;
        this.lyricses = lyricses;
        this.color = color;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lyricses.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflating against parent with attachToRoot false keeps the row's XML layout params
            // without adding the row to the list yet.
            convertView = inflater.inflate(R.layout.item_lyrics, parent,false);
            holder.item_lyrics_text = (TextView) convertView.findViewById(R.id.item_lyrics_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String lyrics = lyricses.get(position);
        holder.item_lyrics_text.setText(lyrics);
        // Parsed again on every bind; a string Color.parseColor rejects, such as "red1", throws
        // IllegalArgumentException, while "#FF0000" works.
        holder.item_lyrics_text.setTextColor(Color.parseColor(color));

        return convertView;
    }

    private static class ViewHolder {
        private TextView item_lyrics_text;
    }
}
