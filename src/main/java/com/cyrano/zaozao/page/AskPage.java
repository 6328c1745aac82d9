/*
 * Hosts a page for composing a question with a title, a rich-text description, tags and paid
 * invitees, then posting it as one form request. Text can be typed or dictated: a mic click starts
 * speech recognition, and recognizer callbacks go through a main-thread Handler that shows a voice
 * dialog and appends the result to the title or the description, chosen by a shared static target
 * flag. Picked images are uploaded first, and the returned URL is inserted into the editor. Tags
 * and invitees come in as bus events, and each invitee's cost is added to a running score.
 */
package com.cyrano.zaozao.page;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.LoadingDialog;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.editor.RichTextEditor;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.f.oss.OssUploader;
import com.cyrano.client.f.oss.UploadCallback;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.speech.asr.RecognizeListener;
import com.cyrano.client.speech.asr.RecognizeManager;
import com.cyrano.client.speech.asr.AsrConfig;
import com.cyrano.client.input.KeyboardUtils;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.InviteeModel;
import com.cyrano.zaozao.d.AppConfig;
import com.cyrano.zaozao.e.ActionDialog;
import com.cyrano.zaozao.response.ActionResponseHandler;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.widget.CustomScrollView;
import com.cyrano.zaozao.widget.TagFlowLayout;
import com.cyrano.zaozao.widget.WaveView;
import com.prilazo.fastpager.BaseWebPage;
import com.prilazo.fastpicker.FastPicker;
import com.prilazo.fastpicker.MediaUtils;
import com.prilazo.rtp.PermissionCallback;
import com.prilazo.rtp.PermissionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The page listens to its own title field, its buttons, the event bus, the editor, image uploads
 * and the speech recognizer, so all of those callbacks arrive on this one object.
 */
