/*
 * Shows one page of a gift grid. The full gift list is shared across pages, and each adapter
 * instance covers the slice that starts at mIndex times mPargerSize. getCount, getItem, getItemId
 * and getView all add that offset to a page-relative position. setCurrentItem marks one gift by
 * its index in the full list, and getView paints that cell with the shape_bg2 background while
 * clearing the background of every other cell.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Gift;
import com.bumptech.glide.Glide;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Gift> lists;
    /**
     * Zero-based page number of this adapter.
     */
    private int mIndex;
    /**
     * Number of gifts on a full page; together with mIndex it fixes the slice offset.
     */
    private int mPargerSize;
    /**
     * Index in the full list of the highlighted gift; -1 highlights none.
     */
    private int currentItem = -1;

    public GiftGridAdapter(Context context, List<Gift> lists, int mIndex, int mPargerSize) {
        this.context = context;
        this.lists = lists;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A page is full when more gifts lie beyond it, otherwise it holds the remainder: with 10
        // gifts and 8 per page, page 0 gives 8 because 10 > 8, and page 1 gives 10 - 8 = 2 because
        // 10 > 16 fails.
        return lists.size() > (mIndex + 1) * mPargerSize ? mPargerSize : (lists.size() - mIndex * mPargerSize);
    }

    @Override
    public Gift getItem(int position) {
        // Maps the cell position into the full list; with 8 per page, page 1 position 1 returns
        // gift 9.
        return lists.get(mIndex * mPargerSize + position);
    }

    @Override
    public long getItemId(int position) {
        return (mIndex * mPargerSize + position);
    }

    /**
     * Takes an index in the full list and only stores it; cells repaint after notifyDataSetChanged
     * or their next rebind.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_gift_grid, parent, false);
            holder.gift_grid_line = (LinearLayout) convertView.findViewById(R.id.gift_grid_line);
            holder.item_gift_grid_name_text = (TextView) convertView.findViewById(R.id.item_gift_grid_name_text);
            holder.item_gift_grid_img = (ImageView) convertView.findViewById(R.id.item_gift_grid_img);
            holder.item_gift_grid_price_text = (TextView) convertView.findViewById(R.id.item_gift_grid_price_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // From here on, position is an index into the full list, the same scale that currentItem
        // uses.
        position = position + mIndex * mPargerSize;

        Glide.with(context).load(lists.get(position).getImgUrl()).into(holder.item_gift_grid_img);
        holder.item_gift_grid_name_text.setText(lists.get(position).getName());
        holder.item_gift_grid_price_text.setText(lists.get(position).getPrice() + "听说币");

        if(currentItem==position){
            holder.gift_grid_line.setBackgroundResource(R.drawable.shape_bg2);
        }else{
            holder.gift_grid_line.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    static class ViewHolder {
        private LinearLayout gift_grid_line;
        private ImageView item_gift_grid_img;
        private TextView item_gift_grid_name_text;
        private TextView item_gift_grid_price_text;
    }

}
