/*
 * Shows each saved keyword as one inflated chip, reusing views and resetting only the text; the
 * list is read on every call.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.rufan.listen.R;

import java.util.List;

/**
 * The search history: one chip a saved keyword. The list is the caller's own and is not copied.
 */
public class SearchKeyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> keyList;

    public SearchKeyAdapter(Context context, List<String> keyList) {
        this.keyList = keyList;
        // Fetches the inflater from the system service, as LayoutInflater.from does.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Read each time, so keywords added to the caller's list show after notifyDataSetChanged.
        return keyList.size();
    }

    @Override
    public Object getItem(int position) {
        return keyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_key, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_search_key_text)).setText(keyList.get(position));
        return convertView;
    }
}
