/*
 * Holds one question collection entry: its question, cover, counts and whether it is expanded or
 * collected, all set through setters. A few setters are aliases for one field, so the caller may
 * use either name.
 */
package com.cyrano.zaozao.adapter.model;

public class CollectionModel {
    private String description;
    private String cover;
    private String link;
    /**
     * Written by setAnswerCount and setAnswerNums alike; the later call wins.
     */
    private int answerCount;
    private int viewCount;
    /**
     * Starts false, so an entry stays collapsed until setExpanded(true) is called.
     */
    private boolean expanded;
    /**
     * Stored as given; nothing here checks it against any list size.
     */
    private int position;
    private String source;
    private String ucid;
    private int appId;
    private String questionId;
    /**
     * getTitle returns this field, since the class has no title of its own.
     */
    private String questionTitle;
    private String questionContent;
    /**
     * Set by setCollectNums; it is not tied to the collected flag, so toggling collected does not
     * change it.
     */
    private int collectNums;
    /**
     * setCollect and setCollected both write this flag; isCollected reads it.
     */
    private boolean collected;

    public void setSource(String source) {
        this.source = source;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public void setCollectNums(int collectNums) {
        this.collectNums = collectNums;
    }

    public void setCollect(boolean collect) {
        this.collected = collect;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setAnswerNums(int answerNums) {
        this.answerCount = answerNums;
    }
}
