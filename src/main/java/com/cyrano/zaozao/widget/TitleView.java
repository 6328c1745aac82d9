/*
 * A title bar built from title_layout with back, title, more and share controls, all reporting to
 * one listener. Back and title taps always reach the listener. More and share taps reach it only
 * when it also implements MoreClickListener or ShareClickListener, so a host enables those actions
 * by picking the interface it implements.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.zaozao.R;

public class TitleView extends RelativeLayout {
    public interface TitleClickListener {
        void onBackClick();

        void onTitleClick();
    }

    /**
     * Extends the base listener so one object handles back, title and more taps.
     */
    public interface MoreClickListener extends TitleClickListener {
        void onMoreClick();
    }

    public interface ShareClickListener extends TitleClickListener {
        void onShareClick();
    }

    /**
     * May be null, in which case every tap is ignored.
     */
    private TitleClickListener titleClickListener;

    private View backView;
    private TextView titleView;
    private TextView moreView;
    private View shareView;

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_layout, this);

        backView = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        moreView = findViewById(R.id.more);
        shareView = findViewById(R.id.share);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onBackClick();
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick();
                }
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that does not implement MoreClickListener gets nothing from this tap.
                if (titleClickListener != null && titleClickListener instanceof MoreClickListener) {
                    ((MoreClickListener) titleClickListener).onMoreClick();
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null && titleClickListener instanceof ShareClickListener) {
                    ((ShareClickListener) titleClickListener).onShareClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int res) {
        titleView.setText(res);
    }

    public void showTitle() {
        titleView.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        // INVISIBLE keeps the title's space, so the other bar items do not move.
        titleView.setVisibility(INVISIBLE);
    }

    /**
     * Both setMore overloads also make the control visible.
     */
    public void setMore(String more) {
        moreView.setText(more);
        moreView.setVisibility(VISIBLE);
    }

    public void setMore(int res) {
        moreView.setText(res);
        moreView.setVisibility(VISIBLE);
    }

    @SuppressWarnings("deprecation")
    public void setMoreIcon(String more, int res) {
        moreView.setText(more);
        // Uses the deprecated getDrawable(int) form, which is why the warning is suppressed.
        Drawable moreIcon = getResources().getDrawable(res);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used; the icon sits left of the text.
        moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
        moreView.setCompoundDrawables(moreIcon, null, null, null);
        moreView.setVisibility(VISIBLE);
    }

    public void setOnTitleClickListener(TitleClickListener listener) {
        titleClickListener = listener;
    }
}
