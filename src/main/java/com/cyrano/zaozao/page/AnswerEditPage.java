/*
 * Edits an answer to a question, made of a title and rich-text content, as either a plain answer
 * or a PK entry chosen by the "type" argument. The image and video buttons ask for storage
 * permission and open a picker with request code 1 or 2. onActivityResult uploads the picked file,
 * and the upload callbacks insert the resulting image URL or video into the editor. Reference ids
 * arrive under request code 100 and go out with the submit request. Submitting disables the tapped
 * button until handleSubmitError turns it back on, and loadingDialog is shared between the start
 * of an upload and its callbacks.
 */
package com.cyrano.zaozao.page;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.LoadingDialog;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.editor.RichTextEditor;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.f.oss.OssUploader;
import com.cyrano.client.f.oss.UploadCallback;
import com.cyrano.client.f.video.VideoUploadCallback;
import com.cyrano.client.f.video.VideoUploader;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.input.KeyboardUtils;
import com.cyrano.client.video.upload.model.VideoInfo;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.e.ActionDialog;
import com.cyrano.zaozao.response.PageActionCallback;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.video2.VideoHtml;
import com.cyrano.zaozao.widget.CustomScrollView;
import com.cyrano.zaozao.widget.TitleView;
import com.prilazo.fastpager.BaseWebPage;
import com.prilazo.fastpicker.MediaPicker;
import com.prilazo.fastpicker.MediaUtils;
import com.prilazo.fastpicker.model.VideoItem;
import com.prilazo.rtp.PermissionCallback;
import com.prilazo.rtp.PermissionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The page is its own listener for title edits, editor edits, clicks, scrolls, the title bar's
 * "more" icon and both upload callbacks, so every UI event lands on this one instance.
 */
