/*
 * Drives the on-screen controls of a feed video: it maps player states to the pause icon, the
 * poster thumbnail and a loading dialog, and shows one bound feed item's title, author, like and
 * share counts and follow button. bindFeed must run before any click, because onClick and the
 * request methods read the stored feed. Like, unlike, follow and unfollow each change the view and
 * the feed bean at once, send a POST request, and undo both changes when the reply or a failure
 * calls for it. giveLike and cancelLike share one click timestamp, so a call to either blocks both
 * for two seconds.
 */
package com.cyrano.zaozao.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.dialog.LoadingDialog;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.video.controller.BaseVideoController;
import com.cyrano.zaozao.video.player.VideoPlayer;
import com.cyrano.zaozao.video2.IconSpan;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.component.ShareHelper;
import com.cyrano.client.b.analytics.AnalyticsProvider;

import java.util.HashMap;
import java.util.Map;

public class VideoPlaceController extends BaseVideoController implements View.OnClickListener {

    /**
     * Holds the dialog shown for the last PREPARING or BUFFERING state, so the next state change
     * can dismiss it.
     */
    private LoadingDialog loadingDialog;

    private ImageView pauseIcon;
    private ImageView thumbImage;

    private TextView titleText;
    private TextView userNameText;
    private ImageView avatarImage;
    private TextView followButton;

    private LottieAnimationView likeAnimation;
    private LottieAnimationView shareAnimation;
    private TextView likeCountText;
    private TextView shareCountText;

    /**
     * Shared by giveLike and cancelLike, so a like followed quickly by an unlike counts as a
     * repeated click too.
     */
    private long lastClickTime; // 最近一次点击时间（时间戳）
    /**
     * The item last passed to bindFeed; the optimistic updates write into this same object, so its
     * counts and flags track what the view shows.
     */
    private FeedModel.FeedBean feed;

    public VideoPlaceController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_place_layout_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        titleText = (TextView) rootView.findViewById(R.id.title);
        thumbImage = (ImageView) rootView.findViewById(R.id.thumb);
        userNameText = (TextView) rootView.findViewById(R.id.user);
        avatarImage = (ImageView) rootView.findViewById(R.id.avatar);
        followButton = (TextView) rootView.findViewById(R.id.follow);
        likeAnimation = (LottieAnimationView) rootView.findViewById(R.id.like);
        likeCountText = (TextView) rootView.findViewById(R.id.like_text);
        shareAnimation = (LottieAnimationView) rootView.findViewById(R.id.share);
        shareCountText = (TextView) rootView.findViewById(R.id.share_text);

        pauseIcon = (ImageView) rootView.findViewById(R.id.pause_icon);

