/*
 * Reacts to each state the player reports: it hides the cover once playback starts and shows the
 * pause icon whenever the player rests (idle, paused, completed, error). A confirmed single tap is
 * turned into pause or start of the VideoPlayer it is attached to.
 */
package com.cyrano.zaozao.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyrano.zaozao.R;
import com.cyrano.zaozao.video.controller.BaseVideoController;
import com.cyrano.zaozao.video.player.VideoPlayer;

/**
 * Overlay of VideoActivity's player: a cover image until the picture shows, and a pause icon. A
 * tap pauses or plays the player it lies on.
 */
public class VideoController extends BaseVideoController implements BaseVideoController.DoubleClickListener {

    private ImageView coverImage;
    private View pauseIcon;

    public VideoController(Context context) {
        super(context);
        // Registers itself for taps; the base class reports a single tap only after the double-tap
        // timeout, and double taps are ignored here.
        setOnDoubleClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs from the base constructor, after super.initView has inflated the layout; these
        // fields have no initialisers, so the values set here survive the rest of construction.
        coverImage = (ImageView) rootView.findViewById(R.id.thumb);
        pauseIcon = rootView.findViewById(R.id.pause_icon);
    }

    public ImageView getImageView() {
        return coverImage;
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // Cover shows until playing (3); the pause icon shows when idle, paused, completed or failed.
        if (playState == VideoPlayer.STATE_PLAYING) {
            coverImage.setVisibility(View.GONE);
        }
        pauseIcon.setVisibility(playState == VideoPlayer.STATE_ERROR || playState == VideoPlayer.STATE_IDLE
                || playState == VideoPlayer.STATE_PAUSED || playState == VideoPlayer.STATE_COMPLETED ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSingleClick() {
        // Acts only when the direct parent is a VideoPlayer, as setVideoController arranges;
        // buffering counts as playing, so a tap during a stall pauses.
        if (getParent() instanceof VideoPlayer) {
            VideoPlayer player = (VideoPlayer) getParent();
            if (player.isPlaying() || player.isBufferingPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    @Override
    public void onDoubleClick() {
    }
}
