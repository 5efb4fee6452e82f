/*
 * Backs a list of MusicStyle entries, each row showing the style's title and its image, loaded by
 * the xUtils image loader from getImageUrl. Rows are recycled through a ViewHolder kept in the
 * view's tag. The adapter holds the caller's list by reference, so changes to that list show up
 * once the adapter is told to refresh.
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
import com.android.rufan.listen.bean.MusicStyle;

import java.util.List;

import org.xutils.x;

public class StyleAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MusicStyle> styleList;

    public StyleAdapter(Context context, List<MusicStyle> styleList) {
        this.context = context;
        this.styleList = styleList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return styleList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MusicStyle at that index; getView reads the list
        // directly.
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
            convertView = inflater.inflate(R.layout.item_style, parent, false);
            viewHolder.item_style_img = (ImageView) convertView.findViewById(R.id.item_style_img);
            viewHolder.item_style_text = (TextView) convertView.findViewById(R.id.item_style_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MusicStyle musicStyle = styleList.get(position);
        // Binding on every getView call points a recycled image view at the current row's URL.
        x.image().bind(viewHolder.item_style_img,musicStyle.getImageUrl());
        viewHolder.item_style_text.setText(musicStyle.getTitle());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_style_img;
        private TextView item_style_text;
    }
}