public class AskPage extends BaseWebPage implements TextWatcher, View.OnClickListener, EventListener,
        RichTextEditor.OnTextChangeListener, UploadCallback, RecognizeListener {

    /**
     * Both fields are set in initVoiceDialog during onCreate. Later code that starts, stops or
     * dismisses them assumes that setup has run.
     */
    private WaveView waveView;
    private Dialog voiceDialog;
    /**
     * Static, so the 1000 ms throttle on the two mic buttons is shared by every AskPage instance,
     * not kept per page.
     */
    private static long lastClickTime;
    // 0: recognized text goes to the title, 1: to the content editor
    private static int recognizeTarget;

    private View closeView;
    private View helpView;
    private View titleMicView;
    private View contentMicView;
    private View picView;
    private View addInviteView;
    private View submitView;
    private TextView titleCountView;
    private TextView contentCountView;
    private TextView scoreView;
    private EditText titleEdit;
    private RichTextEditor contentEditor;
    private TextView subTitle;
    private CustomScrollView scrollView;
    private TagFlowLayout tagFlowLayout;
    private LinearLayout inviteeList;
    /**
     * Built in onCreate with the no-argument Handler constructor, so it is bound to the looper of
     * the thread running onCreate. Recognizer callbacks post to it instead of touching views
     * directly.
     */
    private RecognizeHandler handler;
    private RelativeLayout contentLayout;

    /**
     * Kept in the same order as the rows in inviteeList. Submit sends them as indexed invited_info
     * entries, and deleting a row removes both the row and the model.
     */
    private ArrayList<InviteeModel> invitees = new ArrayList<>();
    /**
     * Set only when an image upload starts, and dismissed by whichever upload callback fires.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * The cost shown to the user, starting at 50 and changed by invitees. For example, adding an
     * invitee worth 20 makes it 70, and deleting that invitee brings it back to 50.
     */
    private int score = 50;
    /**
     * Set in onCreate and cleared on the first onResume, so the slide-in plays once per page and
     * not on every return from another page.
     */
    private boolean needsEntranceAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_page);

        EventBus.getInstance().addListener(this);
        initViews();
        initVoiceDialog();

        // The recognizer is a singleton set up per page here and torn down in onPageDestroy. Per
        // its builder names, it takes a start-silence limit of 2000 ms and an end-silence limit of
        // 1000 ms, with punctuation turned off.
        RecognizeManager.getInstance().initialize(AppConfig.mode, new AsrConfig.Builder()
                .setAppKey("YOUR_ASR_APP_KEY")
                .setMaxStartSilence(2000L)
                .setMaxEndSilence(1000L)
                .setPunctuation(false)
                .setVoiceDetection(true)
                .build());
        RecognizeManager.getInstance().setRecognizeListener(this);
        // The listener is registered before the handler is assigned, so the handler must exist
        // before any recognition is started; mic clicks can only come after onCreate returns.
        handler = new RecognizeHandler(this);
        // Resize mode lets the layout shrink above the soft keyboard while this page is open.
        // onPageDestroy switches it back to pan.
        setSoftInputAdjust(true);

        needsEntranceAnimation = true;
    }

    private void initViews() {
        contentLayout = findViewById(R.id.rl_content);
        subTitle = findViewById(R.id.sub_title);
        closeView = findViewById(R.id.close);
        helpView = findViewById(R.id.help);
        titleMicView = findViewById(R.id.title_mic);
        contentMicView = findViewById(R.id.content_mic);
        picView = findViewById(R.id.pic);
        addInviteView = findViewById(R.id.add_invite);
        submitView = findViewById(R.id.submit);
        titleCountView = findViewById(R.id.title_count);
        // The counters start at zero here and are then kept current by onTextChanged and
        // onEditorTextChanged.
        titleCountView.setText("0/30");
        contentCountView = findViewById(R.id.content_count);
        contentCountView.setText("0/200");
        scoreView = findViewById(R.id.score);
        scoreView.setText("此次将花费" + score + "凿贝");
        titleEdit = findViewById(R.id.edit_title);
        contentEditor = findViewById(R.id.edit_content);
        contentEditor.setPlaceholder("请填写问题的补充说明（非必填）");

        // The editor is styled in code, not in the layout: height 98, dark text, 14 font size, 14
        // padding on each side and a light grey background.
        contentEditor.setEditorHeight(98);
        contentEditor.setEditorFontColor(0x2c2e31);
        contentEditor.setFontSize(14);
        contentEditor.setPadding(14, 14, 14, 14);
        contentEditor.setBackgroundColor(Color.parseColor("#f8f8f9"));

        scrollView = findViewById(R.id.scrollView);
        tagFlowLayout = findViewById(R.id.tagFlowLayout);
        inviteeList = findViewById(R.id.inviteeList);

        closeView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        titleMicView.setOnClickListener(this);
        contentMicView.setOnClickListener(this);
        picView.setOnClickListener(this);
        addInviteView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        titleEdit.addTextChangedListener(this);
        contentEditor.setOnTextChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Ask");
        // Hides the content and starts the animation, whose start listener makes it visible again.
        // This avoids a frame where the content is shown at rest before it slides in.
        if (needsEntranceAnimation) {
            needsEntranceAnimation = false;
            contentLayout.setVisibility(View.GONE);
            playEntranceAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);

        // voiceDialog is created in onCreate, so this branch runs on every pause. It closes the
        // dialog and stops any recognition still in progress, even if none was started.
        if (voiceDialog != null) {
            voiceDialog.dismiss();
            RecognizeManager.getInstance().stopRecognize();
        }
    }

    /**
     * With true, the window resizes for the keyboard; with false, it pans. Both modes also ask for
     * the keyboard to start hidden. Nothing happens when the context is not an Activity.
     */
    private void setSoftInputAdjust(boolean resize) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(
                    (resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
        }
    }

    /**
     * Runs for 300 ms, moving the content up from 200 px below its place while fading it from 0.3
     * to full alpha.
     */
    private void playEntranceAnimation() {
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentLayout, "alpha", 0.3f, 1.0f);
        final ObjectAnimator translationAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", 200f, 0f);
        final AnimatorSet animatorSet = new AnimatorSet();
        // Visibility is restored in onAnimationStart because onResume set the layout to GONE just
        // before this call.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.setDuration(300);
        animatorSet.playTogether(translationAnim, alphaAnim);
        animatorSet.start();
    }

    @Override
    public boolean confirmExit() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEditor.getText().trim();

        // Both fields are trimmed first, so a title or description with only spaces still counts
        // as empty and closes the page with no prompt.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            finishPage();
        } else {
            ActionDialog
                    .create(getContext())
                    .setMessage("是否确定退出？")
                    .setCancelButton("取消", new ActionDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmButton("确定", new ActionDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialog dialog) {
                            dialog.dismiss();
                            finishPage();
                        }
                    })
                    .show();
        }

        // Returns true on both paths, including while the confirmation dialog is still open, so
        // the caller treats the exit as handled here.
        return true;
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        KeyboardUtils.hideKeyboard(getContext(), getContentView());
        setSoftInputAdjust(false);

        // Frees the singleton recognizer that onCreate set up and unregisters from the bus, so no
        // later event or recognition callback reaches this destroyed page.
        RecognizeManager.getInstance().destory();
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The count ignores all whitespace, so "a b c" shows "3/30". The submit check below tests the
     * raw, unstripped title length.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        titleCountView.setText(s.toString().replaceAll("\\s+", "").length() + "/30");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * All buttons share this one listener and are told apart by identity against the stored views.
     */
    @Override
    public void onClick(View v) {
        if (v == closeView) {
            confirmExit();
        } else if (v == helpView) {
            PageRouter.getInstance().openUri(Uri.parse("https://qa-app.example/protocol/info?id=7"));
        } else if (v == titleMicView) {
            // Clicks less than 1000 ms after the last accepted mic click, on either mic, are
            // dropped. lastClickTime is only updated once a click gets through.
            long now = System.currentTimeMillis();
            if ((now - lastClickTime) < 1000) {
                return;
            }

            // Setting the target before startRecognize matters because RecognizeHandler reads it
            // when the result arrives, not when recognition starts.
            recognizeTarget = 0;
            titleEdit.requestFocus();
            startRecognize();
            AnalyticsProvider.getInstance().getAnalytics().trackClick("TitleVoice_Click");
            lastClickTime = now;
        } else if (v == contentMicView) {
            long now = System.currentTimeMillis();
            if ((now - lastClickTime) < 1000) {
                return;
            }

            recognizeTarget = 1;
            contentEditor.requestFocus();
            startRecognize();
            AnalyticsProvider.getInstance().getAnalytics().trackClick("DescribeVoice_Click");
            lastClickTime = now;
        } else if (v == picView) {
            // The gallery only opens after storage permission is granted. The request code 1
            // passed to pickImage is the value onActivityResult matches to start the upload.
            PermissionManager.getInstance().requestPermissions((Activity) getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void onGranted() {
                    contentEditor.requestFocus();
                    FastPicker.pickImage((Activity) getContext(), 1);
                    AnalyticsProvider.getInstance().getAnalytics().trackClick("DescribePic_Click");
                }

                @Override
                public void onDenied(String[] permissions) {
                    ToastUtil.makeToast(getContext(), "没有权限访问您的相册").show();
                }
            });

        } else if (v == addInviteView) {
            PageRouter.getInstance().openPage("UserSearch");
        } else if (v == submitView) {
            AnalyticsProvider.getInstance().getAnalytics().trackClick("Ask_Click");

            // Disabling the button blocks double submits. Each failed check below turns it back
            // on, and otherwise only onSubmitSuccess or onSubmitFailed does.
            submitView.setClickable(false);

            String title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                ToastUtil.makeToast(getContext(), "请输入问题标题").show();
                submitView.setClickable(true);
                return;
            }
            // This limit counts every character, spaces included, so a title whose counter reads
            // under 30 can still be rejected here.
            if (title.length() > 30) {
                ToastUtil.makeToast(getContext(), "问题标题过长").show();
                submitView.setClickable(true);
                return;
            }
            // The limit is checked on the editor's plain text, but the HTML from getHtml is what
            // is sent.
            if (contentEditor.getText().length() > 200) {
                ToastUtil.makeToast(getContext(), "问题描述过长").show();
                submitView.setClickable(true);
                return;
            }

            HttpRequest request = new HttpRequest("https://qa-app.example/question/addQuestion", HttpRequest.Method.POST);
            request.addParam("title", title);
            request.addParam("content", contentEditor.getHtml());
            ArrayList<String> tags = tagFlowLayout.getTags();
            // Joins the tags with commas and no trailing comma: tags [a, b, c] give "a,b,c", and
            // no tags give an empty string, which is still sent.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i));
                if (i < tags.size() - 1) {
                    sb.append(",");
                }
            }
            request.addParam("tag", sb.toString());

            // Each invitee becomes a pair of indexed form fields. For example, the first invitee
            // sends invited_info[0][uid] and invited_info[0][score].
            for (int i = 0; i < invitees.size(); i++) {
                InviteeModel model = invitees.get(i);
                request.addParam("invited_info[" + i + "][uid]", model.ucid);
                request.addParam("invited_info[" + i + "][score]", String.valueOf(model.score));
            }

            // The response handler gets this page and the number 2. The button stays disabled
            // until onSubmitSuccess or onSubmitFailed runs.
            RequestExecutor.execute(request, new ActionResponseHandler(2, this));
        }
    }

    /**
     * Recording starts only after the audio permission is granted. If it is denied, only a toast
     * is shown, and the voice dialog never opens because onRecognizeStarted never fires.
     */
    private void startRecognize() {
        PermissionManager.getInstance().requestPermissions((Activity) getContext(), Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
            @Override
            public void onGranted() {
                RecognizeManager.getInstance().startRecognize();
            }

            @Override
            public void onDenied(String[] permissions) {
                ToastUtil.makeToast(getContext(), "没有录音权限").show();
            }
        });
    }

    /**
     * Inflates one row, fills it from the model and appends it to inviteeList. The caller adds the
     * model to invitees and raises score separately.
     */
    private void addInviteeView(final InviteeModel invitee) {
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.invitee_list_item, null);
        ImageView avatarView = itemView.findViewById(R.id.avatar);
        TextView nameView = itemView.findViewById(R.id.name);
        TextView descView = itemView.findViewById(R.id.desc);
        TextView scoreView = itemView.findViewById(R.id.score);
        View deleteView = itemView.findViewById(R.id.delete);

        // The default avatar is passed to the image loader, which shows it for this row as the
        // placeholder.
        Drawable defaultDrawable = getContext().getResources().getDrawable(R.drawable.avatar_default);
        ImageHolder.getInstance().getImpl().loadImage(invitee.avatar, avatarView, defaultDrawable);

        nameView.setText(invitee.name);
        descView.setText(invitee.desc);
        scoreView.setText(invitee.score + "凿贝");

        // Delete undoes what onEvent did for this invitee: it removes the row, removes the model
        // by object identity and subtracts its score from the total.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteeList.removeView(itemView);
                invitees.remove(invitee);
                score -= invitee.score;
                // AskPage.this is needed because a local scoreView in this method hides the field
                // of the same name.
                AskPage.this.scoreView.setText("此次将花费" + score + "凿贝");
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inviteeList.addView(itemView, layoutParams);
    }

    /**
     * The dialog is built once and reused for every dictation. The no-arg Handler path shows and
     * hides it through showVoiceDialog and hideVoiceDialog.
     */
    private void initVoiceDialog() {
        voiceDialog = new Dialog(getContext(), R.style.Dialog);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.ask_voice_dialog, null);
        View closeView = dialogView.findViewById(R.id.close);

        voiceDialog.setContentView(dialogView);
        // The back key and outside touches cannot close it, so the close button is the only way
        // the user can cancel. That button also stops the recognizer and the wave.
        voiceDialog.setCancelable(false);
        voiceDialog.setCanceledOnTouchOutside(false);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecognizeManager.getInstance().stopRecognize();
                waveView.stop();
                voiceDialog.dismiss();
            }
        });

        waveView = dialogView.findViewById(R.id.wave_view);
        waveView.setSpeed(400);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#ffe000"));
        waveView.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
    }

    private void showVoiceDialog() {
        voiceDialog.show();

        // The window size and gravity are applied after show(), which gives a full-width sheet
        // docked at the bottom of the screen.
        Window dialogWindow = voiceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        voiceDialog.getWindow().setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        waveView.start();
    }

    /**
     * Called when a final result arrives, so the wave animation stops along with the dialog.
     */
    private void hideVoiceDialog() {
        waveView.stop();
        voiceDialog.dismiss();
    }

    /**
     * Like the title counter, this strips all whitespace before counting. For example, "hi there"
     * shows "7/200".
     */
    @Override
    public void onEditorTextChanged(String id, String text) {
        contentCountView.setText(text.replaceAll("\\s+", "").length() + "/200");
    }

    /**
     * Rebuilds the text as the old text plus the new text and moves the cursor to the end, so
     * repeated dictations add up in order.
     */
    public void appendTitle(String text) {
        titleEdit.setText(titleEdit.getText() + text);
        titleEdit.setSelection(titleEdit.getText().length());
    }

    /**
     * The recognized text is added as raw text after the existing HTML, not as escaped text.
     */
    public void appendContent(String text) {
        contentEditor.setHtml(contentEditor.getHtml() + text);
    }

    /**
     * A null intent, such as when the picker is cancelled, returns before any dialog or upload.
     */
    @Override
    public void onActivityResult(int resultCode, Intent data) {
        super.onActivityResult(resultCode, data);
        Logger2.debug("onResult was called, code:" + resultCode);
        if (data == null) {
            return;
        }
        // Only code 1, the value passed to pickImage, starts a loading dialog and an upload of the
        // picked file's path. Any other code is only logged.
        switch (resultCode) {
            case 1:
                mLoadingDialog = LoadingDialog.create(getContext()).show();
                OssUploader.uploadImage(MediaUtils.getImageInfo(getContext(), data.getData()).path, this);

        }
    }

    public void onSubmitSuccess() {
        submitView.setClickable(true);

        Map<String, Object> params = new HashMap<>();
        params.put("type", "ask");
        // Posts event code 6 with type "ask" to the bus, then toasts success and closes the page.
        EventBus.getInstance().postEvent(new Event(6, params));

        ToastUtil.makeToast(getContext(), "提交成功").show();
        finishPage();
    }

    /**
     * Error code 2002 opens the login page instead of showing the server's message.
     */
    public void onSubmitFailed(ApiResponse response) {
        submitView.setClickable(true);

        // 2002: the user is not logged in
        if (response.ret == 2002) {
            PageRouter.getInstance().openPage("Login");
        } else {
            ToastUtil.makeToast(getContext(), response.errorMessage).show();
        }
    }

    /**
     * Code 4 carries a tag string, and an empty tag is ignored. Code 5 carries a fastjson object
     * describing one invitee.
     */
    @Override
    public void onEvent(Event event) {
        // 4: a tag was picked, 5: an invitee was picked
        if (event.getCode() == 4) {
            String tag = (String) event.getObject();
            if (!TextUtils.isEmpty(tag)) {
                tagFlowLayout.addTag(tag);
            }
        } else if (event.getCode() == 5) {
            JSONObject data = (JSONObject) event.getObject();
            if (data == null) {
                return;
            }

            InviteeModel model = new InviteeModel();
            model.avatar = data.getString("avatar");
            model.desc = data.getString("desc");
            model.ucid = data.getString("id");
            model.name = data.getString("name");
            model.score = data.getInteger("score");

            // Duplicates are found by id. A model with a null id skips this check and is always
            // added.
            for (int i = 0; i < invitees.size(); i++) {
                if (model.ucid != null && model.ucid.equals(invitees.get(i).ucid)) {
                    ToastUtil.makeToast(getContext(), "该邀请人已添加，请勿重复添加").show();
                    return;
                }
            }

            addInviteeView(model);
            invitees.add(model);
            // Raises the total by the invitee's score and shows the score line. With the base of
            // 50, adding two invitees worth 10 and 30 shows 90.
            score += model.score;
            scoreView.setText("此次将花费" + score + "凿贝");
            scoreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecognizePreparing() {
        Logger2.debug("onRecognizedPreparing");
    }

    /**
     * Callbacks may come from the recognizer's own thread, so the dialog is shown by posting
     * message 0 to the main-thread handler.
     */
    @Override
    public void onRecognizeStarted(String id) {
        Logger2.debug("onRecognizedStarted");
        handler.sendEmptyMessage(0);

    }

    @Override
    public void onResultChanged(String id, String result) {
        Logger2.debug("onRecognizedPartialResult:%s", result);
    }

    /**
     * The final text travels in message 1's obj field. Partial results and errors are only logged,
     * so on error the dialog stays open until the user closes it.
     */
    @Override
    public void onRecognized(String id, String result) {
        Logger2.debug("onRecognizedCompleted:%s", result);
        Message message = Message.obtain();
        message.what = 1;
        message.obj = result;
        handler.sendMessage(message);
    }

    @Override
    public void onError(String id) {
        Logger2.debug("onRecognizedError:%s", id);
    }

    @Override
    public void onVolumeChanged(float v) {
    }

    @Override
    public void onUploadProgress(long current, long total) {

    }

    /**
     * The loading dialog is dismissed, focus is put on the editor if needed so the image goes into
     * it, and then the keyboard is raised. The alt text passed is empty.
     */
    @Override
    public void onUploadSuccess(String objectName, String objectUrl) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (!contentEditor.hasFocus()) {
            contentEditor.focusEditor();
        }
        contentEditor.insertImage(objectUrl, "");
        KeyboardUtils.showKeyboard(getContext(), contentEditor);
    }

    /**
     * On failure, nothing is inserted into the editor. The user sees a retry toast and must pick
     * the image again.
     */
    @Override
    public void onUploadFailure(String objectName, String msg) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        ToastUtil.makeToast(getContext(), "上传失败，请重试").show();
    }

    // what 0: recognition started, what 1: recognition finished with text in obj
    private static class RecognizeHandler extends Handler {
        /**
         * A weak reference lets messages still in the queue be dropped once the page has been
         * garbage-collected, instead of the handler keeping it alive.
         */
        private final WeakReference<AskPage> pageRef;

        public RecognizeHandler(AskPage page) {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the page is gone are ignored.
            if (pageRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    pageRef.get().showVoiceDialog();
                    break;
                case 1:
                    pageRef.get().hideVoiceDialog();
                    String txt = (String) msg.obj;
                    // Reads the static target at delivery time, so a mic click on the other field
                    // between start and result sends the text to the field clicked last.
                    switch (recognizeTarget) {
                        case 0:
                            pageRef.get().appendTitle(txt);
                            break;
                        case 1:
                            pageRef.get().appendContent(txt);
                            break;
                    }
                    break;
            }
        }
    }
}
