/*
 * Parses a list of answers for a BaseWebPage held through a weak reference, but delivers results
 * only to a SimilarAnswerPage. On status 0, parseList builds one AnswerModel per item and passes
 * the whole list to VideoHtml.processAll, whose callback calls showSimilarAnswers. A non-zero
 * status or a transport failure calls clearAnswers. For any other page type the list is still
 * parsed and processed, but nothing reaches the page.
 */
package com.cyrano.zaozao.response;

import android.text.TextUtils;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.page.SimilarAnswerPage;
import com.cyrano.zaozao.video2.VideoCallback;
import com.cyrano.zaozao.video2.VideoHtml;
import com.prilazo.fastpager.BaseWebPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListResponseHandler implements ResponseListener {
    /**
     * The reference is typed as BaseWebPage, so each delivery checks with instanceof whether the
     * page is a SimilarAnswerPage.
     */
    private WeakReference<BaseWebPage> pageRef;

    public ListResponseHandler(BaseWebPage page) {
        this.pageRef = new WeakReference<BaseWebPage>(page);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Logger2.debug("onSucceed was called:%s", response);
        if (pageRef.get() != null) {
            if (response.status == 0) {
                parseList(response.data);
            } else if (pageRef.get() instanceof SimilarAnswerPage) {
                ((SimilarAnswerPage) pageRef.get()).clearAnswers();
            }
        }
    }

    /**
     * A missing or null list leaves answers empty, and that empty list is still passed to
     * processAll.
     */
    private void parseList(JSONObject data) {
        List<AnswerModel> answers = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                AnswerModel model = new AnswerModel();
                // Each item gets its own references list, so no two models share one.
                List<AnswerModel.ReferenceModel> references = new ArrayList<>();
                // List items use the keys id and parent_id, while the answer-detail response uses
                // answer_id and question_id for the same model fields.
                model.setId(item.optString("id"));
                model.setQuestionId(item.optString("parent_id"));
                model.setTitle(item.optString("answer_title"));
                model.setQuestionTitle(item.optString("question_title"));
                model.setContent(item.optString("answer_content"));
                model.setZanNums(item.optInt("zan_nums"));
                model.setExtNums(item.optInt("ext_nums"));
                model.setActType(item.optInt("act_type"));
                // The view time is stored with the label prefixed, so a view_time of X reaches the
                // page as "发布于 X". The detail handlers store the value unchanged.
                model.setViewTime("发布于 " + item.optString("view_time"));
                model.setAvatar(item.optString("avatar"));
                model.setName(item.optString("nickname"));
                // Any non-zero is_pk counts as true, which is looser than the exactly-1 test used
                // for flags such as is_follow.
                model.setPk(item.optInt("is_pk") != 0);
                model.setAnswerNums(item.optInt("answer_nums"));

                JSONObject videoJson = item.optJSONObject("video_info");
                if (null != videoJson) {
                    String videoId = videoJson.optString("video_id");
                    int shareNums = videoJson.optInt("share_nums");
                    model.setVideoInfo(new AnswerModel.VideoInfoModel(videoId, shareNums));
                }

                JSONArray referenceArray = item.optJSONArray("reference");
                if (null != referenceArray) {
                    for (int j = 0; j < referenceArray.length(); j++) {
                        JSONObject referenceJson = referenceArray.optJSONObject(j);
                        String referenceTitle = referenceJson.optString("reference_title");
                        String referenceUrl = referenceJson.optString("reference_url");
                        // Uses the same filter as the detail handlers: a reference is kept only
                        // when both its title and URL are non-empty.
                        if (!TextUtils.isEmpty(referenceTitle) && !TextUtils.isEmpty(referenceUrl)) {
                            references.add(new AnswerModel.ReferenceModel(referenceTitle, referenceUrl));
                        }
                    }
                }
                model.setReferences(references);
                answers.add(model);
            }
        }
        // The callback receives the processed list as data and casts it back to List<AnswerModel>
        // before showing it.
        VideoHtml.processAll(answers, new VideoCallback() {
            @Override
            public void onProcessed(Object data) {
                if (pageRef.get() != null && pageRef.get() instanceof SimilarAnswerPage) {
                    ((SimilarAnswerPage) pageRef.get()).showSimilarAnswers((List<AnswerModel>) data);
                }
            }
        });

    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        Logger2.error("onFail was called, errorCode[%d], errorMsg[%s]", errorCode, errorMsg);
        // On failure only a SimilarAnswerPage is cleared; other page types get no notice beyond
        // the log.
        if (pageRef.get() != null && pageRef.get() instanceof SimilarAnswerPage) {
            ((SimilarAnswerPage) pageRef.get()).clearAnswers();
        }
    }
}
