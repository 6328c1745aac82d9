/*
 * Shows one answer's detail page. The answer id from the creation bundle drives a POST request
 * whose results arrive through showAnswer on success or showReloadError on failure, and the reload
 * view covers the page until one of them runs. showAnswer stores the AnswerModel in a field that
 * the click handlers and follow callbacks then read. Following goes through onClick, which picks
 * the add or cancel request from the stored follow state, and then onSuccess or onFailure, which
 * update that state and the button or route to login. Scrolling toggles the title bar's title
 * against the header's position.
 */
package com.cyrano.zaozao.page;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.DialogGravity;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.e.ActionDialog;
import com.cyrano.zaozao.response.AnswerDetailHandler;
import com.cyrano.zaozao.response.PageResponseHandler;
import com.cyrano.zaozao.video2.IconSpan;
import com.cyrano.zaozao.video2.VideoBridge;
import com.cyrano.zaozao.widget.CustomScrollView;
import com.cyrano.zaozao.widget.ReloadView;
import com.cyrano.zaozao.widget.TitleView;
import com.prilazo.fastpager.BaseWebPage;
import com.prilazo.jsbridge.BridgeWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回答详情页
 */
public class AnswerDetailPage extends BaseWebPage implements View.OnClickListener, PageResponseHandler.PageCallback,
        CustomScrollView.ScrollChangeListener, ReloadView.ReloadListener, TitleView.TitleClickListener {
    /**
     * Read once in onCreate and reused for every load or retry request and for the analytics page
     * extras.
     */
    private String answerId;

    private TitleView titleView;
    private CustomScrollView scrollView;
    private TextView subTitleView;
    private TextView headerTitleView;
    private TextView headerView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView identityView;
    private BridgeWebView webView;
    private TextView timeView;
    private ReloadView reloadView;
    private TextView followButton;
    private View referenceButton;
    private TextView reasonText;
    private View reasonView;

    /**
     * Null until showAnswer runs. onClick checks it, and onSuccess reads it unchecked, since
     * follow requests are only sent once it is set.
     */
    private AnswerModel answer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solution_page);

        answerId = savedInstanceState.getString("id");

        titleView = findViewById(R.id.title_view);
        reloadView = findViewById(R.id.reload_view);
        scrollView = findViewById(R.id.scroll_view);
        subTitleView = findViewById(R.id.sub_title);
        headerTitleView = findViewById(R.id.header_title);
        headerView = findViewById(R.id.header);
        avatarView = findViewById(R.id.avatar);
        nicknameView = findViewById(R.id.nickname);
        identityView = findViewById(R.id.identity);
        webView = findViewById(R.id.web_view);
        timeView = findViewById(R.id.time);
        referenceButton = findViewById(R.id.reference);
        followButton = findViewById(R.id.follow);
        reasonView = findViewById(R.id.reason_view);
        reasonText = findViewById(R.id.reason);

        titleView.setOnTitleClickListener(this);
        reloadView.setLoadingView(R.drawable.skeleton_homepage);
        reloadView.setOnReloadListener(this);
        scrollView.setOnScrollChangedListener(this);
        referenceButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // The first load uses the same path as the reload button, so the skeleton shows until
        // showAnswer or showReloadError runs.
        onReloadClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("answer_id", answerId);
        // Opens the analytics page session with the answer id, and onPause closes it, so each
        // resume and pause pair counts as one visit.
        AnalyticsProvider.getInstance().getAnalytics().onPageStart(this, "Page_Zzao_AnswerDetail", extras);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsProvider.getInstance().getAnalytics().onPageEnd(this);
    }

    /**
     * Fills every header, author, body and footer view from the model and only then hides the
     * reload overlay, so the content appears with all views already set.
     */
    public void showAnswer(String title, AnswerModel answer) {
        final Resources resources = getContext().getResources();

        this.answer = answer;

        // The full title starts hidden in the title bar, and onScrollChanged reveals it once the
        // user scrolls past the header.
        titleView.hideTitle();
        titleView.setTitle(title);

        // The trailing space is a placeholder for the status icon: for title "Q" the builder holds
        // "Q " and the span below covers index 1 to 2, drawing the icon in place of the space.
        SpannableStringBuilder sb = new SpannableStringBuilder(title + " ");

        // audit status icon appended after the title
        Drawable icon;
        // Status 2 shows the failed icon plus the reason row, and 1 the passed icon. Any other
        // value counts as under review. Both of those branches hide the reason row, so a row shown
        // by an earlier call does not linger.
        if (answer.getStatus() == 2) {
            icon = resources.getDrawable(R.drawable.audit_failed);
            reasonView.setVisibility(View.VISIBLE);
            reasonText.setText("原因：" + answer.getReason());
        } else if (answer.getStatus() == 1) {
            icon = resources.getDrawable(R.drawable.audit_pass);
            reasonView.setVisibility(View.GONE);
        } else {
            icon = resources.getDrawable(R.drawable.auditing);
            reasonView.setVisibility(View.GONE);
        }

        // A drawable loaded from resources has empty bounds, so its natural size is set here or
        // the span would draw nothing.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        sb.setSpan(new IconSpan(icon), title.length(), title.length() + 1, 1);

        subTitleView.setText(sb);
        identityView.setText(answer.getIdentity());

        // The header and its label are shown or hidden together, depending on whether the answer
        // has its own title.
        if (!TextUtils.isEmpty(answer.getTitle())) {
            headerView.setText(answer.getTitle());
            headerView.setVisibility(View.VISIBLE);
            headerTitleView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
            headerTitleView.setVisibility(View.GONE);
        }

        // Reflects the follow state at load time; onSuccess repaints the button after each change.
        if (answer.isFollowed()) {
            followButton.setBackgroundResource(R.drawable.round_button_fill_ltgray);
            followButton.setText("已关注");
        } else {
            followButton.setBackgroundResource(R.drawable.round_button_fill_yellow);
            followButton.setText("关注");
        }
        nicknameView.setText(answer.getName());
        // With a base URL the HTML is not URL-parsed, so a '#' (colours) does not cut it off.
        webView.loadDataWithBaseURL(null, answer.getContent(), "text/html", "UTF-8", null);
        webView.setHandler(new VideoBridge());

        timeView.setText("回答更新于" + answer.getUpdateTime());
        // The exposure event is logged only when the references button is actually shown.
        if (!answer.getReferences().isEmpty()) {
            AnalyticsProvider.getInstance().getAnalytics().trackExposure("Reference_Display");
            referenceButton.setVisibility(View.VISIBLE);
        } else {
            referenceButton.setVisibility(View.GONE);
        }

        Drawable defaultDrawable = resources.getDrawable(R.drawable.avatar_default);
        // The default avatar drawable is handed to the image loader to show in place of the avatar
        // URL.
        ImageHolder.getInstance().getImpl().loadImage(answer.getAvatarUrl(), avatarView, defaultDrawable);

        reloadView.hideAll();
    }

    /**
     * Replaces the skeleton with the retry view, whose button leads back to onReloadClick.
     */
    public void showReloadError() {
        reloadView.showReload();
    }

    @Override
    public void onClick(View v) {
        // Both buttons depend on the loaded answer, so taps before showAnswer are ignored.
        if (answer != null) {
            if (v == referenceButton) {
                AnalyticsProvider.getInstance().getAnalytics().trackClick("Reference_Click");
                showReferences(answer.getReferences());
            } else if (v == followButton) {
                StringBuilder sb = new StringBuilder();
                // The endpoint follows the current local state: cancel when already followed, add
                // otherwise. onSuccess sets the state asked for only after the server accepts.
                if (answer.isFollowed()) {
                    sb.append("https://api.example/Follow/cancel");
                } else {
                    sb.append("https://api.example/Follow/add");
                }
                // The author's ucid identifies whom to follow or unfollow.
                sb.append("?follow_ucid=").append(answer.getUcid());
                HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
                // The second handler argument is the follow state this request asks for, the
                // inverse of the current one, and onSuccess reads it back as its extra.
                RequestExecutor.execute(request, new PageResponseHandler(4, !answer.isFollowed(), this));
            }
        }
    }

    /**
     * Shows the title once twice the scroll offset passes the header's bottom edge. With a header
     * bottom of 300, y = 151 gives 302 and shows it, while y = 150 gives 300 and hides it.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        Logger2.debug("onScrollChanged was called, [%d] to [%d]", headerView.getBottom(), y);

        if ((y * 2) > headerView.getBottom()) {
            titleView.showTitle();
        } else {
            titleView.hideTitle();
        }
    }

    /**
     * Lists the reference titles in a bottom sheet and opens the chosen one's URL through the
     * router. Titles are collected in the same order as references, so a title's position is its
     * reference's index.
     */
    private void showReferences(final List<AnswerModel.ReferenceModel> references) {
        final List<String> titles = new ArrayList<String>();
        for (AnswerModel.ReferenceModel reference : references) {
            titles.add(reference.title);
        }

        ActionDialog.create(getContext()).setTitle("参考资料")
                .setGravity(DialogGravity.BOTTOM).setItems(titles, new ActionDialog.ItemClickListener() {

            @Override
            public void onItemClick(CustomDialog dialog, String item) {
                dialog.dismiss();
                int index = titles.indexOf(item);
                // indexOf gives -1 when the tapped text is not in the list, and the range check
                // keeps get() from throwing then.
                if (index > -1 && index < references.size()) {
                    AnalyticsProvider.getInstance().getAnalytics().trackClick("Reference_Skip_Click");
                    PageRouter.getInstance().openUri(Uri.parse(references.get(index).url));
                }
            }
        }).show();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onTitleClick() {

    }

    /**
     * Shared by the first load and the retry button: it shows the skeleton, then requests the
     * answer by id with AnswerDetailHandler attached.
     */
    @Override
    public void onReloadClick() {
        reloadView.showLoading();
        StringBuilder sb = new StringBuilder("https://api.example/answer/getAnswerInfo");
        sb.append("?id=").append(answerId);
        HttpRequest request = new HttpRequest(sb.toString(), HttpRequest.Method.POST);
        RequestExecutor.execute(request, new AnswerDetailHandler(this));
    }

    @Override
    public void onSuccess(int type, ApiResponse response, Object extra) {
        // Only the follow request reports through this callback. It sets the state that request
        // asked for, so two quick taps sending the same request leave it as the server has it.
        answer.setFollowed((Boolean) extra);
        // Repaints the button for the new state with the same colours showAnswer uses.
        if (answer.isFollowed()) {
            followButton.setBackgroundResource(R.drawable.round_button_fill_ltgray);
            followButton.setText("取消关注");
        } else {
            followButton.setBackgroundResource(R.drawable.round_button_fill_yellow);
            followButton.setText("关注");
        }
    }

    /**
     * Return code 2002 sends the user to the login page. Any other failure shows the server's
     * message as a toast, or nothing when that message is empty, and the follow state is left
     * unchanged.
     */
    @Override
    public void onFailure(int type, ApiResponse response, Object extra) {
        if (response.ret == 2002) {
            PageRouter.getInstance().openPage("Login");
        } else if (!TextUtils.isEmpty(response.errorMessage)) {
            ToastUtil.makeToast(getContext(), response.errorMessage).show();
        }
    }
}
