/*
 * Shows the given question strings in order, reusing row views and resetting only their text; the
 * list is the caller's own and is read on each call.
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
 * One row per question of the help screen.
 */
public class HotQuestionAdapter extends BaseAdapter {

    private List<String> questions;
    private LayoutInflater inflater;

    public HotQuestionAdapter(Context context, List<String> questions) {
        this.questions = questions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the question string itself.
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its layout, and only its text is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hot_question, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_hot_question_text)).setText(questions.get(position));
        return convertView;
    }
}
