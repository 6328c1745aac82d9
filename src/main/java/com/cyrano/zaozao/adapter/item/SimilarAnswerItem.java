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
        final SimilarAnswerHolder dataHolder = (SimilarAnswerHolder) holder;
        dataHolder.webView = (BridgeWebView) convert.findViewById(R.id.web_view);
        dataHolder.avatarView = (ImageView) convert.findViewById(R.id.avatar);
        dataHolder.nameView = (TextView) convert.findViewById(R.id.name);
        dataHolder.describeView = (TextView) convert.findViewById(R.id.describe);
        dataHolder.dateView = (TextView) convert.findViewById(R.id.date);
    }

    public static class SimilarAnswerHolder extends ViewHolder {
        public BridgeWebView webView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView describeView;
        public TextView dateView;
    }
}
