/*
 * A centered placeholder that shows either a reload button or a loading view and forwards button
 * taps to one listener. showLoading and showReload each hide the other view, and hideAll hides
 * both.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrano.zaozao.R;

public class ReloadView extends LinearLayout {
    public interface ReloadListener {
        void onReloadClick();
    }

    private ReloadListener reloadListener;
    private View reloadButton;
    private View loadingView;

    public ReloadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Keeps the inflated button and loading view centered in this layout.
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.reload_layout, this);

        reloadButton = findViewById(R.id.reload);
        loadingView = findViewById(R.id.loading);

        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onReloadClick();
                }
            }
        });
    }

    public void setLoadingView(int res) {
        // Sets the loading view's background, replacing any earlier one.
        loadingView.setBackgroundResource(res);
    }

    public void showLoading() {
        reloadButton.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void showReload() {
        loadingView.setVisibility(GONE);
        reloadButton.setVisibility(VISIBLE);
    }

    public void hideAll() {
        loadingView.setVisibility(GONE);
        reloadButton.setVisibility(GONE);
    }

    public void setOnReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }
}
