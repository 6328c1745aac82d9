/*
 * Plays one video, named by the "videoId" intent extra, and decides from the current network
 * whether to play at once, ask the user first, or show a reload prompt. init() picks the first UI
 * state and sets a listener that reapplies the same three handlers whenever a connectivity
 * broadcast arrives. loadVideo() queries VideoParser on a worker thread, at most once, and sends
 * the result through MessageHandler back to the UI thread. There playVideo() sets up the
 * controller and cover, then starts on wifi or shows the confirm tips with the remaining size on
 * mobile data. The lifecycle callbacks pause, resume and release the player, and register the
 * receiver.
 */
package com.cyrano.zaozao.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.video.VideoParser;
import com.cyrano.client.video.parse.model.VideoPlayInfo;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.video.player.VideoPlayer;
import com.cyrano.zaozao.video.util.VideoUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VideoActivity extends Activity implements View.OnClickListener {
    /**
     * Built in onCreate on the main thread, so the Handler is bound to the main looper and
     * playVideo runs on the UI thread.
     */
    private MessageHandler messageHandler;
    private String videoId, answerId;
    private VideoController playerController;
    private VideoPlayer player;
    private LinearLayout confirmLayout;
    private NetWorkStateReceiver networkReceiver;
    /**
     * Stays null until init() runs, which is why the receiver checks it before use.
     */
    private VideoListener listener;
    private LinearLayout tipsLayout;
    private LinearLayout reloadLayout;
    private TextView sizeText, reloadText;
    // Set on the worker thread, read on the UI thread.
    private volatile VideoPlayInfo videoInfo;
    // Set once the first request starts, so a connectivity broadcast during it starts no second one.
    private boolean videoRequested;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // A missing "aid" only ends up as a null value in the analytics maps. A missing "videoId"
        // makes loadVideo toast and finish.
        answerId = getIntent().getStringExtra("aid");
        videoId = getIntent().getStringExtra("videoId");
        // Must exist before init(), because init() may start the request whose result is sent to
        // this handler.
        messageHandler = new MessageHandler(this);
        init();
    }

    private void init() {
        player = findViewById(R.id.videoPlayer);
        tipsLayout = findViewById(R.id.layout_tips);
        confirmLayout = findViewById(R.id.confirm);
        sizeText = findViewById(R.id.size);
        reloadLayout = findViewById(R.id.layout_reload);
        reloadText = findViewById(R.id.reload);
        confirmLayout.setOnClickListener(this);
        reloadText.setOnClickListener(this);
        // network type: -1 none, 0 mobile data, 1 wifi
        if (networkType() == -1) {
            showReloadLayout();
        } else if (networkType() == 0) {
            hideReloadAndLoad();
        } else if (networkType() == 1) {
            hideAllTipsAndLoad();
        }

        setListener(new VideoListener() {
            @Override
            public void onNetworkChanged(int state) {
                if (state == -1) {
                    showReloadLayout();
                } else if (state == 0) {
                    hideReloadAndLoad();
                } else if (state == 1) {
                    hideAllTipsAndLoad();
                }
            }
        });
    }

    private void showReloadLayout() {
        // After playback has completed, losing the network changes nothing on screen.
        if (!player.isCompleted()) {
            if (player.isPlaying() || player.isBufferingPlaying()) {
                player.pause();
            }
            if (tipsLayout.getVisibility() == View.VISIBLE) {
                tipsLayout.setVisibility(View.GONE);
            }
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideReloadAndLoad() {
        // On mobile data, playback is paused and the user must confirm again. Video info is
        // requested only while none has been loaded yet, and only once (see loadVideo).
        if (!player.isCompleted()) {
            if (player.isPlaying() || player.isBufferingPlaying()) {
                player.pause();
            }
            if (reloadLayout.getVisibility() == View.VISIBLE) {
                reloadLayout.setVisibility(View.GONE);
            }
            if (videoInfo == null) {
                loadVideo();
            }
        }
    }

    /**
     * On wifi this only clears the overlays and loads. It does not resume a paused player; that
     * happens through the reload tap or playVideo.
     */
    private void hideAllTipsAndLoad() {
        if (reloadLayout.getVisibility() == View.VISIBLE) {
            reloadLayout.setVisibility(View.GONE);
        }
        if (tipsLayout.getVisibility() == View.VISIBLE) {
            tipsLayout.setVisibility(View.GONE);
        }
        if (videoInfo == null) {
            loadVideo();
        }
    }

    private void loadVideo() {
        // Covers both a null and an empty extra.
        if (TextUtils.isEmpty(videoId)) {
            ToastUtil.makeToast(this, "抱歉，该视频不存在").show();
            this.finish();
        } else if (!videoRequested) {
            videoRequested = true;
            ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
                @Override
                public void run() {
                    // Blocking call on the worker thread. Each request passes a fresh random UUID
                    // as its first argument.
                    videoInfo = VideoParser.query(UUID.randomUUID().toString(), videoId);
                    // videoRequested stays true here, so the activity finishes without a retry.
                    if (videoInfo == null) {
                        VideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.makeToast(VideoActivity.this, "该视频正在审核中...").show();
                                VideoActivity.this.finish();
                            }
                        });
                    } else {
                        Message msg = Message.obtain();
                        // What 0 is the only case MessageHandler handles. It carries the
                        // VideoPlayInfo.
                        msg.what = 0;
                        msg.obj = videoInfo;
                        messageHandler.sendMessage(msg);
                    }
                }
            });
        }
    }


    /**
     * Example: a size of 5,242,880 bytes at position 50,000 of 200,000 gives 0.75 remaining, so
     * 3.75 MB is formatted as "3.8M". A size of exactly 1,048,576 bytes goes to the KB branch as
     * "1024.0KB". String.format uses the default locale, so the decimal separator may be a comma.
     */
    public void updateRemainingSize() {
        // Only reached from playVideo, after videoInfo has been set, so it is non-null here.
        long totalSize = videoInfo.getSize();
        // A zero size leaves the previous text in place.
        if (totalSize == 0) {
            return;
        }
        // Share of the video not yet played, from play position over length (a fraction, not
        // bytes over milliseconds).
        float remainingPercent = player.getDuration() > 0 ? 1f - (float) player.getCurrentPosition() / player.getDuration() : 1f;
        String fileSize;

        if (totalSize > 1024 * 1024) {
            fileSize = String.format("%.1f", (double) totalSize * remainingPercent / 1024 / 1024) + "M";
        } else {
            fileSize = String.format("%.1f", (double) totalSize * remainingPercent / 1024) + "KB";
        }
        sizeText.setText(fileSize);
    }

    public void playVideo(String url, String coverUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("videoID", videoId);
        map.put("answer_id", answerId);
        AnalyticsProvider.getInstance().getAnalytics().trackEvent("PlaySuc_Click", map);

        // A new controller is built on every call and replaces the old one on the player.
        playerController = new VideoController(this);
        player.setVideoController(playerController);
        player.setUrl(url);
        ImageHolder.getInstance().getImpl().loadImage(coverUrl, playerController.getImageView(),
                null);
        // With no network (-1), neither playback nor the tips are shown.
        if (networkType() == 1) {
            player.start();
        } else if (networkType() == 0) {
            tipsLayout.setVisibility(View.VISIBLE);
            updateRemainingSize();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> map = new HashMap<>();
        map.put("videoID", videoId);
        map.put("answer_id", answerId);
        AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_VideoPlay", map);
        // The same receiver instance is reused across resumes.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once. The listener then reruns one of the three handlers, and videoRequested keeps that
        // rerun from sending a second request.
        registerReceiver(networkReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart follows onStop, so this undoes the pause made there.
        player.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        // The receiver is non-null once onResume has run at least once.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // The confirm tap starts playback whatever the current network is.
        if (v == confirmLayout) {
            tipsLayout.setVisibility(View.GONE);
            player.start();
        } else if (v == reloadText) {
            // On mobile data or with no network the tap is ignored. This method never hides the
            // reload layout itself; the listener hides it when the network changes.
            if (networkType() != 1) {
                return;
            }
            // Only the idle and paused states are acted on. Any other player state leaves the tap
            // without effect.
            if (player.isIdle()) {
                player.start();
            } else if (player.isPaused()) {
                player.restart();
            }
        }
    }

    /**
     * The network as this screen tells it apart: -1 none, 0 mobile data, 1 wifi (or another
     * unmetered link).
     */
    private int networkType() {
        // NETWORK_ERROR and NETWORK_NONE both collapse to -1. Every type other than NETWORK_MOBILE
        // becomes 1.
        int type = VideoUtils.getNetworkType(this);
        if (type == VideoUtils.NETWORK_ERROR || type == VideoUtils.NETWORK_NONE) {
            return -1;
        }
        return type == VideoUtils.NETWORK_MOBILE ? 0 : 1;
    }

    private void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Static, and it holds the activity only weakly, so a queued message does not keep a finished
     * activity alive.
     */
    static class MessageHandler extends Handler {
        private WeakReference<VideoActivity> activityRef;

        public MessageHandler(VideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    VideoPlayInfo videoInfo = (VideoPlayInfo) msg.obj;
                    activityRef.get().playVideo(videoInfo.getUrl(), videoInfo.getPosterUrl());
                    break;
            }

        }
    }

    /**
     * An inner class, so it reads the enclosing activity's listener and networkType().
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int state = networkType();
                if (listener != null) {
                    listener.onNetworkChanged(state);
                }
            }

        }
    }

    /**
     * State is the networkType(): -1 none, 0 mobile data, 1 wifi.
     */
    interface VideoListener {
        /**
         * Called on the main thread from onReceive, so implementations may touch views directly.
         */
        void onNetworkChanged(int state);
    }
}
