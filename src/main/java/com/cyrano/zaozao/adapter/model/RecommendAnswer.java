/*
 * Holds one recommended question with its answer image and counts, filled through setters. getId,
 * getTitle, getImageUrl and getAnswerCount return the same fields as getQuestionId,
 * getQuestionTitle, getAnswerImg and getAnswerNums, so either naming reads the same data.
 */
package com.cyrano.zaozao.adapter.model;

public class RecommendAnswer {
    private String question_id;
    private String question_title;
    private String answer_img;
    /**
     * Kept as a String, while the content, browser and collect counts are ints.
     */
    private String answer_nums;
    private int contentNums;
    private int browserNums;
    private int app_id;
    /**
     * An int set by setCollect; stored as given and not limited to 0 or 1.
     */
    private int is_collect;
    private int collect_nums;

    public void setAppId(int appId) {
        this.app_id = appId;
    }

    public String getQuestionId() {
        return question_id;
    }

    public void setQuestionId(String questionId) {
        this.question_id = questionId;
    }

    public String getQuestionTitle() {
        return question_title;
    }

    public void setQuestionTitle(String questionTitle) {
        this.question_title = questionTitle;
    }

    public String getAnswerNums() {
        return answer_nums;
    }

    public void setAnswerNums(String answerNums) {
        this.answer_nums = answerNums;
    }

    public void setContentNums(int contentNums) {
        this.contentNums = contentNums;
    }

    public void setBrowserNums(int browserNums) {
        this.browserNums = browserNums;
    }

    public String getAnswerImg() {
        return answer_img;
    }

    public void setAnswerImg(String answerImg) {
        this.answer_img = answerImg;
    }

    public void setCollect(int collect) {
        this.is_collect = collect;
    }

    public void setCollectNums(int collectNums) {
        this.collect_nums = collectNums;
    }

    public String getId() {
        return question_id;
    }

    public String getTitle() {
        return question_title;
    }

    public String getImageUrl() {
        return answer_img;
    }

    /**
     * Returns the String as stored, possibly null; it is not parsed to a number.
     */
    public String getAnswerCount() {
        return answer_nums;
    }
}
