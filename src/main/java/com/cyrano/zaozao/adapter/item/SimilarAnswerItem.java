/*
 * Binds the similar-answer row layout: newHolder gives a SimilarAnswerHolder, and bindView looks
 * up the web view, the avatar and three text views in the inflated row and keeps them on that
 * holder, so later binds skip the lookups.
 */
package com.cyrano.zaozao.adapter.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.zaozao.R;
import com.prilazo.jsbridge.BridgeWebView;

public class SimilarAnswerItem extends ItemBinder {
    @Override
    public int getLayoutId() {
        return R.layout.similar_answer_list_item;
    }

    @Override
    protected ViewHolder newHolder() {
        return new SimilarAnswerHolder();
    }

    @Override
    protected void bindView(ViewHolder holder, View convert) {
        super.bindView(holder, convert);
        // The cast holds because createHolder passes in the holder that this class's newHolder
        // made.
        final SimilarAnswerHolder dataHolder = (SimilarAnswerHolder) holder;
        // These ids must exist in similar_answer_list_item, or findViewById returns null and the
        // field stays null.
        dataHolder.webView = convert.findViewById(R.id.web_view);
        dataHolder.avatarView = convert.findViewById(R.id.avatar);
        dataHolder.nameView = convert.findViewById(R.id.name);
        dataHolder.describeView = convert.findViewById(R.id.describe);
        dataHolder.dateView = convert.findViewById(R.id.date);
    }

    public static class SimilarAnswerHolder extends ViewHolder {
        public BridgeWebView webView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView describeView;
        public TextView dateView;
    }
}