public class AnswerEditPage extends BaseWebPage
        implements TextWatcher, View.OnClickListener, RichTextEditor.OnTextChangeListener,
        UploadCallback, VideoUploadCallback, CustomScrollView.ScrollChangeListener, TitleView.MoreClickListener {

    /**
     * Only modeAnswer is compared against pageType; any other type value gets the PK header, title
     * and challenge button.
     */
    private final int modeAnswer = 1;
    private final int modePk = 2;
    /**
     * Shown in the counter as "n/20" and checked at submit against the trimmed title length.
     */
    private final int maxTitleLength = 20;
    private String parentId;
    private String questionTitle;
    private String extId;
    private int pageType;
    /**
     * Null until a result with request code 100 arrives; when empty, the submit request sends "[]"
     * in its place.
     */
    private String referenceIds;
    private TitleView titleView;
    private CustomScrollView scrollView;
    private TextView headerText;
    private TextView questionText;
    private TextView titleCountText;
    private TextView contentCountText;
    private EditText titleEditor;
    private RichTextEditor contentEditor;
    private View videoButton;
    private View imageButton;
    private View sortButton;
    private View referenceButton;
    private View challengeButton;
    private View submitButton;
    /**
     * Created when an upload starts and dismissed by whichever upload callback fires; the field
     * keeps the old dialog afterwards, so the null checks only matter before the first upload.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_page);
        setSoftInputResize(true);

        // Arguments come from the bundle passed to onCreate; a missing "type" reads as 0 from
        // getInt, which is not modeAnswer and so yields the PK layout.
        parentId = savedInstanceState.getString("id");
        questionTitle = savedInstanceState.getString("question");
        extId = savedInstanceState.getString("tid");
        pageType = savedInstanceState.getInt("type");

        titleView = findViewById(R.id.title_view);
        videoButton = findViewById(R.id.video);
        imageButton = findViewById(R.id.image);
        sortButton = findViewById(R.id.sort);
        referenceButton = findViewById(R.id.reference);
        challengeButton = findViewById(R.id.challenge);
        submitButton = findViewById(R.id.submit);
        headerText = findViewById(R.id.header);
        scrollView = findViewById(R.id.scroll_view);
        questionText = findViewById(R.id.question);
        titleEditor = findViewById(R.id.title_editor);
        contentEditor = findViewById(R.id.content_editor);
        titleCountText = findViewById(R.id.title_count);
        contentCountText = findViewById(R.id.content_count);


        contentEditor.setPlaceholder("请填写完整的答案内容");
        contentEditor.setEditorHeight(211);
        contentEditor.setEditorFontColor(0x2c2e31);
        contentEditor.setFontSize(14);
        contentEditor.setPadding(14, 14, 14, 14);


        titleView.setOnTitleClickListener(this);
        videoButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        referenceButton.setOnClickListener(this);
        challengeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        scrollView.setOnScrollChangedListener(this);
        titleEditor.addTextChangedListener(this);
        contentEditor.setOnTextChangeListener(this);

        titleView.setMoreIcon("回答秘籍", R.drawable.handbook_icon);
        headerText.setText(pageType == modeAnswer ? "添加答案" : "添加答案进行PK");
        titleView.setTitle(pageType == modeAnswer ? "添加答案" : "添加答案进行PK");
        questionText.setText(questionTitle);
        // Counters start at zero to match the empty editors; onTextChanged and onEditorTextChanged
        // keep them current from here on.
        titleCountText.setText("0/" + maxTitleLength);
        contentCountText.setText("0");

        // Exactly one of challenge and submit is visible, both reach the same submit branch in
        // onClick, and handleSubmitError relies on this to know which one to re-enable.
        challengeButton.setVisibility(pageType == modeAnswer ? View.GONE : View.VISIBLE);
        submitButton.setVisibility(pageType == modeAnswer ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts only when the context is an Activity; it keeps the keyboard hidden on entry and picks
     * resize while the page is open or pan when onPageDestroy restores it.
     */
    private void setSoftInputResize(boolean resize) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | (resize ?
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE :
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN));
        }
    }

    /**
     * Blank title and content (after trimming) close the page at once; otherwise a dialog lets the
     * user cancel or confirm. It returns true both when it closes at once and when it only shows
     * the dialog.
     */
    @Override
    public boolean confirmExit() {
        String title = titleEditor.getText().toString().trim();
        String content = contentEditor.getText().trim();

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            closePage();
        } else {
            ActionDialog.create(getContext())
                    .setMessage("是否确定退出答题？")
                    .setCancelButton("取消", new ActionDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialog dialog) {
                            AnalyticsProvider.getInstance().getAnalytics().trackEvent("CancelExit_Click");
                            dialog.dismiss();
                        }
                    })
                    .setConfirmButton("确定", new ActionDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialog dialog) {
                            AnalyticsProvider.getInstance().getAnalytics().trackEvent("ConfirmExit_Click");
                            dialog.dismiss();
                            closePage();
                        }
                    })
                    .show();
        }
        return true;
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // The keyboard is hidden before the soft-input mode is set back to pan.
        KeyboardUtils.hideKeyboard(getContext(), getContentView());
        setSoftInputResize(false);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        Logger2.debug("onScrollChanged was called, [%d] to [%d]", oldy, y);
        // The bar title shows once y * 1.2 exceeds the header's bottom; with a bottom of 120, y =
        // 100 gives 120 and stays hidden, while y = 101 gives 121.2 and shows it.
        if (y * 1.2 > headerText.getBottom()) {
            titleView.showTitle();
        } else {
            titleView.hideTitle();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Counts non-whitespace characters, so "a b " shows "2/20"; the submit check uses the
        // trimmed length, which still counts inner spaces.
        titleCountText.setText(charSequence.toString().replaceAll("\\s+", "").length() + "/" + maxTitleLength);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onEditorTextChanged(String oldText, String newText) {
        // Applies the same whitespace-free count to the editor's new text, with no upper limit
        // shown.
        contentCountText.setText(String.valueOf(newText.replaceAll("\\s+", "").length()));
    }

    @Override
    public void onClick(View view) {
        if (view == imageButton) {
            // On grant, the picker opens with request code 1, and onActivityResult uploads the
            // chosen image.
            PermissionManager.getInstance().requestPermissions((Activity) getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void onGranted() {
                    AnalyticsProvider.getInstance().getAnalytics().trackEvent("Picture_Click");
                    MediaPicker.pickImage((Activity) getContext(), 1);
                }

                @Override
                public void onDenied(String[] permissions) {
                    ToastUtil.makeToast(getContext(), "没有权限访问您的相册").show();
                }
            });
        } else if (view == sortButton) {
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Sequence_Click");
            contentEditor.insertOrderedList();
        } else if (view == submitButton || view == challengeButton) {
            // Checks run in order (empty title, title too long, empty content), and the first
            // failure shows a toast and sends nothing.
            String title = titleEditor.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastUtil.makeToast(getContext(), "请输入答案标题").show();
            } else if (title.length() > maxTitleLength) {
                ToastUtil.makeToast(getContext(), "标题内容过长").show();
            } else if (TextUtils.isEmpty(contentEditor.getText().trim())) {
                ToastUtil.makeToast(getContext(), "请输入答案内容").show();
            } else {
                // Content is sent as the editor's HTML after VideoHtml.fitVideoLabel has rewritten
                // it.
                String content = contentEditor.getHtml();
                content = VideoHtml.fitVideoLabel(content);

                HttpRequest request = new HttpRequest("https://app.example/answer/add", HttpRequest.Method.POST);
                request.addParam("parent_id", parentId);
                request.addParam("ext_id", extId);
                request.addParam("type", String.valueOf(pageType));
                request.addParam("title", title);
                request.addParam("content", content);
                // The "reference" parameter is always sent, falling back to "[]" when no ids are
                // stored.
                if (!TextUtils.isEmpty(referenceIds)) {
                    request.addParam("reference", referenceIds);
                } else {
                    request.addParam("reference", "[]");
                }

                RequestExecutor.execute(request, new PageActionCallback(2, this));

                // The tapped button stops taking clicks after the request is sent, which blocks a
                // second submit until handleSubmitError re-enables it.
                view.setClickable(false);
            }
        } else if (view == referenceButton) {
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Reference_Click");
            Bundle args = new Bundle();
            // The current selection goes to the "ReferencePage" route along with the question id;
            // onActivityResult stores a "reference" extra delivered with request code 100.
            args.putString("id", parentId);
            args.putString("reference", referenceIds);
            PageRouter.getInstance().navigateTo("ReferencePage", args);
        } else if (view == videoButton) {
            // The video picker uses request code 2, and its result starts a video upload in
            // onActivityResult.
            PermissionManager.getInstance().requestPermissions((Activity) getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void onGranted() {
                    MediaPicker.pickVideo((Activity) getContext(), 2);
                }

                @Override
                public void onDenied(String[] permissions) {
                    ToastUtil.makeToast(getContext(), "没有权限访问您的相册").show();
                }

            });
        }
    }

    @Override
    public void onUploadSuccess(String fileName, String fileUrl) {
        // Success for an image upload: the editor is focused first so insertImage lands in it, the
        // image goes in with an empty second argument, and then the keyboard is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (!contentEditor.hasFocus()) {
            contentEditor.focusEditor();
        }
        contentEditor.insertImage(fileUrl, "");
        KeyboardUtils.showKeyboard(getContext(), contentEditor);
    }

    @Override
    public void onUploadFailure(String fileName, String message) {
        // On failure, the dialog is dismissed and a retry toast is shown; nothing is inserted into
        // the editor.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ToastUtil.makeToast(getContext(), "上传失败，请重试").show();
    }

    @Override
    public void onUploadProgress(long current, long total) {

    }

    @Override
    public void onBackClick() {
        // Takes the same confirmation path as the system exit, and the return value of confirmExit
        // is ignored here.
        AnalyticsProvider.getInstance().getAnalytics().trackEvent("Back_Click");
        confirmExit();
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onMoreClick() {
        AnalyticsProvider.getInstance().getAnalytics().trackEvent("AnswerCheat_Click");
        PageRouter.getInstance().openUrl(
                Uri.parse("https://app.example/protocol/info?id=3"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reports the page with the question id as "question_id".
        Map<String, String> params = new HashMap<String, String>();
        params.put("question_id", parentId);

        AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_AnswerEdit", params);
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);
        Logger2.debug("onResult was called, code:" + requestCode);

        // Null result data leaves loadingDialog and referenceIds untouched.
        if (data == null) {
            return;
        }

        if (requestCode == 1) {
            loadingDialog = LoadingDialog.create(getContext()).show();
            // The image path is resolved from the returned Uri and uploaded, and the result comes
            // back to onUploadSuccess or onUploadFailure on this page.
            OssUploader.uploadImage(MediaUtils.getImageInfo(getContext(), data.getData()).path, this);
        } else if (requestCode == 100) {
            // Replaces any earlier selection, and becomes null if the extra is absent.
            referenceIds = data.getStringExtra("reference");
        } else if (requestCode == 2) {
            loadingDialog = LoadingDialog.create(getContext()).show();
            // The answer title is read when the video comes back from the picker, so text typed
            // after that is not in the upload info.
            String title = titleEditor.getText().toString().trim();
            VideoItem videoItem = MediaUtils.getFileFromUri(getContext(), data.getData());

            // The upload info is filled with the user key, the question title, the answer title
            // and the picked file's path and folder name. onComplete reads videoId,
            // thumbnailUrl and folderName from the info it receives.
            VideoInfo videoUploadInfo = new VideoInfo();
            videoUploadInfo.uid = UserManager.getInstance().getUserKey();
            videoUploadInfo.title = questionTitle;
            videoUploadInfo.description = title;
            videoUploadInfo.path = videoItem.path;
            videoUploadInfo.folderName = videoItem.folderName;

            VideoUploader.uploadThumbnail(getContext(), videoUploadInfo, this);
        }
    }

    /**
     * Posts event 6 with type "answer", shows the review notice and closes the page directly, so
     * the exit dialog is skipped even though the editors hold text.
     */
    public void onAnswerSubmitted() {
        //创建事件参数
        Map params = new HashMap<String, String>();
        params.put("type", "answer");

        EventBus.getInstance().postEvent(new Event(6, params));

        ToastUtil.makeToast(getContext(), "您的答案将于1个工作日内审核完成").show();
        closePage();
    }

    public void handleSubmitError(ApiResponse response) {
        // Only the visible button could have been tapped, so only that one is made clickable
        // again.
        if (submitButton.getVisibility() == View.VISIBLE) {
            submitButton.setClickable(true);
        } else if (challengeButton.getVisibility() == View.VISIBLE) {
            challengeButton.setClickable(true);
        }

        // Code 2002 opens the "Login" route instead of a toast; the button is re-enabled before
        // this, so the user can submit again afterwards.
        if (response.ret == 2002) {
            PageRouter.getInstance().navigateTo("Login");
        } else {
            ToastUtil.makeToast(getContext(), response.errorMessage).show();
        }
    }

    @Override
    public void onComplete(VideoInfo videoUploadInfo) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // A non-empty videoId is taken as a successful upload. Otherwise the user is asked to
        // retry.
        if (!TextUtils.isEmpty(videoUploadInfo.videoId)) {
            // Focusing first matches the image path, but unlike onUploadSuccess the keyboard is
            // not shown after a video is inserted.
            if (!contentEditor.hasFocus()) {
                contentEditor.focusEditor();
            }

            contentEditor.insertVideo(videoUploadInfo.videoId,
                    videoUploadInfo.thumbnailUrl, videoUploadInfo.folderName);
        } else {
            ToastUtil.makeToast(getContext(), "视频上传失败，请重试").show();
        }
    }
}
