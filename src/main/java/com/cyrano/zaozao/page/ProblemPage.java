/*
 * Shows one question and walks its answers one at a time, with a featured answer in front of the
 * list when there is one. onCreate reads the question id and an optional target answer id,
 * registers for bus events and calls init, which wires the views and starts the detail request;
 * bindProblem then picks the first answer to show. showNext and showPrevious move currentIndex,
 * where -1 is the featured answer, and rebuild the AnswerView through showAnswer. Collect, vote
 * and follow actions change the model before the server replies, and onSuccess or onFailure later
 * confirm or undo that change by request type. onDestroy removes the listener that onCreate added.
 */
package com.cyrano.zaozao.page;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.DialogGravity;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.input.KeyboardUtils;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.adapter.model.CollectionModel;
import com.cyrano.zaozao.adapter.model.ProblemDetail;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.component.ActivityHelper;
import com.cyrano.zaozao.component.ShareHelper;
import com.cyrano.zaozao.e.ActionDialog;
import com.cyrano.zaozao.response.PageResponseHandler;
import com.cyrano.zaozao.response.QuestionDetailHandler;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.widget.AnswerView;
import com.cyrano.zaozao.widget.FlexScrollView;
import com.cyrano.zaozao.widget.ReloadView;
import com.prilazo.fastpager.BaseWebPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProblemPage extends BaseWebPage implements View.OnClickListener, EventListener, PageResponseHandler.PageCallback, ReloadView.ReloadListener, AnswerView.AnswerClickListener {

    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Answer id from the "tid" extra; when it is non-empty, bindProblem opens on the answer with
     * this id instead of the first one.
     */
    private String targetAnswerId;
    private String questionId;
    /**
     * Position in problemDetail.answers of the answer on screen, or -1 while the featured answer
     * is shown; that value is used only when featured is non-null.
     */
    private int currentIndex;
    /**
     * Set by the first showNext and never cleared, so showPrevious can tell a page that has moved
     * forward from one still on its first screen.
     */
    private boolean pagedForward;
    /**
     * True from the end of init until the first showNext, which clears it; while it is set,
     * scrolling drives the title bar and showNext may take its first-swipe branch.
     */
    private boolean initialized;

    private ImageView backView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView menuView;
    private Button nextButton;

    private FrameLayout contentLayout;
    private TextView favouriteView;
    private TextView shareView;
    private ReloadView reloadView;

    private ProblemDetail problemDetail;

    private AnswerView answerView;

    /**
     * The bundle must hold "id", which is read and sent as the question id, and may hold "tid";
     * the listener added here is removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.problem_page);
        EventBus.getInstance().addListener(this);
        questionId = bundle.getString("id");
        targetAnswerId = bundle.getString("tid");
        init();
    }

    /**
     * Wires the header and reload views, records the visit through ActivityHelper, then starts the
     * load through onReloadClick. initialized is set only after that call returns.
     */
    private void init() {
        contentLayout = findViewById(R.id.fl_content);
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        menuView = findViewById(R.id.iv_menu);

        nextButton = findViewById(R.id.btn_next);
        reloadView = findViewById(R.id.reload_view);
        reloadView.setLoadingView(R.drawable.skeleton_homepage);
        reloadView.setOnReloadListener(this);
        backView.setOnClickListener(this);
        subtitleView.setOnClickListener(this);
        menuView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        ActivityHelper.countDiversion(getContext());
        ActivityHelper.addViewQuestionScore(getContext(), questionId);
        onReloadClick();
        initialized = true;
    }

    /**
     * Starts timing the answer-list page with the question id attached; onPause ends the same page
     * track.
     */
    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> extras = new HashMap<>();
        extras.put("question_id", questionId);
        AnalyticsProvider.getInstance().getAnalytics().trackPageStart(this, "Page_Zzao_AnswerList", extras);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsProvider.getInstance().getAnalytics().trackPageEnd(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            goBack();
        } else if (v == subtitleView) {
            // Opens a new ProblemPage for the same question with no "tid", so that page starts at
            // its default answer.
            Bundle bundle = new Bundle();
            bundle.putString("id", problemDetail.question.getQuestionId());
            PageRouter.getInstance().openWithBundle("ProblemPage", bundle);
        } else if (v == nextButton) {
            showNext();
        } else if (v == menuView) {
            // The menu needs the loaded detail, so taps before bindProblem has run are ignored.
            if (problemDetail != null)
                showPopupMenu();
        }
    }

    /**
     * Also the retry handler of reloadView. It shows the skeleton, then posts the question id and
     * passes the reply to a QuestionDetailHandler that holds this page.
     */
    @Override
    public void onReloadClick() {
        reloadView.showLoading();
        StringBuilder sb = new StringBuilder("https://qa.example/question/getNewQuestionInfoByQuestionId");
        sb.append("?question_id=").append(questionId);
        HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
        RequestExecutor.execute(request, new QuestionDetailHandler(this));
    }

    /**
     * The popup and its listeners are built on the first call only and reused after that. The
     * collect icon is set again on each call, so it always matches the model's current flag.
     */
    private void showPopupMenu() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getContext());
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window, null);
            favouriteView = popupView.findViewById(R.id.tv_favourite);
            shareView = popupView.findViewById(R.id.tv_share);
            favouriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (problemDetail.question != null) {
                        boolean favourite = problemDetail.question.isCollected();
                        if (UserManager.hasTokens()) {
                            // Flips the flag before the request is sent, so the menu reflects the
                            // change at once; onFailure flips it back.
                            problemDetail.question.setCollected(!favourite);
                            StringBuilder sb = new StringBuilder("https://qa.example/collection/collectionQuestion");
                            sb.append("?question_id=").append(problemDetail.question.getQuestionId());
                            // The type follows the state before the flip: a question already
                            // collected sends 2 to cancel, otherwise 1 to collect.
                            sb.append("&type=").append(favourite ? 2 : 1);
                            HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
                            RequestExecutor.execute(request, new PageResponseHandler(1, problemDetail.question, ProblemPage.this));
                            // The item stays unclickable until the type 1 answer, success or
                            // failure, re-enables it, which blocks a second request while one is
                            // pending.
                            favouriteView.setClickable(false);
                        } else {
                            // Without tokens nothing is sent; the login page opens and the menu
                            // closes.
                            PageRouter.getInstance().open("Login");
                            popupWindow.dismiss();
                        }
                    }
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing needs the featured answer, whose share text and image are used; the
                    // popup is dismissed in either case.
                    if (problemDetail.question != null && problemDetail.featured != null) {
                        String link = "https://qa.example/spread/Question/detail#/?id=" + problemDetail.question.getQuestionId();
                        ShareHelper.showShareDialog(getContext(), "分享凿答", "", problemDetail.question.getTitle(),
                                problemDetail.featured.getShareContent(), problemDetail.featured.getShareImage(), link, link, "", link);
                    }
                    popupWindow.dismiss();
                }
            });
            popupWindow.setContentView(popupView);
            popupWindow.setOutsideTouchable(true);
        }
        if (problemDetail.question != null && problemDetail.question.isCollected()) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.collect_icon_hi);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) popupView.findViewById(R.id.tv_favourite)).setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.collect_icon_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) popupView.findViewById(R.id.tv_favourite)).setCompoundDrawables(drawable, null, null, null);
        }

        popupWindow.setFocusable(true);
        // The popup drops below the menu icon, shifted 220 px left and 50 px down.
        popupWindow.showAsDropDown(menuView, -220, 50);
    }

    /**
     * Chooses the first screen and whether the next button starts visible. A null detail is
     * ignored and leaves the reload view as it is.
     */
    public void bindProblem(final ProblemDetail problemDetail) {
        if (problemDetail == null) {
            return;
        }
        this.problemDetail = problemDetail;
        if (!TextUtils.isEmpty(targetAnswerId)) {
            // Each match overwrites currentIndex, so the last match wins. If no id matches,
            // currentIndex keeps its current value, 0 on a fresh page, and the answer opens
            // closed.
            for (int i = 0; i < problemDetail.answers.size(); i++) {
                if (problemDetail.answers.get(i).getId().equals(targetAnswerId)) {
                    currentIndex = i;
                }
            }
            showAnswer(currentIndex, false);
            // The featured answer counts toward the total here. For example, 2 answers plus a
            // featured one gives 3, which is more than 2, so the button is shown.
            if (this.problemDetail.answers.size() + (this.problemDetail.featured == null ? 0 : 1) > 2) {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else if (this.problemDetail.featured == null) {
            currentIndex = 0;
            showAnswer(currentIndex, false);
            if (this.problemDetail.answers.size() > 2) {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            // With a featured answer and no target, the page opens on the featured answer, already
            // open; any ordinary answer after it makes paging forward possible.
            currentIndex = -1;
            showAnswer(currentIndex, true);
            if (this.problemDetail.answers.size() > 0) {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
        // Content is ready at this point, so the loading and reload views are hidden and the menu
        // is enabled.
        reloadView.hideAll();
        menuView.setVisibility(View.VISIBLE);
    }

    /**
     * Swipes past the edges of the AnswerView page the same way as the button and the back path.
     */
    FlexScrollView.PageChangedListener pageChangedListener = new FlexScrollView.PageChangedListener() {

        @Override
        public void onNextPage() {
            showNext();
        }

        @Override
        public void onPrevPage() {
            showPrevious();
        }
    };

    FlexScrollView.ScrollListener scrollListener = new FlexScrollView.ScrollListener() {
        @Override
        public void onScrolled(int scrollY) {
            // After the first page change, scrolling has no effect on the title bar unless the
            // featured answer is on screen; showNext has already made the title visible by then.
            if (!initialized && currentIndex != -1) {
                return;
            }
            // Past 120 px of scroll the question title and the answer count appear in the header;
            // above that they are hidden again.
            if (scrollY > 120) {
                titleView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a fresh AnswerView on each call and replaces the old one, so listeners and the open
     * flag are set again each time.
     */
    public void showAnswer(int index, boolean open) {
        answerView = new AnswerView(getContext());
        answerView.setOpen(open);
        answerView.bindAnswer(problemDetail, index);
        answerView.setClickListener(this);
        answerView.setOnPageChangedListener(pageChangedListener);
        answerView.setOnScrollListener(scrollListener);
        contentLayout.removeAllViews();
        contentLayout.addView(answerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        titleView.setText(problemDetail.question.getTitle());// 问题标题
        // The featured answer counts in the total, so 4 answers plus a featured one reads as 5
        // answers.
        int count = problemDetail.answers.size() + (problemDetail.featured == null ? 0 : 1);
        subtitleView.setText("该问题有" + count + "个回答");
    }

    public void showReloadError() {
        reloadView.showReload();
    }

    private void showNext() {
        // This first-swipe branch can run only before any paging, because initialized is cleared
        // at the end. It shows index 0 again, open, instead of moving on.
        if (currentIndex == 0 && (answerView.isOpen() || pagedForward) && initialized) {//首次滑动，显示answer
            currentIndex = 0;
            if (currentIndex == (problemDetail.answers.size() - 1)) {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            int next = currentIndex + 1;
            // Moving forward from the last answer, or when there are no answers, only shows a
            // toast. Example: with 3 answers and currentIndex 2, next is 3, which is beyond the
            // last index of 2.
            if (problemDetail.answers.size() == 0 || next > (problemDetail.answers.size() - 1)) {
                ToastUtil.makeToast(getContext(), "没有更多回答了").show();
                return;
            }
            // The button hides on reaching the last answer. From -1 with 1 answer, next is 0,
            // which is the last, so the button goes.
            if (next == (problemDetail.answers.size() - 1)) {
                nextButton.setVisibility(View.GONE);
            }
            currentIndex++;
        }
        showAnswer(currentIndex, true);
        // The new view slides up from one root-view height below into place over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(answerView, "translationY", answerView.getRootView().getHeight(), 0);
        animator.setDuration(300);
        animator.start();
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        pagedForward = true;
        initialized = false;
    }

    private void showPrevious() {
        // Going back stops at the first screen: index -1, index 0 when there is no featured
        // answer, or index 0 before any forward paging.
        if ((currentIndex == 0 && !pagedForward) || (currentIndex == 0 && problemDetail.featured == null) || currentIndex == -1) {
            ToastUtil.makeToast(getContext(), "不能向上翻页了").show();
        } else {
            currentIndex--;
            showAnswer(currentIndex, true);
            // Starts one root-view height above, so the view slides down into place, the reverse
            // of showNext.
            ObjectAnimator animator = ObjectAnimator.ofFloat(answerView, "translationY", -answerView.getRootView().getHeight(), 0);
            animator.setDuration(300);
            animator.start();
            // After a step back there is always an item ahead, given at least two items in total,
            // so the next button returns.
            if ((problemDetail.featured != null && problemDetail.answers.size() > 0) || (problemDetail.featured == null && problemDetail.answers.size() > 1)) {
                nextButton.setVisibility(View.VISIBLE);
            }
            // Back on the first screen, the header is hidden again to match the unscrolled state.
            if (currentIndex == -1 || (currentIndex == 0 && problemDetail.featured == null)) {
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Types 6, 5 and 3 (references, similar answers, profile) work without login; every other type
     * first passes the login gate below.
     */
    @Override
    public void onAction(int type, AnswerModel answer) {
        if (type == 6) {//参考
            showReferences(answer.getReferences());
        } else if (type == 5) {
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Similarity_Click");
            Bundle bundle = new Bundle();
            bundle.putString("question id", problemDetail.question.getQuestionId());
            bundle.putString("question", problemDetail.question.getTitle());
            bundle.putString("answer id", answer.getId());
            bundle.putString("answer", answer.getTitle());
            bundle.putInt("num", answer.getNum());
            PageRouter.getInstance().openWithBundle("SimilarAnswerPage", bundle);
        } else if (type == 3) {//头像
            PageRouter.getInstance().openWithUri("Profile", Uri.parse("?id=" + answer.getUserId()));
        } else if (!UserManager.hasTokens()) {//未登录
            // Each type other than 6, 5 and 3 lands here when there are no tokens. The open popup
            // is closed and the login page opens, so the later branches run only with tokens
            // present.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            PageRouter.getInstance().open("Login");
        } else if (type == 0) {
            // Types 0 and 1 open EditPage for the same answer, "tid" being the answer id, with
            // edit types 2 and 3 respectively.
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", answer.getId());
            AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("PK_Click", map);
            Bundle bundle = new Bundle();
            bundle.putString("id", problemDetail.question.getQuestionId());
            bundle.putString("question", problemDetail.question.getTitle());
            bundle.putString("tid", answer.getId());
            bundle.putInt("type", 2);
            PageRouter.getInstance().openWithBundle("EditPage", bundle);
        } else if (type == 1) {
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", answer.getId());
            AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("PK_Click", map);
            Bundle bundle = new Bundle();
            bundle.putString("id", problemDetail.question.getQuestionId());
            bundle.putString("question", problemDetail.question.getTitle());
            bundle.putString("tid", answer.getId());
            bundle.putInt("type", 3);
            PageRouter.getInstance().openWithBundle("EditPage", bundle);
        } else if (type == 4) {//关注
            StringBuilder sb = new StringBuilder();
            if (answer.isFollowed())
                sb.append("https://qa.example/Follow/cancel");
            else
                sb.append("https://qa.example/Follow/add");
            sb.append("?follow_ucid=").append(answer.getUserId());
            HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
            // Type 4 asks to follow and 5 to cancel, so a success sets the state its request asked for.
            RequestExecutor.execute(request, new PageResponseHandler(answer.isFollowed() ? 5 : 4, answer, this));
        } else if (type == 2) {//补充回答
            // Edit type 1 passes the question id as "tid", so the new answer targets the question
            // itself and not an answer.
            if (problemDetail.question != null) {
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Addanswer_Click");
                if (UserManager.hasTokens()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", problemDetail.question.getQuestionId());
                    bundle.putString("question", problemDetail.question.getTitle());
                    bundle.putString("tid", problemDetail.question.getQuestionId());
                    bundle.putInt("type", 1);
                    PageRouter.getInstance().openWithBundle("EditPage", bundle);
                } else {
                    PageRouter.getInstance().open("Login");
                }
            }
        } else if (type == 7) {//点赞
            // Vote state 0 means no vote, 1 liked and 2 disliked. A like is ignored while
            // disliked, but the vote view is still rebound.
            int state = answer.getVoteState();
            if (!UserManager.hasTokens()) {
                PageRouter.getInstance().open("Login");
            } else if (state != 2) {
                // Optimistic toggle. For example, 10 likes in state 0 become 11 in state 1 with
                // ext_type 1, and 11 in state 1 become 10 in state 0 with ext_type 2.
                answer.setLikeCount(answer.getLikeCount() + (state == 1 ? -1 : 1));
                answer.setVoteState(state == 1 ? 0 : 1);
                StringBuilder sb = new StringBuilder("https://qa.example/zan/zan");
                sb.append("?answer_id=").append(answer.getId());
                sb.append("&type=").append(1);
                sb.append("&ext_type=").append(state == 1 ? 2 : 1);
                HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
                RequestExecutor.execute(request, new PageResponseHandler(2, answer, this));
            }
            answerView.bindVoteState(answer);
        } else if (type == 8) {//踩
            // Only removing a dislike is sent from here; adding one goes through the reason
            // dialog, and while liked the tap does nothing.
            int state = answer.getVoteState();
            if (!UserManager.hasTokens()) {
                PageRouter.getInstance().open("Login");
                answerView.bindVoteState(answer);
            } else if (state == 2) {
                // Cancels at once: the count drops by one, the state returns to 0 and a type 2
                // request with ext_type 2 is sent.
                answer.setDislikeCount(answer.getDislikeCount() - 1);
                answer.setVoteState(0);
                StringBuilder sb = new StringBuilder("https://qa.example/zan/zan");
                sb.append("?answer_id=").append(answer.getId());
                sb.append("&type=").append(2);
                sb.append("&ext_type=").append(2);
                HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
                RequestExecutor.execute(request, new PageResponseHandler(3, answer, this));
                answerView.bindVoteState(answer);
            } else if (state == 0) {
                showDislikeDialog(answer);
            }
        } else if (type == 9) {
        } else if (type == 10) {
            // Shares the whole question link, using this answer's share text and image.
            if (answer != null && problemDetail.question != null) {
                String link = "https://qa.example/spread/Question/detail#/?id=" + problemDetail.question.getQuestionId();
                ShareHelper.showShareDialog(getContext(), "分享凿答", "", problemDetail.question.getTitle(), answer.getShareContent(), answer.getShareImage(), link, link, "", link);
            }
        }
    }

    /**
     * Asks for an optional reason, capped at 200 characters, before a dislike is sent. Closing the
     * dialog sends nothing and changes nothing.
     */
    private void showDislikeDialog(final AnswerModel answer) {
        final CustomDialog dialog = new CustomDialog(getContext(), R.layout.submit_dialog);
        ((TextView) dialog.findViewById(R.id.title)).setText("不赞同原因");
        ((TextView) dialog.findViewById(R.id.hint)).setText("非必填");
        final EditText editText = dialog.findViewById(R.id.editor);
        final TextView countView = dialog.findViewById(R.id.count);
        countView.setVisibility(View.VISIBLE);
        countView.setText(editText.getText().length() + "/200");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                countView.setText(editable.length() + "/200");
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The request carries the URI-encoded text. The model is then set to disliked with one
        // more dislike, and the view shows it when onSuccess or onFailure rebinds the answer.
        dialog.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder("https://qa.example/zan/zan");
                sb.append("?answer_id=").append(answer.getId());
                sb.append("&type=").append(2);
                sb.append("&ext_type=").append(1);
                sb.append("&text=").append(Uri.encode(editText.getText().toString()));
                HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
                RequestExecutor.execute(request, new PageResponseHandler(3, answer, ProblemPage.this));
                answer.setDislikeCount(answer.getDislikeCount() + 1);
                answer.setVoteState(2);
                dialog.dismiss();
            }
        });
        // Runs on every dismiss, whether by close, send or otherwise, so the keyboard never stays
        // up after the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(getContext(), getContentView());
            }
        });
        dialog.show();
    }

    /**
     * Lists reference titles in a bottom sheet and opens the URL of the one tapped.
     */
    private void showReferences(final List<AnswerModel.ReferenceModel> references) {
        final List<String> labels = new ArrayList<>();
        for (Iterator<AnswerModel.ReferenceModel> iterator = references.iterator(); iterator.hasNext();) {
            AnswerModel.ReferenceModel reference = iterator.next();
            labels.add(reference.title);
        }
        ActionDialog.create(getContext()).setTitle("参考资料").setGravity(DialogGravity.BOTTOM).setItems(labels, new ActionDialog.ItemClickListener() {
            @Override
            public void onItemClick(CustomDialog dialog, String item) {
                dialog.dismiss();
                // The index comes from the title text, so references that share a title all open
                // the first one's URL.
                int index = labels.indexOf(item);
                if (index > -1 && index < references.size()) {
                    AnalyticsProvider.getInstance().getAnalytics().trackEvent("Reference_Skip_Click");
                    PageRouter.getInstance().openUri(Uri.parse(references.get(index).url));
                }
            }
        }).show();
    }

    /**
     * Handler types match the requests: 1 collect, 2 like, 3 dislike, 4 follow and 5 unfollow. The
     * model has already been changed, so success mostly logs and redraws.
     */
    @Override
    public void onSuccess(int type, ApiResponse response, Object data) {
        if (type == 1) {
            CollectionModel collection = (CollectionModel) data;
            Map<String, String> map = new HashMap<>();
            map.put("question_id", collection.getQuestionId());
            if (collection.isCollected()) {
                AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("Collection_Click", map);
            } else {
                AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("Collection_Cancel", map);
            }
            // Other listeners hear of the new collect state through a code 0 event carrying the
            // question id and 1 or 0.
            Map<String, Object> extras = new HashMap<>();
            extras.put("id", collection.getQuestionId());
            extras.put("state", collection.isCollected() ? 1 : 0);
            EventBus.getInstance().postEvent(new Event(0, extras));
            if (collection.isCollected()) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.collect_icon_hi);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                favouriteView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.collect_icon_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                favouriteView.setCompoundDrawables(drawable, null, null, null);
            }
            favouriteView.setClickable(true);
        } else if (type == 2) {
            // The state here is the optimistic one, so 1 logs a like and anything else logs a
            // cancel.
            AnswerModel answer = (AnswerModel) data;
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", answer.getId());
            if (answer.getVoteState() == 1) {
                AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("Like_Click", map);
            } else {
                AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("LikeCancel_Click", map);
            }
            answerView.bindVoteState(answer);
        } else if (type == 3) {
            AnswerModel answer = (AnswerModel) data;
            Map<String, String> map = new HashMap<>();
            map.put("answer_id", answer.getId());
            if (answer.getVoteState() == 2) {
                AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("Optimistic_Click", map);
            } else {
                AnalyticsProvider.getInstance().getAnalytics().trackEventWithArgs("OptimisticCancel_Click", map);
            }
            answerView.bindVoteState(answer);
        } else if (type == 4 || type == 5) {
            AnswerModel answer = (AnswerModel) data;
            // The follow flag is set only once the server confirms, unlike votes and collections,
            // so failure needs no rollback. Two quick taps sending the same request leave it as
            // the server has it.
            answer.setFollowed(type == 4);
            answerView.bindFollow(answer);
        }
    }

    /**
     * For types 1 to 3 the model is toggled back from its current value. Example: a failed like
     * leaves state 1 and 11 likes, which go back to state 0 and 10.
     */
    @Override
    public void onFailure(int type, ApiResponse response, Object data) {
        if (type == 1) {
            // Undoes the flag flipped before the request and lets the item be tapped again.
            CollectionModel collection = (CollectionModel) data;
            collection.setCollected(!collection.isCollected());
            favouriteView.setClickable(true);
        } else if (type == 2) {
            AnswerModel answer = (AnswerModel) data;
            int state = answer.getVoteState();
            answer.setLikeCount(answer.getLikeCount() + (state == 1 ? -1 : 1));
            answer.setVoteState(state == 1 ? 0 : 1);
            answerView.bindVoteState(answer);
        } else if (type == 3) {
            // A failed dislike (state 2) undoes to state 0 with one fewer dislike; a failed cancel
            // (state 0) returns to state 2 with one more.
            AnswerModel answer = (AnswerModel) data;
            int state = answer.getVoteState();
            answer.setDislikeCount(answer.getDislikeCount() + (state == 2 ? -1 : 1));
            answer.setVoteState(state == 2 ? 0 : 2);
            answerView.bindVoteState(answer);
        }
        // Code 2002 sends the user to the login page; any other failure shows the server message
        // when it is non-empty.
        if (response.ret == 2002) {
            PageRouter.getInstance().open("Login");
        } else if (!TextUtils.isEmpty(response.errorMessage)) {
            ToastUtil.makeToast(getContext(), response.errorMessage).show();
        }
    }

    /**
     * A bus event with code 16 brings back the next button, which paging may have hidden.
     */
    @Override
    public void onEvent(Event event) {
        if (event.getCode() == 16) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
