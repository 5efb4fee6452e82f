/*
 * Backs a list of MusicStyle titles in which at most one row is marked as current: that row shows
 * its underline view and has its text selected, while the other rows hide the line. Tapping a
 * title toggles it, either marking it or clearing the mark if it was already current.
 * notifyDataSetChanged then redraws every row, so the old mark disappears.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.MusicStyle;

import java.util.List;

public class SongCategoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MusicStyle> songCategoryList;
    /**
     * Index of the marked row; -1 means no row is marked.
     */
    private int currentItem = -1;

    /**
     * Only stores the index; rows show it on their next getView, so the caller has to refresh the
     * list itself.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public SongCategoryAdapter(Context context, List<MusicStyle> songCategoryList) {
        this.context = context;
        this.songCategoryList = songCategoryList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songCategoryList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_song_category,parent,false);
            viewHolder.text_song_category_text = (TextView) convertView.findViewById(R.id.text_song_category_text);
            viewHolder.text_song_category_line = convertView.findViewById(R.id.text_song_category_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MusicStyle musicStyle = songCategoryList.get(position);
        // The row's current position is stored on the text view, because when rows are recycled
        // the view and its click handler outlive any one position.
        viewHolder.text_song_category_text.setTag(position);
        viewHolder.text_song_category_text.setText(musicStyle.getTitle());
        if (currentItem == position) {
            viewHolder.text_song_category_line.setVisibility(View.VISIBLE);
            viewHolder.text_song_category_text.setSelected(true);
        } else {
            viewHolder.text_song_category_line.setVisibility(View.GONE);
            viewHolder.text_song_category_text.setSelected(false);
        }

        viewHolder.text_song_category_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewPosition = (int) view.getTag();
                // Toggle: with currentItem 2, tapping row 2 sets it to -1 and hides every
                // underline, while tapping row 3 moves the mark to 3.
                if (viewPosition == currentItem) {
                    currentItem = -1;
                } else {
                    currentItem = viewPosition;
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private TextView text_song_category_text;
        private View text_song_category_line;
    }
}
