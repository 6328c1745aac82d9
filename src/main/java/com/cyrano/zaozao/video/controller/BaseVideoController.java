/*
 * Base for player overlays: it inflates the subclass's layout into itself and routes all its
 * touches through a GestureDetector, which turns them into single-tap and double-tap callbacks for
 * one registered listener. Subclasses supply getLayoutId and override setPlayState to react to the
 * states the player reports.
 */
package com.cyrano.zaozao.video.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Overlay a VideoPlayer lays over its picture. The player reports its state through setPlayState:
 * -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 buffering,
 * 7 buffered. A tap is told apart from a double tap: a single tap is reported only once the
 * double-tap timeout has passed without a second tap.
 */
public abstract class BaseVideoController extends FrameLayout {

    public interface DoubleClickListener {
        void onDoubleClick();

        void onSingleClick();
    }

    protected View rootView;

    private DoubleClickListener doubleClickListener;

    private GestureDetector gestureDetector;

    public BaseVideoController(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN is required; otherwise the view receives none of the
                // gesture's later events and no tap is ever detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
        // Called from the constructor, so a subclass's initView runs before that subclass's own
        // field initialisers and constructor body.
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        // Passing this as the root with attachToRoot true adds the layout as a child and returns
        // the root, so rootView is the controller itself.
        rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector; the true it returns for the down event keeps the rest
        // of the gesture coming to this view.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    /**
     * Does nothing by default; the player calls it on every state change and once when the
     * controller is set.
     */
    public void setPlayState(int playState) {
    }
}
