/*
 * Shows a paged list of similar answers for one question and answer, with the question title, a
 * header stating the answer count and a summary text taken from the creation bundle. loadPage
 * requests one page number. Results come back through showSimilarAnswers, which appends items and
 * clears the loading flag, or clearAnswers, which empties the list and shows the retry view.
 * onScroll asks for the next page when the list end comes into view, and the loadingMore and
 * noMoreData flags keep it to one request at a time and stop paging after an empty page.
 */
package com.cyrano.zaozao.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.SimilarAnswerAdapter;
import com.cyrano.zaozao.adapter.model.AnswerListItem;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.response.ListResponseHandler;
import com.cyrano.zaozao.widget.ReloadView;
import com.cyrano.zaozao.widget.TitleView;
import com.prilazo.fastpager.BaseWebPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相似推荐页
 */
public class SimilarAnswerPage extends BaseWebPage implements AbsListView.OnScrollListener,
        ReloadView.ReloadListener, TitleView.TitleClickListener {

    private ListView listView;
    private SimilarAnswerAdapter answerAdapter;

    private View loadingView;
    private View noMoreView;
    private TextView headerView;
    private TextView contentView;
    private TitleView titleView;
    private ReloadView reloadView;

    /**
     * Set when onScroll starts a next-page request and cleared in showSimilarAnswers, so continued
     * scrolling does not fire duplicate requests.
     */
    private boolean loadingMore;
    /**
     * Set by an empty result and cleared again by every loadPage call.
     */
    private boolean noMoreData;

    private String questionId;
    private String answerId;
    /**
     * One-based number of the most recently requested page.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.similar_answer_page);

        titleView = findViewById(R.id.title_view);
        reloadView = findViewById(R.id.reload_view);
        headerView = findViewById(R.id.header);
        contentView = findViewById(R.id.content);
        listView = findViewById(R.id.list_view);

        answerAdapter = new SimilarAnswerAdapter();
        listView.setAdapter(answerAdapter);

        View footer = LayoutInflater.from(getContext()).inflate(R.layout.refersh_footer, null);
        loadingView = footer.findViewById(R.id.loading);
        noMoreView = footer.findViewById(R.id.nomore);
        // The footer holds the loading and no-more indicators, and as a list footer it counts in
        // onScroll's totalItemCount.
        listView.addFooterView(footer);

        titleView.setOnTitleClickListener(this);
        reloadView.setLoadingView(R.drawable.skeleton_homepage);
        reloadView.setOnReloadListener(this);
        listView.setOnScrollListener(this);

        questionId = savedInstanceState.getString("question id");
        answerId = savedInstanceState.getString("answer id");
        titleView.setTitle(savedInstanceState.getString("question"));
        titleView.showTitle();
        // getInt falls back to 0 when "num" is absent.
        headerView.setText("以下" + savedInstanceState.getInt("num") + "个答案的核心观点");
        contentView.setText(savedInstanceState.getString("answer"));
        loadPage(pageIndex);
    }

    /**
     * Requests the given page with type fixed at 1 and shows the footer spinner while the request
     * runs.
     */
    private void loadPage(int page) {
        noMoreData = false;

        StringBuilder sb = new StringBuilder("https://api.example/answer/getExtIndexChildAnswerList");
        sb.append("?question_id=").append(questionId);
        sb.append("&answer_id=").append(answerId);
        sb.append("&type=").append(1);
        sb.append("&page=").append(page);
        HttpRequest request = new HttpRequest(sb.toString());
        RequestExecutor.execute(request, new ListResponseHandler(this));
        loadingView.setVisibility(View.VISIBLE);
        noMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("answer_id", answerId);
        AnalyticsProvider.getInstance().getAnalytics().onPageStart(this, "Page_Zzao_AnswerSimilarOpen", extras);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsProvider.getInstance().getAnalytics().onPageEnd(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        Logger2.debug("onScroll was called visibleItemCount:" + visibleItemCount + ", totalItemCount:" + totalItemCount);
        if (!loadingMore && !noMoreData) {
            // Fires when the last row, the footer, is visible and the list does not fit on screen:
            // first 4 plus visible 6 equalling a total of 10 loads the next page, while a list of
            // 6 showing all 6 does not.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && visibleItemCount < totalItemCount) {
                loadingMore = true;
                // pageIndex is advanced before the request, so page 2 follows page 1.
                loadPage(++pageIndex);
            }
        }
    }

    public void showSimilarAnswers(List<AnswerModel> answerModels) {
        loadingView.setVisibility(View.GONE);
        loadingMore = false;
        // A null or empty page ends paging and shows the no-more footer; otherwise the items are
        // appended after the existing ones.
        if (answerModels == null || answerModels.isEmpty()) {
            noMoreData = true;
            noMoreView.setVisibility(View.VISIBLE);
        } else {
            for (AnswerModel answerModel : answerModels) {
                AnswerListItem item = new AnswerListItem(answerModel);
                answerAdapter.addItem(item);
            }
            noMoreView.setVisibility(View.GONE);
        }
        // Hiding the overlay here reveals the list after the first load and after a retry.
        reloadView.hideAll();
    }

    public void clearAnswers() {
        reloadView.showReload();
        answerAdapter.clear();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onTitleClick() {

    }

    /**
     * Retry restarts from page 1; items already in the adapter are not removed here.
     */
    @Override
    public void onReloadClick() {
        reloadView.showLoading();
        pageIndex = 1;
        loadPage(pageIndex);
    }
}
