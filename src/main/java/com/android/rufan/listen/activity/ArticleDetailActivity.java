/*
 * Shows an Article passed through the intent. The author photo, name and job, the title, the
 * banner and the read count go into native views. The article body is shown by loading the content
 * field as a URL into a WebView. A custom WebViewClient keeps navigation inside the WebView and,
 * after each page finishes, runs a script that stretches every image to the view's width.
 */
package com.android.rufan.listen.activity;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Article;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_article_detail)
public class ArticleDetailActivity extends BaseActivity {

    @ViewInject(R.id.article_detail_author_header_img)
    private ImageView article_detail_author_header_img;
    @ViewInject(R.id.article_detail_author_name_text)
    private TextView article_detail_author_name_text;
    @ViewInject(R.id.article_detail_author_job_text)
    private TextView article_detail_author_job_text;

    @ViewInject(R.id.article_detail_title_text)
    private TextView article_detail_title_text;

    @ViewInject(R.id.article_detail_banner_img)
    private ImageView article_detail_banner_img;
    @ViewInject(R.id.article_detail_num_text)
    private TextView article_detail_num_text;

    @ViewInject(R.id.article_detail_webview)
    private WebView article_detail_webview;
    public static final String CSS_STYLE = "<style>p {color:#958F99;}</style>";

    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_340851));
        // Expects an Article under "article_detail"; a missing extra leaves article null and the
        // next line throws.
        article = (Article) getIntent().getSerializableExtra("article_detail");
        article_detail_author_name_text.setText(article.getName());
        article_detail_author_job_text.setText(article.getAuthorBrief());
        article_detail_title_text.setText(article.getTitle());
        // The banner loads through the xUtils image loader, while the author photo below goes
        // through Glide with a circle transform.
        x.image().bind(article_detail_banner_img, article.getImgUrl());
        article_detail_num_text.setText("阅读：" + article.getNum() + "次");
        Glide.with(this).load(article.getAuthorPhoto()).transform(new GlideCircleTransform(ArticleDetailActivity.this)).into(article_detail_author_header_img);
        WebSettings settings = article_detail_webview.getSettings();
        // SINGLE_COLUMN fits page content into one column the width of the view.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript must stay enabled for the javascript: URL in imgReset to run.
        settings.setJavaScriptEnabled(true);
        article_detail_webview.setWebViewClient(new MyWebViewClient());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        article_detail_webview.setBackgroundColor(Color.parseColor("#1F1530"));
        LogUtils.showLogD("article url === " + article.getContent());
        // content holds a URL, not HTML, so it is loaded rather than rendered as a string.
        article_detail_webview.loadUrl(article.getContent());
    }

    @Event(value = R.id.article_detail_back, type = View.OnClickListener.class)
    private void backClick(View view){
        finish();
    }

    /**
     * Injects a script into the current page that sets each img to full width and automatic
     * height, so images fit the view and keep their aspect ratio.
     */
    private void imgReset() {
        article_detail_webview.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i]; " +
                "      img.style.width = '100%'; " +
                "      img.style.height = 'auto'; " +
                "  }" +
                "})()");
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished load, including links followed inside the view, so each
            // page gets the image resize.
            imgReset();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links in this WebView instead
            // of handing them to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
