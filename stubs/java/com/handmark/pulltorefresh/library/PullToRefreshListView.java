/*
 * Stand-in for the Android-PullToRefresh library: a pull-to-refresh list. Like the library, the
 * list carries its loading header as its first row, so item positions start at 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        TextView header = new TextView(context);
        header.setText("下拉刷新");
        header.setPadding(0, 0, 0, 0);
        list.addHeaderView(header, null, false);
        return list;
    }
}
