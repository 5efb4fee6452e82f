/*
 * Shows a list of category strings as single-select toggles: at most one row, at currentItem, is
 * drawn selected and in fake bold, and -1 means none. A tap on a row's text selects it, or clears
 * the selection if it was already selected, and notifyDataSetChanged then redraws every row from
 * currentItem. setCurrentItem lets a caller preset the selection but does not redraw by itself.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.rufan.listen.R;

import java.util.List;

public class ProTypeAdapter extends BaseAdapter {
    /**
     * -1 means no row is selected; it never matches a real position.
     */
    private int currentItem = -1;
    private Context context;
    private List<String> proTypeList;
    private LayoutInflater inflater;

    public ProTypeAdapter(Context context, List<String> proTypeList) {
        this.context = context;
        this.proTypeList = proTypeList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Needs a following notifyDataSetChanged, or a list already on screen keeps its old highlight.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public int getCount() {
        return proTypeList.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_pro_type, parent, false);
            viewHolder.pro_type_text = (TextView) convertView.findViewById(R.id.pro_type_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String proType = proTypeList.get(position);

        // The position is stored on the TextView so the listener reads the row's current position
        // from the view, which stays right after the row is recycled for another position.
        viewHolder.pro_type_text.setTag(position);
        viewHolder.pro_type_text.setText(proType);

        // Both branches set the selected state and bold, so a recycled row never keeps the
        // previous row's highlight.
        TextPaint paint = viewHolder.pro_type_text.getPaint();
        if (this.currentItem == position) {
            viewHolder.pro_type_text.setSelected(true);
            paint.setFakeBoldText(true);//加粗处理
        } else {
            viewHolder.pro_type_text.setSelected(false);
            paint.setFakeBoldText(false);
        }

        viewHolder.pro_type_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with currentItem 2, tapping row 2 sets it to -1 and nothing is
                // highlighted; tapping row 5 instead sets it to 5 and the redraw moves the
                // highlight there.
                int index = (int) v.getTag();
                if (index == currentItem) {
                    currentItem = -1;
                } else {
                    currentItem = index;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView pro_type_text;
    }
}
