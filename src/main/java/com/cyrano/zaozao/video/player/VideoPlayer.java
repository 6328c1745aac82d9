/*
 * Drives one MediaPlayer through the state field and passes every change to the controller through
 * setState, which also keeps the screen on while playing when the config asks. start opens a new
 * MediaPlayer when none fits the current url and otherwise resumes it; prepareAsync finishes in
 * onPrepared, which plays only if startWhenPrepared is still set. The Surface follows the
 * TextureView's lifetime and is attached to whichever player exists. The video size, the view size
 * and screenScale feed applyScale, which sets the texture's transform.
 */
package com.cyrano.zaozao.video.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.video.controller.BaseVideoController;
import com.cyrano.zaozao.video.player.config.PlayerConfig;
import com.cyrano.zaozao.video.player.config.PlayerConfigBuilder;

/**
 * Plays one video at a time with Android's MediaPlayer on a TextureView, with a
 * BaseVideoController laid over it. States, as reported to the controller: -1 error, 0 idle,
 * 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 buffering, 7 buffered.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    /** Fits the whole picture in the view, keeping its ratio. */
    public static final int SCREEN_SCALE_DEFAULT = 0;
    /** Stretches the picture to the view. */
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    /** Fills the view keeping the ratio; what does not fit is cut off. */
    public static final int SCREEN_SCALE_CENTER_CROP = 6;

    /**
     * Built without withDefaults, so both flags are false; looping is read when open() creates a
     * player, so a new config's looping takes effect on the next open.
     */
    private PlayerConfig config = new PlayerConfigBuilder().build();
    private BaseVideoController controller;
    private TextureView textureView;
    /**
     * Wraps the TextureView's SurfaceTexture while it exists; null before it becomes available and
     * after it is destroyed.
     */
    private Surface surface;
    private MediaPlayer mediaPlayer;

    private String url;
    /** The url the media player was opened with. */
    private String openedUrl;
    private int state = STATE_IDLE;
    /** Start once prepared: set by start() while preparing. */
    private boolean startWhenPrepared;
    private int screenScale = SCREEN_SCALE_DEFAULT;
    /**
     * Size reported by the MediaPlayer; 0 until known and reset on every open, so a previous
     * video's ratio is never applied.
     */
    private int videoWidth, videoHeight;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayerConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Brings the new controller up to date at once, since it only hears about later changes
        // through setState.
        controller.setPlayState(state);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setScreenScale(int screenScale) {
        this.screenScale = screenScale;
        applyScale();
    }

    /**
     * Plays the url set last: opens it when it is not the one loaded (or after an error, release
     * or idle), otherwise continues where the video stands.
     */
    public void start() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Example: a new url set while a video plays differs from openedUrl, so the old player is
        // released and the new url opened; the same url while paused falls through to the last
        // branch and continues.
        if (mediaPlayer == null || state == STATE_IDLE || state == STATE_ERROR || !url.equals(openedUrl)) {
            open();
        } else if (state == STATE_PREPARING) {
            // The player cannot start before it is prepared; the flag makes onPrepared start it.
            startWhenPrepared = true;
        } else if (state != STATE_PLAYING && state != STATE_BUFFERING) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    /**
     * Continues a paused video (the reload of a screen after the network came back).
     */
    public void restart() {
        start();
    }

    public void pause() {
        // There is nothing to pause yet; clearing the flag makes onPrepared stop at PREPARED, from
        // where resume() or start() can play.
        if (state == STATE_PREPARING) {
            startWhenPrepared = false;
        } else if (state == STATE_PLAYING || state == STATE_BUFFERING || state == STATE_BUFFERED) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * Host came back to the front: a video paused (or paused while preparing) plays on.
     */
    public void resume() {
        // PREPARED is reached when pause() ran during preparing; other states, such as idle or
        // completed, are left to start().
        if (state == STATE_PAUSED || state == STATE_PREPARED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // With the player gone, openedUrl null and the state IDLE, the next start() always opens
        // afresh, even for the same url.
        openedUrl = null;
        startWhenPrepared = false;
        setState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * True from the prepared state on, until released or failed.
     */
    public boolean isPrepared() {
        // Relies on the state order: 2 to 7 all come after preparing, while error (-1), idle (0)
        // and preparing (1) are below.
        return mediaPlayer != null && state >= STATE_PREPARED;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING;
    }

    /** Play position in milliseconds; 0 before prepared. */
    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Length in milliseconds; 0 before prepared. */
    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    private void open() {
        if (mediaPlayer != null) {
            // The old player is released before the new one is made, so at most one MediaPlayer is
            // held.
            mediaPlayer.release();
        }
        videoWidth = videoHeight = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setLooping(config.looping);
        openedUrl = url;
        // Every open plays as soon as it is prepared unless pause() clears this flag first.
        startWhenPrepared = true;
        try {
            mediaPlayer.setDataSource(url);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // PREPARING is set before prepareAsync, so a pause() or start() that arrives before
            // onPrepared already sees it.
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger2.error("open video failed:" + e);
            setState(STATE_ERROR);
        }
    }

    private void setState(int state) {
        this.state = state;
        // Keep-screen-on is recomputed on every transition, so it is dropped as soon as the state
        // leaves PLAYING, including during buffering.
        setKeepScreenOn(config.screenOnWhilePlaying && state == STATE_PLAYING);
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(STATE_PREPARED);
        // Goes through PREPARED so the controller sees it, then plays at once if a start was asked
        // for.
        if (startWhenPrepared) {
            mp.start();
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.error("video error:" + what + "," + extra);
        setState(STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering is tracked only from PLAYING; a stall while paused keeps the state PAUSED.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == STATE_PLAYING) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == STATE_BUFFERING) {
            // BUFFERED reaches the controller only as a passing step before PLAYING.
            setState(STATE_BUFFERED);
            setState(STATE_PLAYING);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale();
    }

    /**
     * A TextureView stretches the picture to its size; the matrix undoes that as the scale asks.
     */
    private void applyScale() {
        int w = textureView.getWidth(), h = textureView.getHeight();
        Matrix matrix = new Matrix();
        // Until both sizes are known, and always for MATCH_PARENT, the identity matrix is kept,
        // which leaves the picture stretched to the view.
        if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0 && screenScale != SCREEN_SCALE_MATCH_PARENT) {
            float sx = (float) w / videoWidth, sy = (float) h / videoHeight;
            // Example: a 1080x1920 view and a 1920x1080 video give sx 0.5625 and sy 1.78; fitting
            // takes 0.5625, so the picture is 1080x607.5, while center crop takes 1.78, so it is
            // 3413x1920 and the sides are cut off.
            float s = screenScale == SCREEN_SCALE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
            // The matrix acts on the already stretched picture, so the target size s*videoWidth is
            // divided by w; with the example, fitting gives x 1.0 and y 0.316, pivoted at the
            // centre so the picture stays centred.
            matrix.setScale(s * videoWidth / w, s * videoHeight / h, w / 2f, h / 2f);
        }
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is made for each texture; it is attached now if a player exists, or later
        // by open().
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        applyScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the Surface is released, so it is never left drawing into
        // a released surface.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
