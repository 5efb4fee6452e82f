/*
 * Help screen that fills a list with a fixed set of frequently asked questions and shows it
 * through HotQuestionAdapter. onCreate must call initData before init, because the adapter is
 * built around questionList and would otherwise receive null. Back and submit both just close the
 * screen.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.HotQuestionAdapter;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {
    @ViewInject(R.id.help_hot_listview)
    private ListView help_hot_listview;
    @ViewInject(R.id.help_edit_view)
    private EditText help_edit_view;
    private HotQuestionAdapter hotQuestionAdapter;
    private List<String> questionList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(HelpActivity.this, ContextCompat.getColor(HelpActivity.this, R.color.color_340851));
        initData();
        init();
    }

    private void initData() {
        // Eight hard-coded entries, duplicates included, built once when the screen is created.
        questionList=new ArrayList<>();
        questionList.add("找好友在哪里？");
        questionList.add("如何添加音频歌曲封面？");
        questionList.add("本地如何删除歌曲？");
        questionList.add("设置在哪里找？");
        questionList.add("排行榜怎么计算");
        questionList.add("如何添加音频歌曲封面？");
        questionList.add("本地如何删除歌曲？");
        questionList.add("排行榜怎么计算");
    }

    private void init() {
        hotQuestionAdapter=new HotQuestionAdapter(HelpActivity.this,questionList);
        help_hot_listview.setAdapter(hotQuestionAdapter);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.title_back_icon})
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.help_commit_btn)
    private void commitClick(View view) {
        finish();
    }


}
