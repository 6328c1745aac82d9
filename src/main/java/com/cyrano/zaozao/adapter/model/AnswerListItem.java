/*
 * Shows one AnswerModel in a similar-answer row: ItemModel.getView supplies a SimilarAnswerHolder
 * built by SimilarAnswerItem, and bindData logs a display event and then fills the web view, the
 * texts and the avatar from the answer.
 */
package com.cyrano.zaozao.adapter.model;

import android.graphics.drawable.Drawable;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.item.ItemBinder;
import com.cyrano.zaozao.adapter.item.SimilarAnswerItem;
import com.cyrano.zaozao.video2.VideoBridge;

import java.util.HashMap;
import java.util.Map;

public class AnswerListItem extends ItemModel<SimilarAnswerItem.SimilarAnswerHolder> {

    private AnswerModel answer;

    public AnswerListItem(AnswerModel answer) {
        this.answer = answer;
    }

    @Override
    protected void bindData(int position, SimilarAnswerItem.SimilarAnswerHolder holder) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("answer_id", answer.getId());
        // This runs on every bind, so a row that scrolls back into view logs the event again for
        // the same answer_id.
        AnalyticsProvider.getInstance().getAnalytics().onEvent("Question_Display", arguments);

        // The answer content is loaded as an HTML string with no base URL and no history URL.
        holder.webView.loadDataWithBaseURL(null, answer.getContent(), "text/html", "UTF-8", null);
        holder.describeView.setText(answer.getTitle());
        holder.nameView.setText(answer.getName());
        holder.dateView.setText(answer.getDate());
        Drawable drawable = holder.avatarView.getResources().getDrawable(R.drawable.avatar_default);
        // The default avatar drawable is passed to the image loader along with the URL.
        ImageHolder.getInstance().getImpl().loadImage(answer.getAvatarUrl(), holder.avatarView, drawable);
        holder.webView.setHandler(new VideoBridge());
    }

    @Override
    protected Class<? extends ItemBinder> getItemClass() {
        return SimilarAnswerItem.class;
    }
}
