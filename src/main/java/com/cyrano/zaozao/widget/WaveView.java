/*
 * Draws rings that grow from the view's center and fade out. start runs a self-posting runnable
 * that adds a ripple every spawnInterval ms. Each ripple grows from initialRadius to maxRadius and
 * fades from alpha 255 to 0 over duration ms. onDraw drops expired ripples and redraws every 10ms
 * while any remain. stop only halts spawning, so live ripples finish.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    private Paint mPaint;

    /**
     * Ring diameter as a share of the smaller side, used only when no explicit maximum radius was
     * set.
     */
    private float maxRadiusRate = 0.85f;
    private float initialRadius;
    private float maxRadius;
    /**
     * Lifetime of each ripple in milliseconds.
     */
    private long duration = 2000;
    private int spawnInterval = 500;
    private Interpolator mInterpolator;
    private List<Ripple> ripples;

    private Runnable waveRunnable;
    private boolean mIsRunning;
    private long lastWaveTime;
    /**
     * Set by setMaxRadius so a later size change keeps the explicit value.
     */
    private boolean hasMaxRadius;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = new LinearInterpolator();
        waveRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable posts itself again only while running, so stop ends the loop at the
                // next tick.
                if (mIsRunning) {
                    spawnRipple();
                    postDelayed(waveRunnable, spawnInterval);
                }
            }
        };

        ripples = new ArrayList<>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.FILL);
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!hasMaxRadius) {
            // For example a 400x300 view at 0.85 gives 300 * 0.85 / 2 = 127.5.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2f;
        }
    }

    public void setMaxRadiusRate(float rate) {
        // Takes effect only at the next size change, and only without an explicit maximum.
        maxRadiusRate = rate;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The first ripple spawns at once; the guard keeps a second call from starting another
            // chain.
            waveRunnable.run();
        }
    }

    public void stop() {
        // A pending callback still runs once but sees false and does nothing.
        mIsRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Ripple> ripplesIterator = ripples.iterator();
        while (ripplesIterator.hasNext()) {
            Ripple ripple = ripplesIterator.next();
            // A ripple is drawn until its age reaches duration, then removed.
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                mPaint.setAlpha(ripple.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, ripple.getRadius(), mPaint);
            } else {
                ripplesIterator.remove();
            }
        }
        if (ripples.size() > 0) {
            // Redraws keep going only while ripples remain, so an idle view stops redrawing.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        hasMaxRadius = true;
    }

    public void setSpeed(int interval) {
        spawnInterval = interval;
    }

    private void spawnRipple() {
        long now = System.currentTimeMillis();
        // A tick that comes less than spawnInterval ms after the last ripple adds nothing.
        if (now - lastWaveTime >= spawnInterval) {
            Ripple ripple = new Ripple();
            ripples.add(ripple);
            invalidate();
            lastWaveTime = now;
        }
    }

    private class Ripple {
        private long startTime = System.currentTimeMillis();

        public int getAlpha() {
            // Age as a fraction of duration; 500ms into 2000 gives 0.25, which with the linear
            // default yields alpha 191 and a radius a quarter of the way from initialRadius to
            // maxRadius.
            float normalizedTime = (float) (System.currentTimeMillis() - startTime) / duration;
            return (int) (255 * (1 - mInterpolator.getInterpolation(normalizedTime)));
        }

        public float getRadius() {
            float normalizedTime = (float) (System.currentTimeMillis() - startTime) / duration;
            return initialRadius + mInterpolator.getInterpolation(normalizedTime) * (maxRadius - initialRadius);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        // Null resets to linear, so Ripple always has an interpolator.
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }
}
