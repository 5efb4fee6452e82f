/*
 * Loads articles from the server one page at a time into a list that ArticleAdapter also holds, so
 * the rows follow the list after notifyDataSetChanged. onCreate sets pull-down to reload page 1
 * and pull-up to fetch the next page, then asks for page 1 itself. getArticle posts the page
 * number, turns each JSON entry into an Article, and replaces the list or adds to it. A row tap
 * posts a read-count update through addNum without waiting for its answer, then opens
 * ArticleDetailActivity with that Article.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.ArticleAdapter;
import com.android.rufan.listen.bean.Article;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * All articles, paged: pull down for the first page, pull up for the next. A row counts a read
 * and opens the article.
 */
@ContentView(R.layout.activity_article_list)
public class ArticleListActivity extends BaseActivity {
	/**
	 * Set by view injection inside super.onCreate, so it is null until that call returns.
	 */
	@ViewInject(R.id.article_list_view)
	private PullToRefreshListView article_list_view;

	private ArticleAdapter articleAdapter;
	/**
	 * The adapter holds this same list object, so it is changed in place with clear and addAll;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<Article> articleList;

	/**
	 * Last page number requested; it starts at 1 to match the first load in onCreate.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
		articleList = new ArrayList<Article>();
		articleAdapter = new ArticleAdapter(this, articleList);
		article_list_view.setAdapter(articleAdapter);
		// BOTH turns on pull-down and pull-up, each with its own callback in the listener below.
		article_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		article_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset so that the next pull-up asks for page 2.
				page = 1;
				getArticle(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so after the first load a pull-up goes from 1 to
				// 2 and asks for page 2, then 3, and so on.
				page++;
				getArticle(page);
			}
		});
		article_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's loading header is row 0.
				Article article = articleList.get(position - 1);
				// The count update is only logged when it answers; the detail screen opens at
				// once.
				addNum(article.getId());
				// The Article goes as the "article_detail" extra, which putExtra accepts only for
				// a Serializable or Parcelable type.
				startActivity(new Intent(ArticleListActivity.this, ArticleDetailActivity.class).putExtra("article_detail", article));
			}
		});
		// First load; page is already 1 here.
		getArticle(1);
	}

	/**
	 * xUtils finds this private method during injection and binds it as the click listener of the
	 * back button.
	 */
	@Event(value = R.id.article_list_back_btn, type = View.OnClickListener.class)
	private void backClick(View view) {
		finish();
	}

	/** 获取文章列表 */
	private void getArticle(final int page) {
		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(this, ServicePort.GET_ARTICLE);
		params.addParameter("pageNum", page);
		api.post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.showLogD("----->全部酷文返回数据----->" + result);
				// An empty response is ignored and the list stays as it was.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws JSONException when "code" is missing, and the catch
						// below takes it; only "0000" reaches the list update.
						if (jsonObject.getString("code").equals("0000")) {
							JSONArray lists = jsonObject.getJSONObject("data").getJSONArray("list");
							List<Article> listTemp = new ArrayList<Article>();
							for (int i = 0; i < lists.length(); i++) {
								JSONObject item = lists.getJSONObject(i);
								Article article = new Article();
								article.setId(item.getInt("id"));
								// The server sends relative paths, and prefixing the site host
								// makes them absolute; the author photo and banner get the same
								// prefix.
								article.setContent("http://web.audio-site.example" + item.getString("content"));
								article.setName(item.getString("authorName"));
								article.setSummary(item.getString("summary"));
								article.setAuthorBrief(item.getString("authorBrief"));
								article.setAuthorPhoto("http://web.audio-site.example" + item.getString("authorPhoto"));
								article.setTitle(item.getString("title"));
								article.setImgUrl("http://web.audio-site.example" + item.getString("bannerPath"));
								article.setTime(item.getString("createTimeStr"));
								article.setNum(item.getInt("watched"));
								listTemp.add(article);
							}
							// Page 1 replaces the list and later pages append to it.
							if (page == 1) {
								articleList.clear();
							}
							// An empty page shows a toast, one text for page 1 and another for
							// later pages, and the list is still updated below, so an empty page 1
							// leaves the list empty.
							if (listTemp.size() == 0) {
								LogUtils.showCenterToast(ArticleListActivity.this, page == 1 ? "没有数据" : "没有更多数据");
							}
							articleList.addAll(listTemp);
							articleAdapter.notifyDataSetChanged();
							// Hides the pull indicator that the refresh gesture started.
							article_list_view.onRefreshComplete();
						}
					} catch (JSONException e) {
						// A missing or mistyped field in any entry aborts the whole page, because
						// nothing is added to the list until the loop ends.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.showLogE("-------onError---------" + ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/** 添加酷文浏览次数 */
	private void addNum(int id) {
		XUtilHttp api = new XUtilHttp();
		RequestParams params = api.getParam(this, ServicePort.UPDATE_WATCHED);
		params.addParameter("articleId", id);
		api.post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.showLogD("----->添加浏览次数返回数据----->" + result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
