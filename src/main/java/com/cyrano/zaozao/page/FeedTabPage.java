/*
 * Shows one tab of the feed: it requests the tab's recommendation list, parses the JSON into a
 * FeedModel and hands it to a FeedAdapter inside a SwipeRefreshLayout. Pull-to-refresh, tab
 * events, the reload view and a tap on a tip row all call refresh(). Scrolling to the footer or
 * tapping it starts the same request in load-more mode. Two shared flags, isAppendRequest and
 * isLoadingMore, decide whether the parsed rows are prepended behind a tip row or appended, so
 * each flag is set around the call to refresh(). The page keeps feedModel with the same rows as
 * the adapter, uses it to map click and scroll positions, and reports newly shown rows to
 * analytics.
 */
package com.cyrano.zaozao.page;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.FeedAdapter;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.widget.ReloadView;
import com.prilazo.fastpager.BasePage;
import com.prilazo.fastpager.transformer.BasePageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedTabPage extends BasePage implements EventListener, ReloadView.ReloadListener {
    /**
     * Set in onCreate and onResume and cleared in onPause. A successful response is dropped while
     * this is false, unless it answers a load-more request.
     */
    private boolean isForeground;
    /**
     * Becomes true after the first accepted response; onResume and event 17 start a first load
     * only while it is false.
     */
    private boolean hasLoadedData;

    /**
     * Read from the creation bundle; it is sent as the tid query parameter and as the tabid
     * analytics property.
     */
    private String tabId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView refreshTipsView;
    private RecyclerView mRecyclerView;
    private FeedAdapter feedAdapter;
    /**
     * The page's copy of the rows. It must stay the same length and order as the adapter's rows,
     * because click handling computes the footer position from its size and indexes into it.
     */
    private FeedModel feedModel;

    private ReloadView reloadView;
    private View loadingView;

    /**
     * First and last visible adapter positions, refreshed on every onScrolled call and read by the
     * idle handler to detect the footer.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    /**
     * Highest adapter position already reported as displayed; 0 means nothing has been reported
     * yet.
     */
    private int lastReportedPosition;

    @Override
    public BasePageTransformer getPageTransformer() {
        return super.getPageTransformer();
    }

    /**
     * The bundle must be non-null because tabId is read from it directly. isForeground is set
     * before any request, so a response arriving before onResume is still applied. The listener
     * added here is removed in onPageDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_page_item);
        EventBus.getInstance().addListener(this);

        tabId = savedInstanceState.getString("tabId");
        isForeground = true;
        initViews();
    }

    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        reloadView = findViewById(R.id.reloadView);
        loadingView = findViewById(R.id.loadingView);
        refreshTipsView = findViewById(R.id.refresh_tips);

        reloadView.setOnReloadListener(this);

        feedAdapter = new FeedAdapter(getContext());
        // Horizontal scrolling is turned off so the list only scrolls vertically.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        mRecyclerView.setAdapter(feedAdapter);

        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FFCE00"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Map<String, String> pro = new HashMap<>();
                pro.put("tabid",tabId);
                AnalyticsProvider.getInstance().getAnalytics().trackClick("Refresh_Down_Click",pro);
                // A pull-down is never an append, so its result is prepended and the refresh tip
                // is shown.
                isAppendRequest = false;
                swipeRefreshLayout.setRefreshing(true);
                FeedTabPage.this.refresh();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // reached the last item: load more
                    if (lastVisiblePosition + 1 == feedAdapter.getItemCount()) {
                        // This skips the request while a pull-down or another load-more is
                        // running. Pull-to-refresh stays disabled until applyFeed or onFailure
                        // turns it back on.
                        if (!swipeRefreshLayout.isRefreshing() && !isLoadingMore) {
                            refresh();
                            isLoadingMore = true;
                            isAppendRequest = true;
                            swipeRefreshLayout.setEnabled(false);

                            // This event is tracked only for a signed-in user, because it carries
                            // the user's ucid.
                            if (UserManager.hasTokens()) {
                                Map<String, String> pro = new HashMap<>();
                                pro.put("UCID",UserManager.getCurrentUser().getUcid());
                                AnalyticsProvider.getInstance().getAnalytics().trackClick("FeedFreshen_Click",pro);
                            }

                            Map<String, String> pro = new HashMap<>();
                            pro.put("tabid",tabId);
                            AnalyticsProvider.getInstance().getAnalytics().trackClick("Refresh_Up_Click",pro);
                        }
                    }

                    // Event 7 is posted with 0 when the first row is visible and with 1 once a
                    // position past 4 is fully visible; between the two, nothing is posted.
                    if (((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                        EventBus.getInstance().postEvent(new Event(7, 0));
                    } else {
                        if (((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() > 4) {
                            EventBus.getInstance().postEvent(new Event(7, 1));
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisiblePosition =((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                lastVisiblePosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // report display of items that became visible
                if (UserManager.hasTokens() && feedModel != null) {
                    // The first report covers the whole visible range, and size is an end index
                    // into feedItems. With no header, positions 0 to 3 give size 4 and report
                    // items 0 to 3. With a header the same positions give size 3 and report items
                    // 0 to 2, which sit at positions 1 to 3.
                    if (lastReportedPosition == 0) {
                        int size;
                        if (feedModel.subjectItems.size() == 0) {
                            size = lastVisiblePosition - firstVisiblePosition + 1;
                        } else {
                            size = lastVisiblePosition - firstVisiblePosition;
                        }
                        for (int i = firstVisiblePosition; i < size; i++) {
                            if (i < feedModel.feedItems.size()) {
                                FeedModel.FeedBean fi = feedModel.feedItems.get(i);
                                if (fi != null) {
                                    reportItemDisplay(fi);
                                }
                                // This is set only once at least one item index is in range, so an
                                // empty list keeps the first-report branch active.
                                lastReportedPosition = lastVisiblePosition;
                            } else {
                                break;
                            }
                        }
                    } else {
                        // After the first report, only the newly revealed last row is reported,
                        // and never the footer. With a header, moving the last visible position
                        // from 6 to 7 reports feedItems[6].
                        if (lastVisiblePosition > lastReportedPosition && (lastVisiblePosition + 1) != feedAdapter.getItemCount()) {
                            int index = feedModel.subjectItems.size() == 0 ? lastVisiblePosition : lastVisiblePosition - 1;
                            // An index beyond the page's rows yields null, so nothing is reported
                            // but the position still advances.
                            FeedModel.FeedBean fi = index < feedModel.feedItems.size() ? feedModel.feedItems.get(index) : null;
                            if (fi != null) {
                                reportItemDisplay(fi);
                            }

                            lastReportedPosition = lastVisiblePosition;
                        }
                    }
                }
            }
        });

        feedAdapter.setOnItemClickListener(new FeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (feedModel == null || feedModel.feedItems.isEmpty()) {
                    return;
                }

                // the subject header, when present, takes position 0
                if (position == (feedModel.subjectItems.size() == 0 ? feedModel.feedItems.size() : feedModel.feedItems.size() + 1)) {
                    isLoadingMore = true;
                    isAppendRequest = true;
                    refresh();
                } else if (feedModel.subjectItems.size() == 0 || position != 0) {
                    FeedModel.FeedBean item = feedModel.feedItems.get(feedModel.subjectItems.size() == 0 ? position : position - 1);
                    // Video rows are not routed here, because the adapter opens them itself before
                    // calling this listener.
                    if (item.type.equals("question")) {
                        Map<String, String> pro = new HashMap<>();
                        pro.put("question_id",item.question_id);
                        AnalyticsProvider.getInstance().getAnalytics().trackClick("Question_Click",pro);

                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.question_id);
                        bundle.putString("tid", item.answer_id);
                        PageRouter.getInstance().openPage("ProblemPage", bundle);
                    } else if (item.type.equals("subject")) {
                        Map<String, String> pro = new HashMap<>();
                        pro.put("subject_id",item.id);
                        AnalyticsProvider.getInstance().getAnalytics().trackClick("Subject_Click",pro);

                        // The target page receives the id as a query on a relative URI.
                        PageRouter.getInstance().openPageWithUri("TopicDetail", Uri.parse("?id=" + item.id));
                    } else if (item.type.equals("im")) {
                        Map<String, String> pro = new HashMap<>();
                        pro.put("zaoliao_id",item.order_id);
                        AnalyticsProvider.getInstance().getAnalytics().trackClick("Zaotalk_Click",pro);

                        PageRouter.getInstance().openPageWithUri("Chat", Uri.parse("?id=" + item.order_id));
                    } else if (item.type.equals("banner")) {
                        if (!TextUtils.isEmpty(item.url)) {
                            PageRouter.getInstance().openUri(Uri.parse(item.url));
                        }
                    } else if (item.type.equals("tip")) {
                        Map<String, String> pro = new HashMap<>();
                        pro.put("tabid",tabId);
                        AnalyticsProvider.getInstance().getAnalytics().trackClick("Refresh_Tip_Click",pro);

                        // The adapter removes by position first, then the same row is removed from
                        // the page's list, keeping both lists the same length. The list is then
                        // scrolled to the top and reloaded.
                        feedAdapter.removeItem(position);
                        feedModel.feedItems.remove(item);
                        mRecyclerView.scrollToPosition(0);
                        swipeRefreshLayout.setRefreshing(true);
                        FeedTabPage.this.refresh();

                        EventBus.getInstance().postEvent(new Event(7, 0));
                    }
                }
            }
        });
    }

    /**
     * Only question, subject, im and video rows are reported; banner and tip rows send nothing.
     */
    private void reportItemDisplay(FeedModel.FeedBean fi) {
        if (fi.type.equals("question")) {
            Map<String, String> pro = new HashMap<>();
            pro.put("question_id", fi.question_id);
            AnalyticsProvider.getInstance().getAnalytics().trackDisplay("Question_Display", pro);
        } else if (fi.type.equals("subject")) {
            Map<String, String> pro = new HashMap<>();
            pro.put("subject_id", fi.id);
            AnalyticsProvider.getInstance().getAnalytics().trackDisplay("Subject_Display", pro);
        } else if (fi.type.equals("im")) {
            Map<String, String> pro = new HashMap<>();
            pro.put("talk_id", fi.order_id);
            AnalyticsProvider.getInstance().getAnalytics().trackDisplay("Zaotalk_Display", pro);
        } else if (fi.type.equals("video")) {
            Map<String, String> pro = new HashMap<>();
            pro.put("question_id", fi.question_id);
            pro.put("answer_id", fi.answer_id);
            pro.put("tabid", tabId);
            AnalyticsProvider.getInstance().getAnalytics().trackDisplay("Video_Display", pro);
        }
    }

    /**
     * Always shows the refresh spinner, then posts a request for the tab's list. The outcome
     * depends on the flags at response time: a load-more failure marks the footer as an error,
     * while any other failure shows the reload view.
     */
    private void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        StringBuilder urlBuilder = new StringBuilder("https://feed.example/home/getNewRecommendList");
        urlBuilder.append("?tid=").append(tabId);

        RequestExecutor.execute(new HttpRequest(urlBuilder.toString(), HttpRequest.Method.POST), new ResponseListener() {

            @Override
            public void onSuccess(ApiResponse response) {
                // A response that arrives after onPause is dropped unless it answers a load-more.
                // hasLoadedData then stays false, so the next onResume requests the data again.
                if (isForeground || isAppendRequest) {
                    parseFeedResponse(response);
                    reloadView.hideAll();
                    swipeRefreshLayout.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    hasLoadedData = true;
                }
            }

            @Override
            public void onFailure(int code, String message) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed load-more clears both flags and re-enables pull-to-refresh, so a footer
                // tap or the next scroll to the end can retry.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    isAppendRequest = false;
                    feedAdapter.showLoadError();
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    reloadView.showReload();
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Builds a new FeedModel from the "list" and "subjectList" arrays of the response data. Rows
     * of unknown type are skipped. When several banner entries appear, only the last one is kept
     * and inserted once after the loop. The model is then handed to applyFeed, which reads the
     * load flags.
     */
    private void parseFeedResponse(ApiResponse response) {
        FeedModel fm = new FeedModel();
        JSONArray array = response.data.optJSONArray("list");
        ArrayList<FeedModel.FeedBean> items = new ArrayList<FeedModel.FeedBean>();
        FeedModel.FeedBean banner = null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String type = item.optString("type");
                if (type.equals("question")) {
                    FeedModel.FeedBean ques = new FeedModel.FeedBean();
                    ques.type = type;
                    ques.question_id = item.optString("question_id");
                    ques.question_title = item.optString("question_title");
                    ques.question_content = item.optString("question_content");
                    ques.answer_nums = item.optString("answer_nums");
                    ques.answer_id = item.optString("answer_id");
                    ques.answer_title = item.optString("answer_title");
                    ques.answer_content = item.optString("answer_content");
                    ques.zan_nums = item.optString("zan_nums");
                    ques.answer_img = item.optString("answer_img");
                    ques.has_video = item.optInt("has_video");
                    ques.browse_nums = item.optString("browse_nums");
                    ques.nickname = item.optString("nickname");
                    ques.user_avatar = item.optString("user_avatar");
                    ques.ucid = item.optString("ucid");
                    ques.is_follow = item.optInt("is_follow");

                    // video_info is attached only when the response has that object, so the
                    // adapter's null checks on it are reached for rows without video.
                    FeedModel.VideoInfo videoInfo = new FeedModel.VideoInfo();
                    JSONObject videoObj = item.optJSONObject("video_info");
                    if (videoObj != null) {
                        videoInfo.width = videoObj.optInt("width");
                        videoInfo.height = videoObj.optInt("height");
                        videoInfo.video_id = videoObj.optString("video_id");
                        videoInfo.category = videoObj.optString("category");
                        videoInfo.poster_url = videoObj.optString("poster_url");
                        videoInfo.duration = videoObj.optInt("duration");
                        videoInfo.zan_status = videoObj.optInt("zan_status");
                        videoInfo.zan_nums = videoObj.optInt("zan_nums");
                        videoInfo.share_nums = videoObj.optInt("share_nums");
                        ques.video_info = videoInfo;
                    }
                    items.add(ques);
                } else if (type.equals("subject")) {
                    FeedModel.FeedBean sub = new FeedModel.FeedBean();
                    sub.type = type;
                    sub.id = item.optString("id");
                    sub.title = item.optString("title");
                    sub.browse_nums = item.optString("browse_nums");
                    sub.content_nums = item.optString("content_nums");
                    JSONArray list = item.optJSONArray("titleList");
                    if (list != null) {
                        ArrayList<String> titles = new ArrayList<String>();
                        for (int j = 0; j < list.length(); j++) {
                            String name = list.optString(j);
                            titles.add(name);
                        }
                        sub.titleList = titles;
                    }
                    items.add(sub);
                } else if (type.equals("im")) {
                    FeedModel.FeedBean chat = new FeedModel.FeedBean();
                    chat.type = type;
                    chat.id = item.optString("id");
                    chat.title = item.optString("title");
                    chat.desc_text = item.optString("desc_text");
                    chat.order_id = item.optString("order_id");
                    chat.browse_nums = item.optString("browse_nums");
                    chat.owner_nickname = item.optString("owner_nickname");
                    chat.owner_user_title = item.optString("owner_user_title");
                    chat.owner_avatar = item.optString("owner_avatar");
                    items.add(chat);
                } else if (type.equals("video")) {
                    FeedModel.FeedBean video = new FeedModel.FeedBean();
                    video.type = type;
                    video.question_title = item.optString("question_title");
                    video.answer_id = item.optString("answer_id");
                    video.nickname = item.optString("nickname");
                    video.user_avatar = item.optString("user_avatar");
                    video.ucid = item.optString("ucid");
                    video.is_follow = item.optInt("is_follow");

                    FeedModel.VideoInfo videoInfo = new FeedModel.VideoInfo();
                    JSONObject videoObj = item.optJSONObject("video_info");
                    if (videoObj != null) {
                        videoInfo.width = videoObj.optInt("width");
                        videoInfo.height = videoObj.optInt("height");
                        videoInfo.video_id = videoObj.optString("video_id");
                        videoInfo.category = videoObj.optString("category");
                        videoInfo.poster_url = videoObj.optString("poster_url");
                        videoInfo.duration = videoObj.optInt("duration");
                        videoInfo.zan_status = videoObj.optInt("zan_status");
                        videoInfo.zan_nums = videoObj.optInt("zan_nums");
                        videoInfo.browse_nums = videoObj.optInt("browse_nums");
                        videoInfo.share_nums = videoObj.optInt("share_nums");
                        video.video_info = videoInfo;
                    }
                    items.add(video);
                } else if (type.equals("banner")) {
                    // Each banner entry overwrites the previous one, so at most one banner is
                    // inserted per response.
                    banner = new FeedModel.FeedBean();
                    banner.type = type;
                    banner.id = item.optString("id");
                    banner.img = item.optString("img");
                    banner.url = item.optString("url");
                    banner.position = item.optString("position");
                    banner.once = item.optString("once");
                }
            }
            // a banner marked "once" is only inserted the first time it is seen
            if (banner != null) {
                // A banner marked "1" is recorded in PreferenceStore under its id after its first
                // insertion, and later responses skip it.
                if (banner.once.equals("1")) {
                    if (!PreferenceStore.getInstance().getBoolean(banner.id, false)) {
                        // The index is computed from the row count before insertion, so a position
                        // equal to that count puts the banner last.
                        items.add(bannerIndex(banner.position, items.size()), banner);
                        PreferenceStore.getInstance().setBoolean(banner.id, true);
                    }
                } else {
                    items.add(bannerIndex(banner.position, items.size()), banner);
                }
            }
        }
        // feedItems is always a list, empty when "list" is missing, which applyFeed relies on when
        // it checks the size.
        fm.feedItems = items;

        JSONArray subjectArray = response.data.optJSONArray("subjectList");
        ArrayList<FeedModel.SubjectBean> subjects = new ArrayList<FeedModel.SubjectBean>();
        if (subjectArray != null) {
            for (int i = 0; i < subjectArray.length(); i++) {
                JSONObject item = subjectArray.optJSONObject(i);
                FeedModel.SubjectBean subject = new FeedModel.SubjectBean();
                subject.id = item.optString("id");
                subject.title = item.optString("title");
                subject.desc_text = item.optString("desc_text");
                subject.nickname = item.optString("nickname");
                subject.user_title = item.optString("user_title");
                subject.browse_nums = item.optString("browse_nums");
                subject.color = item.optString("color");
                subject.img = item.optString("img");
                JSONArray avatarArray = item.optJSONArray("avatar");
                ArrayList<String> avatar = new ArrayList<String>();
                if (avatarArray != null) {
                    for (int j = 0; j < avatarArray.length(); j++) {
                        // Each avatar entry is cast to String, so the array must hold strings
                        // only.
                        String name = (String) avatarArray.opt(j);
                        avatar.add(name);
                    }
                }
                subject.avatar = avatar;
                subjects.add(subject);
            }
        }
        fm.subjectItems = subjects;


        // The count message is shown only for a refresh. isAppendRequest is reset before
        // applyFeed, which goes by isLoadingMore instead.
        if (!isAppendRequest) {
            showRefreshTip(fm.feedItems != null ? fm.feedItems.size() : 0);
        }
        isAppendRequest = false;
        applyFeed(fm);
    }

    /**
     * The banner's list index: a position that is not a number goes first, one past the end or beyond goes last.
     */
    private static int bannerIndex(String position, int size) {
        try {
            return Math.max(0, Math.min(Integer.parseInt(position), size));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sets the message from the count of new rows, then slides the view down into place and back
     * up. The first slide runs from 400 to 700 ms and the second from 1400 to 1700 ms, so the text
     * rests for about 700 ms.
     */
    private void showRefreshTip(int count) {
        if (count == 0) {
            refreshTipsView.setText("没有最新内容了");
        } else {
            refreshTipsView.setText("为你找到" + count + "条新的内容");
        }

        ObjectAnimator moveIn = ObjectAnimator.ofFloat(refreshTipsView, "translationY", -(refreshTipsView.getHeight() + 10), (refreshTipsView.getHeight() + 50));
        moveIn.setDuration(300);
        moveIn.setInterpolator(new DecelerateInterpolator());
        moveIn.setStartDelay(400);
        moveIn.start();

        ObjectAnimator moveOut = ObjectAnimator.ofFloat(refreshTipsView, "translationY", (refreshTipsView.getHeight() + 50), -(refreshTipsView.getHeight() + 10));
        moveOut.setDuration(300);
        moveOut.setInterpolator(new AccelerateInterpolator());
        moveOut.setStartDelay(1400);
        moveOut.start();
    }

    /**
     * isAppendRequest marks a load-more request: it suppresses the refresh tip and lets a response
     * through while the page is in the background.
     */
    private boolean isAppendRequest;
    /**
     * isLoadingMore is true from the start of a load-more until its response is applied or fails.
     * It blocks another scroll-triggered load and selects the append path in applyFeed and the
     * footer error in onFailure.
     */
    private boolean isLoadingMore;

    /**
     * The load-more path appends rows to both the adapter and feedModel. The refresh path prepends
     * them, followed by a tip row once older rows exist. For example, old [A, B] and new [C, D]
     * become [C, D, tip, A, B] in both lists.
     */
    private void applyFeed(FeedModel feed) {
        if (feed != null) {
            if (isLoadingMore) {
                isLoadingMore = false;
                swipeRefreshLayout.setEnabled(true);
                if (feedModel == null) {
                    // a load-more that lands before the first load is the first load
                    feedModel = feed;
                    feedAdapter.setFeedModel(feed);
                    return;
                }
                feedAdapter.appendFeeds(feed.feedItems);
                feedModel.feedItems.addAll(feed.feedItems);
            } else {
                // An empty refresh leaves the current rows untouched and adds no tip row.
                if (feed.feedItems.size() == 0) {
                    return;
                }
                if (feedModel == null) {
                    feedModel = feed;
                } else {
                    FeedModel.FeedBean tip = new FeedModel.FeedBean();
                    tip.type = "tip";
                    feed.feedItems.add(tip);
                    feedModel.feedItems.addAll(0, feed.feedItems);
                }
                // The adapter receives the same rows, including the tip, at its front; it takes
                // this model's subjects only while it has no rows yet.
                feedAdapter.setFeedModel(feed);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;

        // a first load already under way (Event 17 may start it) is not asked for twice
        if (!hasLoadedData && !swipeRefreshLayout.isRefreshing()) {
            refresh();
        }

        // Event 7 is posted again on resume with the same position rule as the scroll handler, but
        // here there is no middle case: anything not past position 4 posts 0.
        if (((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() > 4) {
            EventBus.getInstance().postEvent(new Event(7, 1));
        } else {
            EventBus.getInstance().postEvent(new Event(7, 0));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes later refresh responses be ignored; the spinner is stopped
        // because such a response will not stop it.
        isForeground = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // This pairs with the registration in onCreate, so a destroyed page no longer handles
        // events.
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onReloadClick() {
        // The loading view and the reload view's loading state stay up until onSuccess hides them
        // or onFailure shows the reload view again.
        loadingView.setVisibility(View.VISIBLE);
        reloadView.showLoading();
        refresh();
    }

    @Override
    public void onEvent(Event event) {
        // Events 8 and 9 both scroll to the top and refresh, but only on the tab in the
        // foreground; 9 also posts Event 7 with 0. The current value of isAppendRequest is kept,
        // so a pending load-more state can affect how the result is applied.
        if (event.getCode() == 8) {
            if (isForeground) {
                Map<String, String> pro = new HashMap<>();
                pro.put("tabid", tabId);
                AnalyticsProvider.getInstance().getAnalytics().trackClick("Refresh_Tab_Click", pro);

                mRecyclerView.scrollToPosition(0);
                refresh();
            }
        } else if (event.getCode() == 9) {
            if (isForeground) {
                Map<String, String> pro = new HashMap<>();
                pro.put("tabid", tabId);
                AnalyticsProvider.getInstance().getAnalytics().trackClick("Refresh_Tab_Click", pro);

                mRecyclerView.scrollToPosition(0);
                refresh();
                EventBus.getInstance().postEvent(new Event(7, 0));
            }
        } else if (event.getCode() == 17) {
            // The event object must be a String tab id. A first load starts only for the matching
            // tab, only when no data has loaded yet, and only when no refresh is already running.
            String id = (String) event.getObject();
            if (!hasLoadedData && tabId.equals(id) && !swipeRefreshLayout.isRefreshing()) {
                refresh();
            }
        }
    }
}
