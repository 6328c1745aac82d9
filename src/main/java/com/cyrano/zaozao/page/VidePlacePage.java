/*
 * Shows a full-screen vertical video feed that keeps a single VideoPlayer and moves it into the
 * container of whichever page is selected. The layout manager's page listener drives playback:
 * first attach and taps go through handleNetworkState, while page changes go through
 * prepareStartPlay, which resolves a url directly or through VideoParser and then calls startPlay.
 * currentPosition tracks the page on screen and playingPosition the page the player last started
 * on; asynchronous results are checked against currentPosition before they act. When the page was
 * opened from the feed, nearing the end of the list calls requestNextPage to append more items. A
 * connectivity receiver, registered in onCreate and unregistered in onPageDestroy, repeats the
 * network check while the page is in the foreground.
 */
package com.cyrano.zaozao.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.dialog.ButtonClickListener;
import com.cyrano.client.dialog.CommonDialog;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.LoadingDialog;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.video.VideoParser;
import com.cyrano.client.video.ResultCallback;
import com.cyrano.client.video.parse.model.VideoPlayInfo;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.video.VideoFeedAdapter;
import com.cyrano.zaozao.video.VideoPageListener;
import com.cyrano.zaozao.video.VideoPlaceController;
import com.cyrano.zaozao.video.ViewPagerLayoutManager;
import com.cyrano.zaozao.video.controller.BaseVideoController;
import com.cyrano.zaozao.video.player.VideoPlayer;
import com.cyrano.zaozao.video.player.config.PlayerConfigBuilder;
import com.cyrano.zaozao.video.util.VideoUtils;
import com.prilazo.fastpager.BaseWebPage;
import com.prilazo.fastpager.transformer.BasePageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class VidePlacePage extends BaseWebPage implements BaseVideoController.DoubleClickListener {

    /**
     * Static, so once the user accepts the mobile-data dialog it stays accepted for every instance
     * of this page; nothing shown here resets it.
     */
    private static boolean mobileTipAccepted;

    private RecyclerView playerList;

    private VideoFeedAdapter videoAdapter;

    private VideoPlayer videoPlayer;

    private VideoPlaceController videoController;

    private View clickGuide;

    private LottieAnimationView likeGuide;

    private LottieAnimationView refreshGuide;

    /**
     * Adapter index of the page on screen; it is updated in onPageSelected only after
     * prepareStartPlay has run for the new position.
     */
    private int currentPosition;

    /**
     * Index passed to the last startPlay; handleNetworkState resumes the prepared player only when
     * this equals currentPosition.
     */
    private int playingPosition;

    /**
     * Read from the "FROM_FEED" bundle entry; only when true does reaching the end of the list
     * load more items.
     */
    private boolean fromFeed;

    /**
     * Taken from the starting bean and sent as the category query parameter of requestNextPage.
     */
    private String category;

    /**
     * Stops overlapping next-page requests; cleared on both success and failure so a later page
     * change can retry.
     */
    private boolean requestingNext;

    private NetWorkChangReceiver networkReceiver;

    /**
     * Kept so a connectivity change does not stack a second mobile-data prompt over one already
     * showing.
     */
    private CommonDialog confirmDialog;

    private LoadingDialog loadingDialog;

    /**
     * Set true in onResume and false in onPause; the receiver ignores broadcasts while it is
     * false.
     */
    private boolean isForeground;

    @Override
    public BasePageTransformer getPageTransformer() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_place_page);

        videoPlayer = new VideoPlayer(getContext());

        videoPlayer.setPlayerConfig(new PlayerConfigBuilder()
                .withDefaults()
                .build());

        videoController = new VideoPlaceController(getContext());

        // The page is the double-click listener for both the controller and the adapter, so taps
        // on either reach onSingleClick and onDoubleClick.
        videoController.setOnDoubleClickListener(this);

        videoPlayer.setVideoController(videoController);

        playerList = findViewById(R.id.player);

        videoAdapter = new VideoFeedAdapter(getContext());

        videoAdapter.setOnDoubleClickListener(this);

        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);

        playerList.setLayoutManager(layoutManager);

        playerList.setAdapter(videoAdapter);

        layoutManager.setPageListener(new VideoPageListener() {
            @Override
            public void onFirstPageAttached() {
                Logger2.debug("onInitComplete");
                // The first page is laid out: play it under the same network rules as a tap.
                handleNetworkState();
            }

            @Override
            public void onPageReleased(boolean isNext, int position) {

                Logger2.debug("onPageRelease:isNext:%b", isNext);

                // Only a release of the current page stops the shared player; releases of other
                // pages leave playback alone.
                if (currentPosition == position) {
                    videoPlayer.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {

                Logger2.debug("onPageSelected:position:%d, currentPosition:%d", position, currentPosition);

                // Reselecting the same page is ignored, so it neither restarts the video nor logs
                // a swipe.
                if (currentPosition != position) {

                    // item is the page being left; moving to a lower index logs Videodown_Click
                    // and to a higher one Videoup_Click, so going from 3 to 2 logs
                    // Videodown_Click.
                    FeedModel.FeedBean item = videoAdapter.getItem(currentPosition);

                    if (item != null) {
                        if (currentPosition > position) {
                            Map<String, String> map = new HashMap<>();
                            map.put("answer_id", item.video_info.video_id);
                            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videodown_Click", map);
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("answer_id", item.video_info.video_id);
                            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videoup_Click", map);
                        }
                    }

                    prepareStartPlay(position);

                    currentPosition = position;
                }
            }
        });

        // The bundle carries the single starting item; without it the adapter stays empty and
        // prepareStartPlay returns early.
        FeedModel.FeedBean bean = savedInstanceState.getParcelable("VIDEO_BEAN");

        if (bean != null) {

            category = bean.video_info.category;

            fromFeed = savedInstanceState.getBoolean("FROM_FEED");

            videoAdapter.addItem(bean);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        initGuides();

        networkReceiver = new NetWorkChangReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Must be matched by the unregisterReceiver call in onPageDestroy.
        getContext().registerReceiver(networkReceiver, intentFilter);


    }

    /**
     * Chooses which gesture guide to show from two preference flags: the first visit shows the
     * refresh guide, the next shows the like guide, and from then on all three views are hidden.
     */
    private void initGuides() {

        clickGuide = findViewById(R.id.click_guide);
        likeGuide = findViewById(R.id.like_guide);
        refreshGuide = findViewById(R.id.refresh_guide);

        boolean likeGuideShowed = PreferenceStore.getInstance().getBoolean("like_guide_showed", false);

        if (likeGuideShowed) {
            clickGuide.setVisibility(View.GONE);
            likeGuide.setVisibility(View.GONE);
            refreshGuide.setVisibility(View.GONE);
        } else {

            boolean refreshGuideShowed = PreferenceStore.getInstance().getBoolean("refresh_guide_showed", false);

            if (refreshGuideShowed) {
                refreshGuide.setVisibility(View.GONE);
                likeGuide.setVisibility(View.VISIBLE);
                PreferenceStore.getInstance().setBoolean("like_guide_showed", true);
            } else {
                refreshGuide.setVisibility(View.VISIBLE);
                likeGuide.setVisibility(View.GONE);
                PreferenceStore.getInstance().setBoolean("refresh_guide_showed", true);
            }

            // Tapping the overlay on the first visit finds refresh_guide_showed true and
            // like_guide_showed false, so it swaps to the like guide and sets that flag; a second
            // tap then finds the like flag set and hides everything.
            clickGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean likeGuideShowed = PreferenceStore.getInstance().getBoolean("like_guide_showed", false);

                    if (likeGuideShowed) {
                        clickGuide.setVisibility(View.GONE);
                        likeGuide.setVisibility(View.GONE);
                        refreshGuide.setVisibility(View.GONE);
                    } else {

                        boolean refreshGuideShowed = PreferenceStore.getInstance().getBoolean("refresh_guide_showed", false);

                        if (refreshGuideShowed) {
                            refreshGuide.setVisibility(View.GONE);
                            likeGuide.setVisibility(View.VISIBLE);
                            PreferenceStore.getInstance().setBoolean("like_guide_showed", true);
                        }
                    }
                }
            });
        }
    }

    private void prepareStartPlay(final int position) {

        Logger2.debug("prepareStartPlay:position:%d", position);

        FeedModel.FeedBean bean = videoAdapter.getItem(position);

        // Without a bean (a page opened with none) there is nothing to play.
        if (bean == null) {
            return;
        }

        // An empty url means the source must be looked up by video id. The callback plays the
        // position captured here only if it is still the page shown when it returns.
        if (TextUtils.isEmpty(bean.url)) {

            // Each lookup gets a fresh random id passed to VideoParser.queryAsync.
            String transactionId = UUID.randomUUID().toString();

            // The dialog is dismissed in the callback whatever the result, including a null one.
            loadingDialog = LoadingDialog.create(getContext()).show();

            VideoParser.queryAsync(transactionId, bean.video_info.video_id, new ResultCallback() {
                @Override
                public void onResult(VideoPlayInfo result) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    Logger2.debug("rquest video successed:%s", result);

                    // The user has swiped away while the lookup ran, so the result is dropped
                    // rather than played on the wrong page.
                    if (position != currentPosition) {
                        return;
                    }

                    if (result != null) {
                        startPlay(position, result.getUrl());
                    } else {
                        ToastUtil.makeToast(getContext(), "播放失败").show();
                    }
                }
            });

        } else {
            startPlay(position, bean.url);
        }

        // Prefetch starts when the selected page is the last or second-to-last item, so with 10
        // items positions 8 and 9 trigger it; this runs even while a url lookup is still pending.
        if (fromFeed && (position == videoAdapter.getItemCount() - 1 || position == videoAdapter.getItemCount() - 2)) {
            requestNextPage();
        }

    }

    /**
     * Moves the shared player into the selected page's container, binds the controller to that
     * item, starts playback and records playingPosition.
     */
    private void startPlay(int position, String videoUrl) {

        Logger2.debug("startPlay:position:%d, videoUrl:%s", position, videoUrl);

        // The first child of the list is taken as the page to host the player.
        ViewGroup viewGroup = playerList.getChildAt(0).findViewById(R.id.container);

        FeedModel.FeedBean bean = videoAdapter.getItem(position);

        videoController.bindFeed(bean);

        // A View can have only one parent, so the player is detached from the previous page before
        // addView, which would otherwise throw IllegalStateException.
        ViewParent parent = videoPlayer.getParent();

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(videoPlayer);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        viewGroup.addView(videoPlayer, params);

        videoPlayer.setUrl(videoUrl);

        videoPlayer.setScreenScale(VideoPlayer.SCREEN_SCALE_CENTER_CROP);

        videoPlayer.start();

        playingPosition = position;

        Map<String, String> map = new HashMap<>();
        map.put("answer_id", bean.video_info.video_id);
        AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videoplay_Click", map);
    }

    /**
     * Fetches more items for category and appends them to the adapter; each field is read with
     * opt* methods, so a missing key becomes an empty string or 0.
     */
    private void requestNextPage() {

        if (!requestingNext) {

            requestingNext = true;

            StringBuilder builder = new StringBuilder("https://feed.example/video/getListByCategory");
            builder.append("?category=").append(category);

            RequestExecutor.execute(new HttpRequest(builder.toString(), HttpRequest.Method.POST), new ResponseListener() {
                @Override
                public void onSuccess(ApiResponse response) {

                    Logger2.debug("requestNextPage successed:%s", response);

                    requestingNext = false;

                    // Any other status appends nothing; requestingNext is already cleared, so the
                    // next page change may ask again.
                    if (response.status == 0) {

                        JSONArray array = response.data.optJSONArray("list");

                        if (array != null) {
                            List<FeedModel.FeedBean> beans = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject json = array.optJSONObject(i);

                                FeedModel.FeedBean bean = new FeedModel.FeedBean();
                                bean.ucid = json.optString("ucid");
                                bean.question_title = json.optString("question_title");
                                bean.nickname = json.optString("nickname");
                                bean.user_avatar = json.optString("user_avatar");
                                bean.is_follow = json.optInt("is_follow");
                                bean.answer_id = json.optString("answer_id");
                                JSONObject videoJson = json.optJSONObject("video_info");
                                bean.video_info = new FeedModel.VideoInfo();
                                bean.video_info.video_id = videoJson.optString("video_id");
                                bean.video_info.category = videoJson.optString("category");
                                bean.video_info.poster_url = videoJson.optString("poster_url");
                                bean.video_info.zan_status = videoJson.optInt("zan_status");
                                bean.video_info.zan_nums = videoJson.optInt("zan_nums");
                                bean.video_info.share_nums = videoJson.optInt("share_nums");

                                beans.add(bean);
                            }

                            videoAdapter.addItems(beans);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    Logger2.debug("requestNextPage failed, errorCode:%d, errorMsg:%s", errorCode, errorMsg);
                    requestingNext = false;
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        isForeground = false;

        videoPlayer.pause();

        Activity activity = VideoUtils.getActivity(getContext());

        if (activity != null) {
            // The window is full-screen only while this page is resumed; onResume sets the flag
            // again.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        isForeground = true;

        videoPlayer.resume();

        Activity activity = VideoUtils.getActivity(getContext());
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_VideoStream");
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // Releases the player and the receiver before logging which video the user left from.
        videoPlayer.release();
        getContext().unregisterReceiver(networkReceiver);

        FeedModel.FeedBean bean = videoAdapter.getItem(currentPosition);

        if (bean != null) {
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", bean.video_info.video_id);
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videoback_Click", map);
        }
    }

    @Override
    public void onDoubleClick() {

        // The controller applies the like for the bound item; the page only adds the analytics
        // event.
        videoController.giveLike();

        FeedModel.FeedBean bean = videoAdapter.getItem(currentPosition);

        if (bean != null) {
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", bean.video_info.video_id);
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videolike_Double_Click", map);
        }

    }

    @Override
    public void onSingleClick() {

        if (videoPlayer.isPlaying()) {

            videoPlayer.pause();

            FeedModel.FeedBean bean = videoAdapter.getItem(currentPosition);

            if (bean != null) {
                Map<String, String> map = new HashMap<>();
                map.put("answer_id", bean.video_info.video_id);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videopause_Click", map);
            }

        } else {

            // Resuming goes through the network check, so on unaccepted mobile data a tap shows
            // the prompt instead of playing.
            handleNetworkState();

            FeedModel.FeedBean bean = videoAdapter.getItem(currentPosition);

            if (bean != null) {
                Map<String, String> map = new HashMap<>();
                map.put("answer_id", bean.video_info.video_id);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videocontinue_Click", map);
            }
        }

    }

    /**
     * Chooses what to do from the connection type: with no network it pauses and shows a toast; on
     * mobile data without consent it pauses and asks; otherwise it resumes or loads the current
     * page.
     */
    private void handleNetworkState() {
        int networkState = VideoUtils.getNetworkType(getContext());

        // 0 and 1: no usable network; 4: mobile network
        if (networkState == VideoUtils.NETWORK_ERROR || networkState == VideoUtils.NETWORK_NONE) {

            if (videoPlayer.isPlaying()) {

                videoPlayer.pause();
                ToastUtil.makeToast(getContext(), "网络异常").show();
            }

        } else if (networkState == VideoUtils.NETWORK_MOBILE && !mobileTipAccepted) {

            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }

            // A new dialog is built only when none is showing, so repeated connectivity broadcasts
            // do not open duplicates.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                confirmDialog = CommonDialog.create(getContext());
                confirmDialog.setMessage("您正在使用移动网络，继续播放将消耗流量");
                confirmDialog.setCancelable(false);
                confirmDialog.setConfirmButton("继续播放", new ButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {

                        // Recorded before playing, so later mobile-data checks in any instance
                        // skip the prompt.
                        mobileTipAccepted = true;

                        customDialog.dismiss();

                        // A player already prepared just restarts; otherwise the current page is
                        // loaded from scratch.
                        if (videoPlayer.isPrepared()) {
                            videoPlayer.start();
                        } else {
                            prepareStartPlay(currentPosition);
                        }

                    }
                });
                confirmDialog.setCancelButton("取消播放", new ButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        // Cancelling only closes the dialog; the player stays paused until the
                        // next tap or network change.
                        customDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }


        } else {

            // After a swipe from page 2 to 3 the player may still be prepared with page 2's video,
            // so it is reloaded for the current page instead of resumed.
            if (videoPlayer.isPrepared() && currentPosition == playingPosition) {
                videoPlayer.start();
            } else {
                prepareStartPlay(currentPosition);
            }
        }
    }

    /**
     * Non-static inner class so it can call handleNetworkState on its page; it acts only on
     * connectivity broadcasts while the page is resumed.
     */
    public class NetWorkChangReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isForeground && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                handleNetworkState();
            }
        }
    }
}
