/*
 * Turns a list of feed rows and an optional list of subjects into RecyclerView rows. The rows are
 * an optional Banner header, one row per feed entry laid out by its type, and a single trailing
 * footer that shows either a loading state or a load-error state. setFeedModel grows the row list
 * at the front and appendFeeds at the back, while removeItem and showLoadError change single rows.
 * Every adapter position maps to a row index by subtracting headerCount(). Clicks on the footer in
 * the error state clear the error, clicks on video rows open a player page, and every non-header
 * click is then passed to the registered listener.
 */
package com.cyrano.zaozao.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.cyrano.zaozao.widget.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed list of FeedTabPage. Positions: 0 is the subject header (a Banner) when the first model
 * has subjects, then the feed rows, then one footer (loading more / load error). The adapter keeps
 * its own copy of the rows; a later setFeedModel puts its rows in front.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; TYPE_TIP is chosen for rows whose type is "tip".
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_TIP = 2;
    private static final int TYPE_FOOTER = 3;

    private Context context;
    /**
     * The adapter's own row list; row i sits at adapter position i + headerCount().
     */
    private List<FeedModel.FeedBean> feeds = new ArrayList<>();
    /**
     * Replaced only while feeds is empty, so the header keeps the first model's subjects.
     */
    private List<FeedModel.SubjectBean> subjects = new ArrayList<>();
    /**
     * Footer state: set by showLoadError, cleared by setFeedModel, appendFeeds and a tap on the
     * footer.
     */
    private boolean loadError;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FeedAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Subjects are taken only when no rows exist yet, so the subjects of later models are ignored.
     * New rows go in front and keep their order, e.g. rows [A, B] plus model rows [C, D] give [C,
     * D, A, B]. A full notify is used because the header and footer may appear at the same time.
     */
    public void setFeedModel(FeedModel feedModel) {
        if (feeds.isEmpty()) {
            subjects.clear();
            subjects.addAll(feedModel.subjectItems);
        }
        feeds.addAll(0, feedModel.feedItems);
        loadError = false;
        notifyDataSetChanged();
    }

    /**
     * New rows land after the existing ones and before the footer; a pending error state is
     * dropped so the footer shows loading again.
     */
    public void appendFeeds(List<FeedModel.FeedBean> items) {
        loadError = false;
        feeds.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Takes an adapter position, not a row index; with a header, position 3 removes row 2. Header
     * and footer positions fall outside the row range and are ignored.
     */
    public void removeItem(int position) {
        int index = position - headerCount();
        if (index >= 0 && index < feeds.size()) {
            feeds.remove(index);
            notifyItemRemoved(position);
        }
    }

    /**
     * Only the footer, always the last position, is rebound. When there are no rows the count is 0
     * and nothing is notified, but the flag still holds for the next bind.
     */
    public void showLoadError() {
        loadError = true;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private int headerCount() {
        return subjects.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // No rows means no header and no footer either, even when subjects exist. With 1 subject
        // header and 5 rows the count is 1 + 5 + 1 = 7, and the footer sits at position 6.
        return feeds.isEmpty() ? 0 : headerCount() + feeds.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer are checked before the row lookup, so feeds.get is never called with
        // the footer's index.
        if (position < headerCount()) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Only "tip" rows get their own layout; banner, video and every other type share
        // feed_item.
        return "tip".equals(feeds.get(position - headerCount()).type) ? TYPE_TIP : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            // The header is built in code rather than inflated, with its height taken from a
            // dimension resource.
            view = new Banner(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.appcore_feed_banner_height)));
        } else if (viewType == TYPE_TIP) {
            view = LayoutInflater.from(context).inflate(R.layout.feed_tip_item, parent, false);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.feed_footer, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            ((Banner) holder.itemView).setSubjects(subjects);
            return;
        }
        if (viewType == TYPE_FOOTER) {
            // In the error state the spinner is hidden and the error text replaces the loading
            // text.
            holder.loadingView.setVisibility(loadError ? View.GONE : View.VISIBLE);
            holder.titleView.setText(loadError ? R.string.appcore_feed_load_error : R.string.appcore_feed_loading);
        } else if (viewType == TYPE_ITEM) {
            bindFeed(holder, feeds.get(position - headerCount()));
        }
        // The position is read at click time through getAdapterPosition because rows shift after
        // inserts and removals. NO_POSITION means the holder is no longer bound to a row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // A footer tap in the error state rebinds the footer as loading; the listener
                // below still runs, and the page uses that call to request more rows.
                if (getItemViewType(pos) == TYPE_FOOTER && loadError) {
                    loadError = false;
                    notifyItemChanged(pos);
                } else if (getItemViewType(pos) == TYPE_ITEM && "video".equals(feeds.get(pos - headerCount()).type)) {
                    openVideo(feeds.get(pos - headerCount()));
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    /**
     * Picks a title, content, image and info line by row type; any null or empty value hides its
     * view through setText or the image check.
     */
    private void bindFeed(ViewHolder holder, FeedModel.FeedBean feed) {
        String title;
        String content;
        String image = null;
        String info;
        if ("question".equals(feed.type)) {
            title = feed.question_title;
            // A non-empty answer title is preferred, and the answer text is the fallback.
            content = TextUtils.isEmpty(feed.answer_title) ? feed.answer_content : feed.answer_title;
            // The video poster is used only when has_video is 1 and video info was parsed;
            // otherwise the answer image is used.
            image = feed.has_video == 1 && feed.video_info != null ? feed.video_info.poster_url : feed.answer_img;
            info = join(feed.nickname, feed.answer_nums, "回答", feed.zan_nums, "赞");
        } else if ("subject".equals(feed.type)) {
            title = feed.title;
            content = feed.titleList == null ? "" : TextUtils.join("\n", feed.titleList);
            info = join(null, feed.content_nums, "内容", feed.browse_nums, "浏览");
        } else if ("im".equals(feed.type)) {
            title = feed.title;
            content = feed.desc_text;
            image = feed.owner_avatar;
            info = join(feed.owner_nickname + " " + feed.owner_user_title, feed.browse_nums, "浏览", null, null);
        } else if ("video".equals(feed.type)) {
            title = feed.question_title;
            content = feed.nickname;
            image = feed.video_info != null ? feed.video_info.poster_url : null;
            // The video counts are ints turned into strings, so a count of 0 still shows as "0",
            // while an empty string count in other types is dropped by join.
            info = feed.video_info != null ? join(null, String.valueOf(feed.video_info.zan_nums), "赞",
                    String.valueOf(feed.video_info.browse_nums), "播放") : "";
        } else {
            // banner: the picture alone
            title = null;
            content = null;
            image = feed.img;
            info = null;
        }
        setText(holder.titleView, title);
        setText(holder.contentView, content);
        setText(holder.infoView, info);
        if (TextUtils.isEmpty(image)) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            Drawable placeholder = context.getResources().getDrawable(R.drawable.avatar_default);
            ImageHolder.getInstance().getImpl().loadImage(image, holder.imageView, placeholder);
        }
    }

    /**
     * Builds the info line from an optional lead text and up to two count-plus-unit pairs,
     * separated by " · ". Any empty part is skipped, so no separator ever leads. For example, a
     * null lead with counts "12" and "40" gives "12" + unit1 + " · 40" + unit2.
     */
    private static String join(String lead, String count1, String unit1, String count2, String unit2) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(lead)) {
            sb.append(lead.trim());
        }
        if (!TextUtils.isEmpty(count1)) {
            sb.append(sb.length() > 0 ? " · " : "").append(count1).append(unit1);
        }
        if (!TextUtils.isEmpty(count2)) {
            sb.append(sb.length() > 0 ? " · " : "").append(count2).append(unit2);
        }
        return sb.toString();
    }

    /**
     * Hides the view for null or empty text, so empty fields take no space in the row.
     */
    private static void setText(TextView view, String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    /**
     * Opens the page registered as "VidePlace" with the whole row passed as a Parcelable, plus a
     * flag saying it came from the feed.
     */
    private void openVideo(FeedModel.FeedBean feed) {
        Bundle args = new Bundle();
        args.putBoolean("FROM_FEED", true);
        args.putParcelable("VIDEO_BEAN", feed);
        PageRouter.getInstance().open("VidePlace", args);
    }

    /**
     * Every type shares this holder; a field stays null when the inflated view has no child with
     * that id, and binding touches only the fields that the view type uses.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView infoView;
        ImageView imageView;
        View loadingView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            infoView = itemView.findViewById(R.id.info);
            imageView = itemView.findViewById(R.id.image);
            loadingView = itemView.findViewById(R.id.loading);
        }
    }
}
