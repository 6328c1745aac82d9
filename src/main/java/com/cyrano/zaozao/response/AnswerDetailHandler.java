/*
 * Turns one answer-detail response into an AnswerModel and shows it on an AnswerDetailPage held
 * through a weak reference. On status 0, parseAnswer copies the fields, the optional video info
 * and the filtered references, then passes the model to VideoHtml.processOne. The page gets
 * showAnswer only from that callback. A non-zero status and a transport failure both end in
 * showReloadError, and nothing happens once the page has been collected.
 */
package com.cyrano.zaozao.response;

import android.text.TextUtils;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.page.AnswerDetailPage;
import com.cyrano.zaozao.video2.VideoCallback;
import com.cyrano.zaozao.video2.VideoHtml;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerDetailHandler implements ResponseListener {
    /**
     * The page can be collected while a request is pending, so every use checks get() for null
     * first and drops the result if it is gone.
     */
    private WeakReference<AnswerDetailPage> pageRef;

    public AnswerDetailHandler(AnswerDetailPage page) {
        this.pageRef = new WeakReference<AnswerDetailPage>(page);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Logger2.debug("onSucceed was called:%s", response);
        if (pageRef.get() != null) {
            if (response.status == 0) {
                parseAnswer(response.data);
            } else {
                // A non-zero status shows the reload view, the same as a transport error.
                pageRef.get().showReloadError();
            }
        }
    }

    /**
     * optString and optInt turn missing keys into "" and 0, so absent fields do not throw; a reply
     * without zan_nums, for example, gives a count of 0.
     */
    private void parseAnswer(JSONObject data) {
        final AnswerModel answerModel = new AnswerModel();
        answerModel.setId(data.optString("answer_id"));
        answerModel.setType(data.optString("type"));
        answerModel.setQuestionId(data.optString("question_id"));
        answerModel.setQuestionTitle(data.optString("question_title"));
        answerModel.setTitle(data.optString("answer_title"));
        answerModel.setContent(data.optString("answer_content"));
        answerModel.setZanNums(data.optInt("zan_nums"));
        answerModel.setExtNums(data.optInt("ext_nums"));
        answerModel.setActType(data.optInt("act_type"));
        answerModel.setViewTime(data.optString("view_time"));
        answerModel.setUcid(data.optString("ucid"));
        answerModel.setAvatar(data.optString("avatar"));
        answerModel.setName(data.optString("nickname"));
        answerModel.setIdentity(data.optString("user_title"));
        // Only a value of exactly 1 counts as followed; 0, 2 or a missing key all give false.
        answerModel.setFollow(data.optInt("is_follow") == 1);
        answerModel.setAnswerNums(data.optInt("answer_nums"));

        answerModel.setStatus(data.optInt("status"));
        answerModel.setRejectReason(data.optString("reject_reason"));

        // Without video_info, the model's video info is left unset rather than given empty values.
        JSONObject videoJson = data.optJSONObject("video_info");
        if (null != videoJson) {
            String videoId = videoJson.optString("video_id");
            int shareNums = videoJson.optInt("share_nums");
            answerModel.setVideoInfo(new AnswerModel.VideoInfoModel(videoId, shareNums));
        }

        JSONArray referenceArray = data.optJSONArray("reference");
        // The list is always set, even when empty, and never null. An entry is kept only when both
        // its title and URL are non-empty, so an entry with a title but an empty URL is dropped.
        List<AnswerModel.ReferenceModel> references = new ArrayList<>();
        if (null != referenceArray) {
            for (int i = 0; i < referenceArray.length(); i++) {
                JSONObject referenceJson = referenceArray.optJSONObject(i);
                String referenceTitle = referenceJson.optString("reference_title");
                String referenceUrl = referenceJson.optString("reference_url");
                if (!TextUtils.isEmpty(referenceTitle) && !TextUtils.isEmpty(referenceUrl)) {
                    references.add(new AnswerModel.ReferenceModel(referenceTitle, referenceUrl));
                }
            }
        }
        answerModel.setReferences(references);

        // The title is read again into a final local so that the callback can pass it to
        // showAnswer; it holds the same value as the model's question title.
        final String questionTitle = data.optString("question_title");
        // Display waits for processOne to hand back the model as data. The page is checked again
        // because the callback can come after the page is gone.
        VideoHtml.processOne(answerModel, new VideoCallback() {
            @Override
            public void onProcessed(Object data) {
                if (pageRef.get() != null) {
                    pageRef.get().showAnswer(questionTitle, (AnswerModel) data);
                }
            }
        });
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        Logger2.error("onFail was called, errorCode[%d], errorMsg[%s]", errorCode, errorMsg);
        if (pageRef.get() != null) {
            pageRef.get().showReloadError();
        }
    }
}
