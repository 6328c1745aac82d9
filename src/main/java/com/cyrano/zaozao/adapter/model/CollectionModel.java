package com.cyrano.zaozao.adapter.model;

public class CollectionModel {
    private String description;
    private String cover;
    private String link;
    private int answerCount;
    private int viewCount;
    private boolean expanded;
    private int position;
    private String source;
    private String ucid;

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
}