        // All five clickable views share this one listener; onClick tells them apart by comparing
        // view identity.
        followButton.setOnClickListener(this);
        likeAnimation.setOnClickListener(this);
        shareAnimation.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);

        // Every state change first closes the dialog from an earlier loading state, so the spinner
        // goes away once playback moves on; going from PREPARING to BUFFERING closes the first
        // dialog and opens a fresh one.
        if (loadingDialog != null) loadingDialog.dismiss();

        switch (playState) {
            case VideoPlayer.STATE_ERROR:
                pauseIcon.setVisibility(View.VISIBLE);
                // The poster comes back over the video on error and idle, and is hidden only once
                // playback reaches PLAYING.
                thumbImage.setVisibility(View.VISIBLE);
                ToastUtil.makeToast(getContext(), "视频播放异常").show();
                break;
            case VideoPlayer.STATE_IDLE:
                pauseIcon.setVisibility(View.VISIBLE);
                thumbImage.setVisibility(View.VISIBLE);
                break;
            case VideoPlayer.STATE_PREPARING:
            case VideoPlayer.STATE_BUFFERING:
                pauseIcon.setVisibility(View.GONE);
                // The reference is overwritten here, which is why the dismiss above has to run
                // before the switch.
                loadingDialog = LoadingDialog.create(getContext()).show();
                break;
            case VideoPlayer.STATE_PLAYING:
                pauseIcon.setVisibility(View.GONE);
                thumbImage.setVisibility(View.GONE);
                break;
            case VideoPlayer.STATE_PAUSED:
                // Pausing shows the icon but leaves the thumbnail hidden, so the paused frame
                // stays visible.
                pauseIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a non-null feed with a non-null video_info, since fields of both are read without
     * checks.
     */
    public void bindFeed(FeedModel.FeedBean feed) {
        this.feed = feed;

        // The leading space is a placeholder character that the span below replaces with the
        // question icon, over the range 0 to 1.
        SpannableStringBuilder builder = new SpannableStringBuilder(" " + feed.question_title);
        Drawable icon = getResources().getDrawable(R.drawable.title_q_icon);
        // Explicit bounds are needed because spans and setCompoundDrawables draw a drawable at its
        // bounds, which are empty until set.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        builder.setSpan(new IconSpan(icon), 0, 1, 1);
        titleText.setText(builder);

        ImageHolder.getInstance().getImpl().loadImage(feed.video_info.poster_url, thumbImage, new ColorDrawable(Color.WHITE));

        userNameText.setText(feed.nickname);
        ImageHolder.getInstance().getImpl().loadImage(feed.user_avatar, avatarImage, getResources().getDrawable(R.drawable.avatar_default));

        likeCountText.setText(String.valueOf(feed.video_info.zan_nums));
        shareCountText.setText(String.valueOf(feed.video_info.share_nums));

        // A logged-out user always sees the heart empty, even if the feed says liked; progress 1
        // shows the finished like animation without playing it.
        likeAnimation.setProgress(feed.video_info.zan_status == 1 && UserManager.hasTokens() ? 1f : 0f);

        // As with likes, the followed look is shown only when the feed flag is 1 and the user has
        // tokens; otherwise the yellow button with the follow icon is shown.
        if (feed.is_follow == 1 && UserManager.hasTokens()) {
            followButton.setBackgroundResource(R.drawable.button_gray_radius_12);
            followButton.setCompoundDrawables(null, null, null, null);
            followButton.setText("已关注");
        } else {
            followButton.setBackgroundResource(R.drawable.button_yellow_radius_12);
            icon = getResources().getDrawable(R.drawable.follow_icon);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            followButton.setCompoundDrawables(icon, null, null, null);
            followButton.setText("关注");
        }

        shareAnimation.playAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v == likeAnimation) {
            // The branch follows the feed flag, not the login state, and the analytics event is
            // sent even when the chosen method returns early on the throttle, login or state
            // check.
            if (feed.video_info.zan_status == 0) {
                giveLike();
                Map<String, String> map = new HashMap<>();
                map.put("answer_id", feed.video_info.video_id);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videolike_Click", map);
            } else {
                cancelLike();
                Map<String, String> map = new HashMap<>();
                map.put("answer_id", feed.video_info.video_id);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videolike_Cancel_Click", map);
            }
        } else if (v == shareAnimation) {
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", feed.video_info.video_id);
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videoshare_Click", map);

            // The share link is built from answer_id, while the tracked event uses
            // video_info.video_id.
            String url = new StringBuilder().append("https://api.example/share/newVideo").append("?id=").append(feed.answer_id).toString();
            ShareHelper.showShareDialog(getContext(), "分享到", "", feed.question_title, "", "", url, url, "", url);
        } else if (v == followButton) {
            // When logged out, both follow and unfollow open the Login page instead of sending a
            // request.
            if (feed.is_follow == 0) {
                follow();
                Map<String, String> map = new HashMap<>();
                map.put("answer_id", feed.video_info.video_id);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videouserfollow_Click", map);
            } else {
                unfollow();
                Map<String, String> map = new HashMap<>();
                map.put("answer_id", feed.video_info.video_id);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videouserunfollow_Click", map);
            }
        } else if (v == userNameText || v == avatarImage) {
            // Both the name and the avatar open the author's profile, passing ucid as the id query
            // parameter.
            PageRouter.getInstance().openWithUri("Profile", Uri.parse("?id=" + feed.ucid));
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", feed.video_info.video_id);
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Videouserinfor_Click", map);
        }
    }

    private void unfollow() {
        // The login check comes before the feed check, so a logged-out user is sent to Login even
        // when nothing is bound.
        if (!UserManager.hasTokens()) {
            PageRouter.getInstance().open("Login");
            return;
        }

        if (feed == null || feed.is_follow == 0) return;
        // The callbacks below change the feed the request is for, even after a rebind.
        final FeedModel.FeedBean feed = this.feed;

        // The view and flag switch to unfollowed before the request is sent; the callbacks below
        // restore the followed look when needed.
        followButton.setBackgroundResource(R.drawable.button_yellow_radius_12);
        Drawable icon = getResources().getDrawable(R.drawable.follow_icon);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        followButton.setCompoundDrawables(icon, null, null, null);
        followButton.setText("关注");
        feed.is_follow = 0;

        StringBuilder urlBuilder = new StringBuilder("https://api.example/Follow/cancel");
        urlBuilder.append("?").append("follow_ucid").append("=").append(feed.ucid);
        HttpRequest request = new HttpRequest(urlBuilder.toString(), HttpRequest.Method.POST);
        RequestExecutor.execute(request, new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // ret is checked before status: a ret of 2002 restores the followed state and
                // opens Login without a toast, other non-zero status values show the server
                // message and restore it, and a zero status keeps the unfollow.
                if (apiResponse.ret == 2002) {
                    followButton.setBackgroundResource(R.drawable.button_gray_radius_12);
                    followButton.setCompoundDrawables(null, null, null, null);
                    followButton.setText("已关注");
                    feed.is_follow = 1;
                    PageRouter.getInstance().open("Login");
                } else if (apiResponse.status != 0) {
                    ToastUtil.makeToast(getContext(), apiResponse.errorMessage).show();
                    followButton.setBackgroundResource(R.drawable.button_gray_radius_12);
                    followButton.setCompoundDrawables(null, null, null, null);
                    followButton.setText("已关注");
                    feed.is_follow = 1;
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A transport failure also restores the followed look and sets is_follow back to
                // 1, so the view and the bean agree again.
                ToastUtil.makeToast(getContext(), "取消失败").show();
                followButton.setBackgroundResource(R.drawable.button_gray_radius_12);
                followButton.setCompoundDrawables(null, null, null, null);
                followButton.setText("已关注");
                feed.is_follow = 1;
            }
        });
    }

    private void follow() {
        if (!UserManager.hasTokens()) {
            PageRouter.getInstance().open("Login");
            return;
        }

        // Returns when already followed, so a repeated tap while the view shows "已关注" does not
        // send a second add request.
        if (feed == null || feed.is_follow == 1) return;
        // The callbacks below change the feed the request is for, even after a rebind.
        final FeedModel.FeedBean feed = this.feed;

        // Optimistic switch to the followed look; the callbacks undo it when the reply calls for
        // it.
        followButton.setBackgroundResource(R.drawable.button_gray_radius_12);
        followButton.setCompoundDrawables(null, null, null, null);
        followButton.setText("已关注");
        feed.is_follow = 1;

        StringBuilder urlBuilder = new StringBuilder("https://api.example/Follow/add");
        urlBuilder.append("?").append("follow_ucid").append("=").append(feed.ucid);
        HttpRequest request = new HttpRequest(urlBuilder.toString(), HttpRequest.Method.POST);
        RequestExecutor.execute(request, new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // Mirrors unfollow: a ret of 2002 reverts to unfollowed and opens Login, any other
                // non-zero status reverts with the server's message, and status 0 keeps the
                // follow.
                if (apiResponse.ret == 2002) {
                    followButton.setBackgroundResource(R.drawable.button_yellow_radius_12);
                    Drawable icon = getResources().getDrawable(R.drawable.follow_icon);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    followButton.setCompoundDrawables(icon, null, null, null);
                    followButton.setText("关注");
                    feed.is_follow = 0;
                    PageRouter.getInstance().open("Login");
                } else if (apiResponse.status != 0) {
                    ToastUtil.makeToast(getContext(), apiResponse.errorMessage).show();
                    followButton.setBackgroundResource(R.drawable.button_yellow_radius_12);
                    Drawable icon = getResources().getDrawable(R.drawable.follow_icon);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    followButton.setCompoundDrawables(icon, null, null, null);
                    followButton.setText("关注");
                    feed.is_follow = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Restores the yellow follow button with its icon, again setting bounds so the
                // icon is drawn.
                ToastUtil.makeToast(getContext(), "关注失败").show();
                followButton.setBackgroundResource(R.drawable.button_yellow_radius_12);
                Drawable icon = getResources().getDrawable(R.drawable.follow_icon);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                followButton.setCompoundDrawables(icon, null, null, null);
                followButton.setText("关注");
                feed.is_follow = 0;
            }
        });
    }

    /**
     * For example, a click at 10,000 ms stores 10,000; a click at 11,500 is below 12,000 and is
     * dropped, and one at 12,000 goes through. The timestamp is updated before the login and state
     * checks, so even a click that stops there starts a new two-second window.
     */
    public void giveLike() {
        // 2 秒内的重复点击不处理
        long current = System.currentTimeMillis();
        if (current < lastClickTime + 2000) {
            return;
        } else {
            lastClickTime = current;
        }

        if (!UserManager.hasTokens()) {
            PageRouter.getInstance().open("Login");
            return;
        }

        // Already-liked feeds stop here, so the count is never raised twice for the same like.
        if (feed == null || feed.video_info.zan_status == 1) return;
        // The callbacks below change the feed the request is for, even after a rebind.
        final FeedModel.FeedBean feed = this.feed;

        // Cancelling first restarts the like animation from its beginning even if a previous run
        // is still playing.
        likeAnimation.cancelAnimation();
        likeAnimation.playAnimation();
        feed.video_info.zan_status = 1;
        // Optimistic count change: with zan_nums 5 the view shows 6 at once, and any rollback
        // below takes it back to 5.
        feed.video_info.zan_nums++;
        likeCountText.setText(String.valueOf(feed.video_info.zan_nums));

        final int type = 1;
        // Liking and unliking call the same endpoint; only ext_type differs, 1 here and 2 in
        // cancelLike.
        final int ext_type = 1;

        StringBuilder urlBuilder = new StringBuilder("https://api.example/zan/zan");
        urlBuilder.append("?").append("answer_id").append("=").append(feed.answer_id);
        urlBuilder.append("&").append("type").append("=").append(type);
        urlBuilder.append("&").append("ext_type").append("=").append(ext_type);
        HttpRequest request = new HttpRequest(urlBuilder.toString(), HttpRequest.Method.POST);
        RequestExecutor.execute(request, new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // A ret of 2002 reverts the like and opens Login without showing a toast.
                if (apiResponse.ret == 2002) {
                    likeAnimation.cancelAnimation();
                    likeAnimation.setProgress(0f);
                    feed.video_info.zan_status = 0;
                    feed.video_info.zan_nums--;
                    likeCountText.setText(String.valueOf(feed.video_info.zan_nums));
                    PageRouter.getInstance().open("Login");
                } else if (apiResponse.status != 0) {
                    ToastUtil.makeToast(getContext(), apiResponse.errorMessage).show();
                    // For a ret of 3102 the message is shown but the like is kept; every other
                    // non-zero status also reverts it, and status 0 keeps it.
                    if (apiResponse.ret != 3102) {
                        likeAnimation.cancelAnimation();
                        likeAnimation.setProgress(0f);
                        feed.video_info.zan_status = 0;
                        feed.video_info.zan_nums--;
                        likeCountText.setText(String.valueOf(feed.video_info.zan_nums));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the like is fully reverted, heart reset to progress 0 and the count
                // lowered again.
                ToastUtil.makeToast(getContext(), "点赞失败").show();
                likeAnimation.cancelAnimation();
                likeAnimation.setProgress(0f);
                feed.video_info.zan_status = 0;
                feed.video_info.zan_nums--;
                likeCountText.setText(String.valueOf(feed.video_info.zan_nums));
            }
        });
    }

    /**
     * Uses the same two-second window and lastClickTime as giveLike, so a cancel right after a
     * like is ignored.
     */
    public void cancelLike() {
        // 2 秒内的重复点击不处理
        long current = System.currentTimeMillis();
        if (current < lastClickTime + 2000) {
            return;
        } else {
            lastClickTime = current;
        }

        if (!UserManager.hasTokens()) {
            PageRouter.getInstance().open("Login");
            return;
        }

        // Returns when not liked, so the count is never lowered for a like that isn't there.
        if (feed == null || feed.video_info.zan_status == 0) return;
        // The callbacks below change the feed the request is for, even after a rebind.
        final FeedModel.FeedBean feed = this.feed;

        likeAnimation.cancelAnimation();
        // Progress 0 shows the empty heart at once, with no reverse animation.
        likeAnimation.setProgress(0f);
        feed.video_info.zan_status = 0;
        feed.video_info.zan_nums--;
        likeCountText.setText(String.valueOf(feed.video_info.zan_nums));

        final int type = 1;
        // ext_type 2 marks this as the unlike call to the shared zan endpoint.
        final int ext_type = 2;

        StringBuilder urlBuilder = new StringBuilder("https://api.example/zan/zan");
        urlBuilder.append("?").append("answer_id").append("=").append(feed.answer_id);
        urlBuilder.append("&").append("type").append("=").append(type);
        urlBuilder.append("&").append("ext_type").append("=").append(ext_type);
        HttpRequest request = new HttpRequest(urlBuilder.toString(), HttpRequest.Method.POST);
        RequestExecutor.execute(request, new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // A ret of 2002 puts the like back, with progress 1 and the count raised again,
                // and opens Login.
                if (apiResponse.ret == 2002) {
                    likeAnimation.cancelAnimation();
                    likeAnimation.setProgress(1f);
                    feed.video_info.zan_status = 1;
                    feed.video_info.zan_nums++;
                    likeCountText.setText(String.valueOf(feed.video_info.zan_nums));
                    PageRouter.getInstance().open("Login");
                } else if (apiResponse.status != 0) {
                    ToastUtil.makeToast(getContext(), apiResponse.errorMessage).show();
                    // For a ret of 3104 the message is shown but the unlike is kept; other
                    // non-zero status values restore the like.
                    if (apiResponse.ret != 3104) {
                        likeAnimation.cancelAnimation();
                        likeAnimation.setProgress(1f);
                        feed.video_info.zan_status = 1;
                        feed.video_info.zan_nums++;
                        likeCountText.setText(String.valueOf(feed.video_info.zan_nums));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failure restores the liked state: with a count of 6 lowered to 5 on click, it
                // goes back to 6 here.
                ToastUtil.makeToast(getContext(), "取消失败").show();
                likeAnimation.cancelAnimation();
                likeAnimation.setProgress(1f);
                feed.video_info.zan_status = 1;
                feed.video_info.zan_nums++;
                likeCountText.setText(String.valueOf(feed.video_info.zan_nums));
            }
        });
    }

}
