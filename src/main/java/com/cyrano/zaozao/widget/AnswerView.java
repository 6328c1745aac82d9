/*
 * Renders one page of a question's answers: a header with the question and answer count, an
 * optional basic answer in a web view that can collapse to a fixed height, one detailed opinion
 * picked by index, a like/dislike bar and a list of recommended readings. The owner sets the
 * listener and the open flag and then calls bindAnswer for each page. bindAnswer picks which
 * sections show from the index and the list sizes, fills the views, and wires clicks to
 * AnswerClickListener.onAction with an integer action code and the answer concerned. Recommended
 * rows open ProblemPage through PageRouter directly, not through the listener.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.util.DisplayUtils;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.adapter.model.ProblemDetail;
import com.cyrano.zaozao.adapter.model.RecommendAnswer;
import com.cyrano.zaozao.video2.VideoBridge;
import com.prilazo.jsbridge.BridgeWebView;

public class AnswerView extends FrameLayout {
    /**
     * Pixel height of the basic answer's web view while collapsed, converted from 96dp once when
     * the view is built.
     */
    private final int collapsedHeight = DisplayUtils.dpToPx(96.0F);
    private FlexScrollView answerScrollView;

    private RelativeLayout headerLayout;
    private TextView questionText;
    private TextView opinionNumsText;

    private Button answerButton;
    private RelativeLayout answerLayout;
    private BridgeWebView basicAnswerWebView;
    private TextView basicTimeText;
    private TextView basicPkText;
    private TextView moreText;
    /**
     * Whether the basic answer is shown expanded. bindAnswer reads it and writes the same value
     * back, and the "more" handler sets it when expanding, so the owner should call setOpen before
     * bindAnswer to choose the state for that page.
     */
    private boolean open;

    private View basicDivider;


    private RelativeLayout opinionLayout;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView infoText;
    private TextView followButton;
    private TextView opinionText;
    private BridgeWebView answerWebView;
    private TextView timeText;
    private TextView similarText;
    private TextView referenceText;
    private TextView pkButton;

    private LinearLayout bottomBar;

    private ImageView likeImage;
    private TextView likeText;
    private ImageView dislikeImage;
    private TextView dislikeText;

    private ImageView favouriteImage;
    private TextView favouriteText;
    private ImageView shareImage;
    private TextView shareText;

    private LinearLayout readingList;

    /**
     * Receives the actions of this view; each click handler checks it for null, so clicks before
     * setClickListener do nothing.
     */
    private AnswerClickListener answerListener;

    public void setClickListener(AnswerClickListener answerListener) {
        this.answerListener = answerListener;
    }

    /**
     * Action codes sent by this view: 0 the basic answer's pk button, 1 the opinion's pk button, 2
     * the answer button (with a null answer), 3 avatar or name, 4 follow, 5 similar opinions, 6
     * references, 7 like, 8 dislike, 9 favourite, 10 share.
     */
    public interface AnswerClickListener {
        void onAction(int what, AnswerModel answer);
    }

    public AnswerView(Context context) {
        this(context, null);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout with this view as parent and attaches it, so the lookups below
        // search its children; an id missing from problem_answer_view leaves its field null.
        inflate(context, R.layout.problem_answer_view, this);

        answerScrollView = findViewById(R.id.answerView);
        // header
        headerLayout = findViewById(R.id.rl_header);
        questionText = findViewById(R.id.tv_question);
        opinionNumsText = findViewById(R.id.tv_opinion_nums);

        // answer
        answerButton = findViewById(R.id.btn_answer);
        answerLayout = findViewById(R.id.ll_answer);
        basicAnswerWebView = findViewById(R.id.wv_basic_answer);
        // Each web view gets its own VideoBridge handler instance.
        basicAnswerWebView.setHandler(new VideoBridge());
        basicTimeText = findViewById(R.id.tv_basic_time);
        basicPkText = findViewById(R.id.btn_basic_pk);
        moreText = findViewById(R.id.tv_more);

        basicDivider = findViewById(R.id.basic_divider);

        // answer opinion
        opinionLayout = findViewById(R.id.rl_opinion);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        infoText = findViewById(R.id.tv_info);
        followButton = findViewById(R.id.btn_follow);
        opinionText = findViewById(R.id.tv_opinion);
        answerWebView = findViewById(R.id.wv_answer);
        answerWebView.setHandler(new VideoBridge());
        timeText = findViewById(R.id.tv_time);
        similarText = findViewById(R.id.tv_similar);
        referenceText = findViewById(R.id.tv_reference);
        pkButton = findViewById(R.id.btn_pk);

        // bottom bar
        bottomBar = findViewById(R.id.bottom_bar);
        likeImage = findViewById(R.id.iv_like);
        likeText = findViewById(R.id.tv_like);
        dislikeImage = findViewById(R.id.iv_dislike);
        dislikeText = findViewById(R.id.tv_dislike);
        favouriteImage = findViewById(R.id.iv_favourite);
        favouriteText = findViewById(R.id.tv_favourite);
        shareImage = findViewById(R.id.iv_share);
        shareText = findViewById(R.id.tv_share);

        //reading list
        readingList = findViewById(R.id.list_reading);
    }

    /**
     * Forwards page-change callbacks to the inner FlexScrollView, which stores the listener.
     */
    public void setOnPageChangedListener(FlexScrollView.PageChangedListener pageListener) {
        answerScrollView.setOnPageChangedListener(pageListener);
    }

    public void setOnScrollListener(FlexScrollView.ScrollListener scrollListener) {
        answerScrollView.setOnScrollListener(scrollListener);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Binds page index of detail: -1 is a page with only the basic answer, 0 the first opinion
     * (which carries the header), detail.answers.size() - 1 the last, anything else a middle page.
     * The checks run in that order, so with a single opinion index 0 takes the first-page branch,
     * never the last-page one. With three opinions, 0 is first, 2 is last and 1 is middle.
     */
    public void bindAnswer(final ProblemDetail detail, int index) {
        // Basic-answer page: opinion and divider are hidden, the reading list shows only when
        // there are no opinions but some recommendations, and the vote bar follows the basic
        // answer, hiding if there is none.
        if (index == -1) {
            basicDivider.setVisibility(View.GONE);
            opinionLayout.setVisibility(View.GONE);
            if (detail.answers.size() == 0 && detail.recommends.size() > 0)
                readingList.setVisibility(View.VISIBLE);
            else
                readingList.setVisibility(View.GONE);
            bindVoteState(detail.basicAnswer);
        } else if (index == 0) { // 首条
            if (open) {
                // 展开且有基础答案时不显示header；收起 显示header；
                if (detail.basicAnswer == null) {
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
            // The first page is also the last only with exactly one opinion, so only then does the
            // reading list go under it; while the list shows, the pk button's bottom margin drops
            // from 80dp to 30dp.
            if (detail.answers.size() == 1 && detail.recommends.size() > 0) { // 有推荐阅读
                readingList.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) pkButton.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(30.0F);
            } else {
                readingList.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) pkButton.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(80.0F);
            }
        } else if (index == detail.answers.size() - 1) { // 未尾
            // Last of several opinions: the header is hidden, and the list and the 30dp margin are
            // set only when recommendations exist.
            headerLayout.setVisibility(View.GONE);
            if (detail.recommends.size() > 0) {
                readingList.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) pkButton.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(30.0F);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
            readingList.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) pkButton.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(80.0F);
        }
        // The answer button reports action 2 with no answer attached.
        answerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerListener != null) {
                    v.setClickable(true);
                    answerListener.onAction(2, null);
                }
            }
        });

        if (!TextUtils.isEmpty(detail.question.getTitle()))
            questionText.setText(detail.question.getTitle());
        // The basic answer counts as one more answer: three opinions plus a basic answer gives 4.
        opinionNumsText.setText("该问题有" + (detail.answers.size() + (detail.basicAnswer == null ? 0 : 1)) + "个回答");
        // 基础答案
        if (detail.basicAnswer != null) {
            answerLayout.setVisibility(View.VISIBLE);
            final String answerContent = detail.basicAnswer.getContent();
            if (!TextUtils.isEmpty(answerContent)) {
                // With a base URL the HTML is not URL-parsed, so a '#' (colours) does not cut it off.
                basicAnswerWebView.loadDataWithBaseURL(null, answerContent, "text/html", "UTF-8", null);
            }
            if (open) { // 全部展开
                // Expanded: the web view wraps its content, the time and pk rows show and the vote
                // bar follows the basic answer; on a page with an opinion the later
                // bindVoteState(answer) call replaces that binding.
                ViewGroup.LayoutParams layoutParams = basicAnswerWebView.getLayoutParams();
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                basicAnswerWebView.setLayoutParams(layoutParams);
                moreText.setVisibility(View.GONE);
                basicTimeText.setVisibility(View.VISIBLE);
                basicPkText.setVisibility(View.VISIBLE);
                bindVoteState(detail.basicAnswer);
                open = true;
            } else { // 收起
                // Collapsed: the web view is clipped to collapsedHeight and the "more" text is
                // shown for expanding it.
                ViewGroup.LayoutParams layoutParams = basicAnswerWebView.getLayoutParams();
                layoutParams.height = collapsedHeight;
                basicAnswerWebView.setLayoutParams(layoutParams);
                moreText.setVisibility(View.VISIBLE);
                basicTimeText.setVisibility(View.GONE);
                basicPkText.setVisibility(View.GONE);
                open = false;
            }
            // Toggles the basic answer in place without a rebind, and acts only when a listener is
            // set although it never calls it. Expanding sets open, hides the opinion and the
            // divider, moves the vote bar to the basic answer and posts an Event with code 16
            // through EventBus.
            moreText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerListener != null) {
                        if (open) {
                            ViewGroup.LayoutParams layoutParams = basicAnswerWebView.getLayoutParams();
                            layoutParams.height = collapsedHeight;
                            basicAnswerWebView.setLayoutParams(layoutParams);
                            moreText.setVisibility(View.VISIBLE);
                            basicPkText.setVisibility(View.GONE);
                        } else {
                            open = true;
                            ViewGroup.LayoutParams layoutParams = basicAnswerWebView.getLayoutParams();
                            layoutParams.height = LayoutParams.WRAP_CONTENT;
                            basicAnswerWebView.setLayoutParams(layoutParams);
                            moreText.setVisibility(View.GONE);
                            basicPkText.setVisibility(View.VISIBLE);
                            opinionLayout.setVisibility(View.GONE);
                            basicDivider.setVisibility(View.GONE);
                            bindVoteState(detail.basicAnswer);
                            // With one opinion the reading list sat under it; expanding hides it
                            // and restores the 80dp margin.
                            if (detail.answers.size() == 1) {
                                readingList.setVisibility(View.GONE);
                                ((RelativeLayout.LayoutParams) pkButton.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(80.0F);
                            }
                            EventBus.getInstance().postEvent(new Event(16));
                        }
                    }
                }
            });
            // The time line is written only for a non-empty value; otherwise the text from an
            // earlier bind stays.
            if (!TextUtils.isEmpty(detail.basicAnswer.getUpdateTime())) {
                basicTimeText.setText("答案更新于" + detail.basicAnswer.getUpdateTime());
            }
            basicPkText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerListener != null)
                        answerListener.onAction(0, detail.basicAnswer);
                }
            });

        } else {
            // Without a basic answer the whole basic section, the "more" text included, is hidden.
            answerLayout.setVisibility(View.GONE);
        }
        // 详细观点
        if (index >= 0) {
            // index must lie within detail.answers whenever that list is non-empty, or get throws
            // IndexOutOfBoundsException.
            if (detail.answers.size() != 0) {
                final AnswerModel answer = detail.answers.get(index);
                opinionLayout.setVisibility(View.VISIBLE);

                // The gray default avatar is the placeholder passed to the shared ImageHolder
                // loader.
                Drawable placeDrawable = getContext().getResources().getDrawable(R.drawable.default_avatar_gray);
                ImageHolder.getInstance().getImpl().loadImage(answer.getAvatarUrl(), avatarImage, placeDrawable);

                nameText.setText(answer.getName());
                infoText.setText(answer.getIdentity());

                bindFollow(answer);

                // The leading space is the one character the LabelSpan replaces, so the "观点" box
                // is drawn before the title; a null title shows as the text "null".
                LabelSpan span = new LabelSpan(getContext(), Color.parseColor("#F0F0F0"), "观点");
                String title = answer.getTitle();
                SpannableString labelledTitle = new SpannableString(" " + title);
                labelledTitle.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                opinionText.setText(labelledTitle);

                if (!TextUtils.isEmpty(answer.getContent())) {
                    answerWebView.loadDataWithBaseURL(null, answer.getContent(), "text/html", "UTF-8", null);
                }

                if (!TextUtils.isEmpty(answer.getUpdateTime())) {
                    timeText.setText("答案更新于" + answer.getUpdateTime());
                }

                // Avatar and name both report action 3 for this opinion.
                avatarImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(3, answer);
                    }
                });
                nameText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(3, answer);
                    }
                });

                // 有相似观点
                if (answer.getSimilarCount() > 0) {
                    // The similar link shows only for a positive count.
                    similarText.setVisibility(View.VISIBLE);
                    similarText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (answerListener != null)
                                answerListener.onAction(5, answer);
                        }
                    });
                } else {
                    similarText.setVisibility(View.GONE);
                }
                // 有参考材料
                if (!answer.getReferences().isEmpty()) {
                    // getReferences must not return null; an empty list hides the references link.
                    referenceText.setVisibility(View.VISIBLE);
                    referenceText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (answerListener != null)
                                answerListener.onAction(6, answer);
                        }
                    });
                } else {
                    referenceText.setVisibility(View.GONE);
                }
                // 顶踩状态处理
                bindVoteState(answer);

                // Follow reports action 4; the button's look changes only when bindFollow is
                // called again.
                followButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(4, answer);
                    }
                });
                similarText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(5, answer);
                    }
                });
                referenceText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(6, answer);
                    }
                });
                // The opinion's pk button reports action 1.
                pkButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(1, answer);
                    }
                });
                // Favourite (9) and share (10) report the opinion of this page.
                favouriteImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(9, answer);
                    }
                });
                shareImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerListener != null)
                            answerListener.onAction(10, answer);
                    }
                });
            } else {
                opinionLayout.setVisibility(View.GONE);
            }
        }
        // 推荐阅读文章列表
        // Rows of an earlier bind are removed first; the heading (child 0) stays.
        readingList.removeViews(1, readingList.getChildCount() - 1);
        // One row per recommendation, inflated with no parent and added with full width and
        // wrapped height; an empty image URL hides the picture.
        for (int i = 0; i < detail.recommends.size(); i++) {
            final RecommendAnswer recommend = detail.recommends.get(i);
            View child = LayoutInflater.from(getContext()).inflate(R.layout.problem_item_recommend_answer, null);
            TextView titleText = child.findViewById(R.id.reading_title);
            TextView answerNumsText = child.findViewById(R.id.reading_answer_nums);
            ImageView articleImage = child.findViewById(R.id.reading_img);
            if (!TextUtils.isEmpty(recommend.getImageUrl())) {
                articleImage.setVisibility(View.VISIBLE);
                ImageHolder.getInstance().getImpl().loadImage(recommend.getImageUrl(), articleImage, null);
            } else {
                articleImage.setVisibility(View.GONE);
            }
            titleText.setText(recommend.getTitle());
            answerNumsText.setText(recommend.getAnswerCount() + "个优质回答");

            // A tap opens ProblemPage with the recommendation's id under the key "id".
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", recommend.getId());
                    PageRouter.getInstance().openPage("ProblemPage", bundle);
                }
            });
            readingList.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Gray "已关注" when followed, yellow "关注" otherwise; the button is made clickable in both cases.
     */
    public void bindFollow(AnswerModel answer) {
        if (answer.isFollowed()) {
            followButton.setBackgroundResource(R.drawable.button_gray_radius_12);
            followButton.setText("已关注");
        } else {
            followButton.setBackgroundResource(R.drawable.button_yellow_radius_12);
            followButton.setText("关注");
        }
        followButton.setClickable(true);
    }

    /**
     * A null answer hides the bar. Vote state 1 highlights like, 2 highlights dislike, any other
     * value neither; counts are shown as plain numbers. Each call replaces the like and dislike
     * handlers, so actions 7 and 8 always carry the answer bound last.
     */
    public void bindVoteState(final AnswerModel answer) {
        if (answer == null) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            if (answer.getVoteState() == 1) {
                likeImage.setImageResource(R.drawable.like_icon_hi);
                dislikeImage.setImageResource(R.drawable.dislike_icon_no);
            } else if (answer.getVoteState() == 2) {
                likeImage.setImageResource(R.drawable.like_icon_no);
                dislikeImage.setImageResource(R.drawable.dislike_icon_hi);
            } else {
                likeImage.setImageResource(R.drawable.like_icon_no);
                dislikeImage.setImageResource(R.drawable.dislike_icon_no);
            }
            likeText.setText(String.valueOf(answer.getLikeCount()));
            dislikeText.setText(String.valueOf(answer.getDislikeCount()));

            likeImage.setClickable(true);
            dislikeImage.setClickable(true);

            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerListener != null)
                        answerListener.onAction(7, answer);
                }
            });
            dislikeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerListener != null)
                        answerListener.onAction(8, answer);
                }
            });

        }
    }

}
