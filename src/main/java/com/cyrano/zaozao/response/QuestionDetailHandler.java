/*
 * Builds a ProblemDetail from a question-detail response and binds it to a ProblemPage held
 * through a weak reference. The detail holds the question, an optional featured answer from
 * normalList, the extra answers from extList and the recommends. Status 0 goes to parseQuestion,
 * while a non-zero status or a transport failure calls showReloadError. bindProblem is called
 * directly only when there are no answers to process. Otherwise it is called from the VideoHtml
 * callbacks, and when extList has items it is called only from the processAll callback.
 */
package com.cyrano.zaozao.response;

import android.text.TextUtils;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.adapter.model.CollectionModel;
import com.cyrano.zaozao.adapter.model.ProblemDetail;
import com.cyrano.zaozao.adapter.model.RecommendAnswer;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.page.ProblemPage;
import com.cyrano.zaozao.video2.VideoCallback;
import com.cyrano.zaozao.video2.VideoHtml;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDetailHandler implements ResponseListener {
    private WeakReference<ProblemPage> pageRef;

    public QuestionDetailHandler(ProblemPage page) {
        this.pageRef = new WeakReference<ProblemPage>(page);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Logger2.debug("onSucceed was called:%s", response);
        if (pageRef.get() != null) {
            if (response.status == 0) {
                parseQuestion(response.data);
            } else {
                pageRef.get().showReloadError();
            }
        }
    }

    /**
     * Each section (questionList, normalList, extList, recommendList) is optional. When one is
     * missing, detail keeps an empty CollectionModel, a null featured answer, an empty answers list or
     * an empty recommends list.
     */
    private void parseQuestion(JSONObject data) {
        // The callbacks capture and update this one object, so whatever they set is what
        // bindProblem receives.
        final ProblemDetail detail = new ProblemDetail();
        //问题
        JSONObject questionJson = data.optJSONObject("questionList");
        // The collection is created even when questionList is missing, so detail.question is never
        // null.
        CollectionModel collection = new CollectionModel();
        if (null != questionJson) {
            collection.setSource(questionJson.optString("source"));
            collection.setUcid(questionJson.optString("ucid"));
            collection.setAppId(questionJson.optInt("app_id"));
            collection.setQuestionId(questionJson.optString("question_id"));
            collection.setQuestionTitle(questionJson.optString("question_title"));
            collection.setQuestionContent(questionJson.optString("question_content"));
            collection.setCollectNums(questionJson.optInt("collect_nums"));
            // Only an is_collect of exactly 1 counts as collected.
            collection.setCollect(questionJson.optInt("is_collect") == 1);
            collection.setAnswerNums(questionJson.optInt("answer_nums"));
        }
        detail.question = collection;
        //普通
        JSONObject answerJson = data.optJSONObject("normalList");
        // This stays null when normalList is missing; that null both skips processOne and allows
        // the immediate bind below.
        final AnswerModel answer;
        if (null != answerJson) {
            answer = new AnswerModel();
            answer.setId(answerJson.optString("id"));
            answer.setQuestionId(answerJson.optString("parent_id"));
            answer.setTitle(answerJson.optString("answer_title"));
            answer.setContent(answerJson.optString("answer_content"));
            answer.setZanNums(answerJson.optInt("zan_nums"));
            answer.setExtNums(answerJson.optInt("ext_nums"));
            answer.setActType(answerJson.optInt("act_type"));
            answer.setViewTime(answerJson.optString("view_time"));
            //分享文案
            answer.setShareContent(answerJson.optString("answer_share_content"));
            answer.setAnswerImg(answerJson.optString("answer_img"));
        } else {
            answer = null;
        }
        // featured and basicAnswer point to the same model, and the processOne callback resets
        // both to the processed model so they stay equal.
        detail.featured = answer;
        detail.basicAnswer = answer;
        //众答
        JSONObject listJson = data.optJSONObject("extList");
        // extList is final so the callbacks can read it. Whether it is empty decides which
        // callback calls bindProblem.
        final List<AnswerModel> extList = new ArrayList<>();
        if (null != listJson) {
            // The answers sit in a nested list inside the extList object. The loop condition
            // covers a missing array, which leaves extList empty.
            JSONArray array = listJson.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                AnswerModel model = new AnswerModel();
                List<AnswerModel.ReferenceModel> references = new ArrayList<>();
                JSONObject item = array.optJSONObject(i);
                model.setId(item.optString("id"));
                model.setType(item.optString("type"));
                model.setQuestionId(item.optString("parent_id"));
                model.setQuestionTitle(item.optString("question_title"));
                model.setTitle(item.optString("answer_title"));
                model.setContent(item.optString("answer_content"));
                model.setZanNums(item.optInt("zan_nums"));
                model.setExtNums(item.optInt("ext_nums"));
                model.setActType(item.optInt("act_type"));
                model.setViewTime(item.optString("view_time"));
                model.setUcid(item.optString("ucid"));
                model.setAvatar(item.optString("avatar"));
                model.setName(item.optString("nickname"));
                model.setIdentity(item.optString("user_title"));
                model.setFollow(item.optInt("is_follow") == 1);
                model.setAnswerNums(item.optInt("answer_nums"));
                //小视频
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
                        if (!TextUtils.isEmpty(referenceTitle) && !TextUtils.isEmpty(referenceUrl)) {
                            references.add(new AnswerModel.ReferenceModel(referenceTitle, referenceUrl));
                        }
                    }
                }
                model.setReferences(references);
                extList.add(model);
            }
            // Set only when the extList object exists; the processAll callback later replaces this
            // with the processed list.
            detail.answers = extList;
        }

        //同问解析
        JSONArray recommendArray = data.optJSONArray("recommendList");
        final List<RecommendAnswer> recommendList = new ArrayList<RecommendAnswer>();
        if (null != recommendArray) {
            for (int i = 0; i < recommendArray.length(); i++) {
                JSONObject item = recommendArray.optJSONObject(i);
                RecommendAnswer model = new RecommendAnswer();
                model.setAppId(item.optInt("app_id"));
                model.setQuestionId(item.optString("question_id"));
                model.setQuestionTitle(item.optString("question_title"));
                // Unlike the other models, the answer count is kept here as a string.
                model.setAnswerNums(item.optString("answer_nums"));
                model.setAnswerImg(item.optString("answer_img"));
                // is_collect is passed through as a raw int, not reduced to a boolean as it is for
                // the question.
                model.setCollect(item.optInt("is_collect"));
                model.setCollectNums(item.optInt("collect_nums"));
                recommendList.add(model);
            }
        }
        detail.recommends = recommendList;

        //视频处理完成后再显示
        if (null == answer && extList.isEmpty() && pageRef.get() != null) {
            pageRef.get().bindProblem(detail);
        }

        // The featured answer is sent through VideoHtml on its own, separate from the extra
        // answers.
        if (null != answer) {
            VideoHtml.processOne(answer, new VideoCallback() {
                @Override
                public void onProcessed(Object data) {
                    detail.featured = (AnswerModel) data;
                    detail.basicAnswer = detail.featured;
                    // When ext answers exist, binding the detail is left to the processAll
                    // callback.
                    if (extList.isEmpty() && pageRef.get() != null) {
                        pageRef.get().bindProblem(detail);
                    }
                }
            });
        }

        if (!extList.isEmpty()) {
            // The processed list replaces detail.answers before the page is bound, so the page
            // never sees the unprocessed ext answers.
            VideoHtml.processAll(extList, new VideoCallback() {
                @Override
                public void onProcessed(Object data) {
                    //众答更新显示
                    detail.answers = (List<AnswerModel>) data;
                    if (pageRef.get() != null) {
                        pageRef.get().bindProblem(detail);
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // The error is only logged; the page gets no code or message.
        Logger2.error("onFail was called, errorCode[%d], errorMsg[%s]", errorCode, errorMsg);
        if (pageRef.get() != null) {
            // Transport errors and non-zero statuses both end in showReloadError.
            pageRef.get().showReloadError();
        }
    }
}
