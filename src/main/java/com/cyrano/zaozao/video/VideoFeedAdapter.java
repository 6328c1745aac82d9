/*
 * Shows feed entries one video page per item, binding each entry's question title, poster, author,
 * like and share counts and follow state into an inflated item layout. Entries are only ever
 * appended, through addItem and addItems, which notify the RecyclerView of exactly the inserted
 * range. getItem lets the page code read an entry by position. Poster taps go to the one listener
 * set through setOnDoubleClickListener; it is read at tap time, so it may be set before or after
 * binding.
 */
package com.cyrano.zaozao.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.video.controller.BaseVideoController;
import com.cyrano.zaozao.video2.IconSpan;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedAdapter extends RecyclerView.Adapter<VideoFeedAdapter.VideoItemViewHolder> {

	private Context context;
	protected BaseVideoController.DoubleClickListener doubleClickListener;
	private List<FeedModel.FeedBean> items = new ArrayList<>();

	public VideoFeedAdapter(Context context) {
		this.context = context;
	}

	@Override
	public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but attachToRoot false gives the item the parent's layout
		// params and leaves attaching to the RecyclerView.
		View rootView = LayoutInflater.from(context).inflate(R.layout.video_place_item, parent, false);
		return new VideoItemViewHolder(rootView);
	}

	@Override
	public void onBindViewHolder(final VideoItemViewHolder holder, final int position) {
		FeedModel.FeedBean feedBean = items.get(position);
		// The leading space is a placeholder that the icon span over index 0 to 1 draws as the
		// question icon, so the title text starts right after the icon.
		SpannableStringBuilder builder = new SpannableStringBuilder(" " + feedBean.question_title);
		Drawable qimage = holder.itemView.getResources().getDrawable(R.drawable.title_q_icon);
		// A drawable without bounds draws nothing in a span or as a compound drawable, so its
		// minimum size is set first; the follow icon below does the same.
		qimage.setBounds(0, 0, qimage.getMinimumWidth(), qimage.getMinimumHeight());
		IconSpan span = new IconSpan(qimage);
		builder.setSpan(span, 0, 1, 1);
		holder.titleView.setText(builder);
		ImageHolder.getInstance().getImpl().loadImage(feedBean.video_info.poster_url, holder.thumbView, new ColorDrawable(Color.WHITE));
		holder.userView.setText(feedBean.nickname);
		Drawable defaultAvatar = holder.itemView.getResources().getDrawable(R.drawable.avatar_default);
		ImageHolder.getInstance().getImpl().loadImage(feedBean.user_avatar, holder.avatarView, defaultAvatar);
		holder.likeCountView.setText(String.valueOf(feedBean.video_info.zan_nums));
		holder.shareCountView.setText(String.valueOf(feedBean.video_info.share_nums));
		// Holders are recycled, so both animations are reset on every bind. Share always goes back
		// to its first frame. Like goes to its last frame (progress 1) only when the entry is
		// liked and the user has tokens, otherwise to 0.
		holder.shareView.setProgress(0);
		holder.likeView.setProgress(feedBean.video_info.zan_status == 1 && UserManager.hasTokens() ? 1 : 0);
		// Both branches set the background, icon and text, so a recycled holder never keeps the
		// other state. Without tokens an entry always shows as not followed.
		if (feedBean.is_follow == 1 && UserManager.hasTokens()) {
			holder.followView.setBackgroundResource(R.drawable.button_gray_radius_12);
			holder.followView.setCompoundDrawables(null, null, null, null);
			holder.followView.setText("已关注");
		} else {
			holder.followView.setBackgroundResource(R.drawable.button_yellow_radius_12);
			Drawable drawable = holder.itemView.getResources().getDrawable(R.drawable.follow_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.followView.setCompoundDrawables(drawable, null, null, null);
			holder.followView.setText("关注");
		}

		holder.thumbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing while no listener is set. A single tap is a single click
				// (pause/play); double taps (like) are told apart by the player's controller.
				if (doubleClickListener != null)
					doubleClickListener.onSingleClick();
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public FeedModel.FeedBean getItem(int position) {
		// Null if position is outside 0 to getItemCount() - 1, as the page's null checks expect.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	public void addItem(FeedModel.FeedBean item) {
		items.add(item);
		// After appending, the new item sits at size - 1; the fourth item, for example, is
		// reported at position 3.
		notifyItemInserted(items.size() - 1);
	}

	public void addItems(List<FeedModel.FeedBean> items) {
		// The start index is taken before addAll. The parameter shadows the field, so items.size()
		// below is the count added: 3 existing and 2 new entries notify range (3, 2).
		int insertIndex = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(insertIndex, items.size());
	}

	public void setOnDoubleClickListener(BaseVideoController.DoubleClickListener listener) {
		doubleClickListener = listener;
	}

	public class VideoItemViewHolder extends RecyclerView.ViewHolder {

		private TextView titleView;
		private ImageView thumbView;
		private TextView userView;
		private ImageView avatarView;
		private TextView followView;
		private TextView likeCountView, shareCountView;
		private LottieAnimationView likeView;
		private LottieAnimationView shareView;

		/**
		 * Looks up the child views once per inflated layout, so each bind only sets values.
		 */
		VideoItemViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			thumbView = (ImageView) itemView.findViewById(R.id.thumb);
			userView = (TextView) itemView.findViewById(R.id.user);
			avatarView = (ImageView) itemView.findViewById(R.id.avatar);
			followView = (TextView) itemView.findViewById(R.id.follow);
			likeView = (LottieAnimationView) itemView.findViewById(R.id.like);
			likeCountView = (TextView) itemView.findViewById(R.id.like_text);
			shareView = (LottieAnimationView) itemView.findViewById(R.id.share);
			shareCountView = (TextView) itemView.findViewById(R.id.share_text);
		}
	}
}
