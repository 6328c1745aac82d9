/*
 * A floating panel built from float_layout with two sections, an into-chat card and a notification
 * card. The host fills in their text and images and toggles each section's visibility. A tap on
 * either section goes to the same single listener.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.zaozao.R;

public class FloatView extends RelativeLayout {
    public interface FloatClickListener {
        void onFloatClick();
    }

    /**
     * May be null, in which case taps on both sections are ignored.
     */
    private FloatClickListener clickListener;

    private View intoChatView;
    private View notifyChatView;

    private TextView timeView;
    private ImageView avatarView;
    private TextView stateView;

    private ImageView notifyAvatarView;
    private TextView notifyNumView;

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout to this view; it must run before the lookups below, which search
        // these children.
        inflate(context, R.layout.float_layout, this);

        intoChatView = findViewById(R.id.intochat);
        notifyChatView = findViewById(R.id.notifychat);

        timeView = findViewById(R.id.time);
        avatarView = findViewById(R.id.avatar);
        stateView = findViewById(R.id.state);

        notifyAvatarView = findViewById(R.id.notifyAvatar);
        notifyNumView = findViewById(R.id.notifyNum);

        // Both sections call the same callback, so the listener cannot tell which one was tapped.
        intoChatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFloatClick();
                }
            }
        });
        notifyChatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFloatClick();
                }
            }
        });
    }

    public void showIntoChat() {
        intoChatView.setVisibility(VISIBLE);
    }

    public void hideIntoChat() {
        // GONE also frees the section's space in the RelativeLayout.
        intoChatView.setVisibility(GONE);
    }

    public void showNotifyChat() {
        notifyChatView.setVisibility(VISIBLE);
    }

    public void hideNotifyChat() {
        notifyChatView.setVisibility(GONE);
    }

    /**
     * Returns the live view so the caller can load an image into it directly.
     */
    public ImageView getAvatar() {
        return avatarView;
    }

    public ImageView getNotifyAvatar() {
        return notifyAvatarView;
    }

    public void setTime(String text) {
        timeView.setText(text);
    }

    public void setState(String text) {
        stateView.setText(text);
    }

    public void setNotifyNum(String text) {
        notifyNumView.setText(text);
    }

    public void showNotifyNum() {
        notifyNumView.setVisibility(VISIBLE);
    }

    public void hideNotifyNum() {
        notifyNumView.setVisibility(GONE);
    }

    public void setOnFloatClickListener(FloatClickListener listener) {
        clickListener = listener;
    }
}
