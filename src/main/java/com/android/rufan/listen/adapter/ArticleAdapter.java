/*
 * Renders each Article of the list it shares with its caller. item_article is inflated once per
 * row view, and its four child views are cached in a ViewHolder kept as the view's tag. The banner
 * loads through xUtils with one placeholder for both loading and failure. Author, date and read
 * count are joined into one line of text.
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
import com.android.rufan.listen.bean.Article;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Article rows: banner, title, summary, author, date and read count.
 */
public class ArticleAdapter extends BaseAdapter {
    /**
     * The caller's own list, not a copy, so changes show after notifyDataSetChanged.
     */
    private List<Article> articleList;
    private LayoutInflater inflater;

    /**
     * Built once and shared by every row.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.tmp_song_bg)
            .setFailureDrawableId(R.mipmap.tmp_song_bg)
            .build();

    public ArticleAdapter(Context context, List<Article> articleList) {
        this.articleList = articleList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return articleList.size();
    }

    @Override
    public Object getItem(int position) {
        return articleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it and look up its children once; a recycled
        // row reuses the holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_article, parent, false);
            holder.item_article_img = (ImageView) convertView.findViewById(R.id.item_article_img);
            holder.item_article_title_text = (TextView) convertView.findViewById(R.id.item_article_title_text);
            holder.item_article_summary_text = (TextView) convertView.findViewById(R.id.item_article_summary_text);
            holder.item_article_info_text = (TextView) convertView.findViewById(R.id.item_article_info_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Article article = articleList.get(position);
        x.image().bind(holder.item_article_img, article.getImgUrl(), imageOptions);
        holder.item_article_title_text.setText(article.getTitle());
        holder.item_article_summary_text.setText(article.getSummary());
        // Author, two spaces, time, two spaces, then the read label and count, e.g. a count of 12
        // ends the line with 阅读：12次.
        holder.item_article_info_text.setText(article.getName() + "  " + article.getTime() + "  阅读：" + article.getNum() + "次");
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_article_img;
        private TextView item_article_title_text;
        private TextView item_article_summary_text;
        private TextView item_article_info_text;
    }
}
