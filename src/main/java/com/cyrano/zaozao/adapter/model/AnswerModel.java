/*
 * Holds one answer with its author, counts and vote state, all filled through setters. Many
 * setters and getters are aliases for one field, so a value set under one name is read under
 * another: setZanNums, setZanCount and setLikeCount all feed getLikeCount, and setViewTime feeds
 * getDate and getUpdateTime. A change made through one alias changes them all.
 */
package com.cyrano.zaozao.adapter.model;

import java.util.ArrayList;
import java.util.List;

public class AnswerModel {
    private String id;
    private String type;
    private String category;
    /**
     * Set by setImageUrl or setAnswerImg; getShareImage returns the same value as getImageUrl.
     */
    private String imageUrl;
    private String title;
    private String content;
    /**
     * Set by setDate or setViewTime, whichever is called last, and read by getDate and
     * getUpdateTime.
     */
    private String date;
    /**
     * commentCount and browseCount have only their own setter and getter; no alias writes them.
     */
    private int commentCount;
    private int browseCount;
    /**
     * Shared by setZanCount, setZanNums and setLikeCount; read by getZanCount and getLikeCount.
     */
    private int zanCount;
    /**
     * Answer-level share count, set only by setShareCount.
     */
    private int shareCount;
    private String name;
    /**
     * Set by setLinks or setReferences; it may be null, which getLinks hides from callers.
     */
    private List<ReferenceModel> links;
    private String identity;
    private boolean visible;
    private String avatar;

    /**
     * nickname and userTitle are kept apart from name, which is the value AnswerListItem shows.
     */
    private String nickname;
    private String userTitle;
    /**
     * setFollowed and setFollow write it; isFollowed and isFollow read it.
     */
    private boolean followed;

    /**
     * Set by setReason or setRejectReason.
     */
    private String reason;
    /**
     * Stored as given; no values are checked or mapped here.
     */
    private int status;

    /**
     * Set by setVideoInfo or setAuthor and read by getVideoInfo or getStat; null until one of the
     * setters is called.
     */
    private VideoInfoModel videoInfo;

    private String questionId;
    private String questionTitle;
    /**
     * getUcid and getUserId both return this.
     */
    private String ucid;
    private String shareContent;
    /**
     * getSimilarCount and getNum both return this.
     */
    private int extNums;
    /**
     * Written by setActType or setVoteState; getVoteState and getZanStatus return it, so
     * setActType(2) makes getZanStatus() return 2.
     */
    private int voteState;
    private int dislikeCount;
    private int answerNums;
    private boolean pk;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    // The handlers set only avatar, so avatarUrl is the same field.
    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatar = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public List<ReferenceModel> getLinks() {
        // A null list yields a fresh empty list on each call, so adding to the returned list
        // stores nothing; call setLinks to keep items.
        return links != null ? links : new ArrayList<ReferenceModel>();
    }

    public void setLinks(List<ReferenceModel> links) {
        this.links = links;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public AnswerModel.VideoInfoModel getVideoInfo() {
        return videoInfo;
    }

    public void setAuthor(AnswerModel.VideoInfoModel author) {
        this.videoInfo = author;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    // zan_nums: the like count.
    public void setZanNums(int zanNums) {
        this.zanCount = zanNums;
    }

    public int getLikeCount() {
        return zanCount;
    }

    public void setLikeCount(int likeCount) {
        this.zanCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    // ext_nums: the number of similar answers.
    public void setExtNums(int extNums) {
        this.extNums = extNums;
    }

    public int getSimilarCount() {
        return extNums;
    }

    public int getNum() {
        return extNums;
    }

    // act_type: 0 none, 1 liked, 2 disliked.
    public void setActType(int actType) {
        this.voteState = actType;
    }

    public int getVoteState() {
        return voteState;
    }

    public void setVoteState(int voteState) {
        // Overwrites what setActType stored, and setActType overwrites this in turn.
        this.voteState = voteState;
    }

    public int getZanStatus() {
        return voteState;
    }

    public void setViewTime(String viewTime) {
        // Uses the date field, so getDate then returns the view time.
        this.date = viewTime;
    }

    public String getUpdateTime() {
        return date;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getUserId() {
        return ucid;
    }

    public void setFollow(boolean follow) {
        this.followed = follow;
    }

    public boolean isFollow() {
        return followed;
    }

    public void setAnswerNums(int answerNums) {
        this.answerNums = answerNums;
    }

    public void setRejectReason(String rejectReason) {
        this.reason = rejectReason;
    }

    public void setVideoInfo(VideoInfoModel videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfoModel getStat() {
        return videoInfo;
    }

    public List<ReferenceModel> getReferences() {
        // Goes through getLinks, so it never returns null either.
        return getLinks();
    }

    public void setReferences(List<ReferenceModel> references) {
        // Replaces links directly; the list is kept as passed, not copied.
        this.links = references;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setAnswerImg(String answerImg) {
        // Overwrites imageUrl, the same field that setImageUrl writes.
        this.imageUrl = answerImg;
    }

    public String getShareImage() {
        return imageUrl;
    }

    /**
     * Title and url pair kept in links.
     */
    public static class ReferenceModel {
        public String title;
        public String url;

        public ReferenceModel(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }


    /**
     * Video id and share count; this share count is separate from the answer's own shareCount
     * field.
     */
    public static class VideoInfoModel {
        public String videoId;
        public int shareCount;

        public VideoInfoModel(String videoId, int shareCount) {
            this.videoId = videoId;
            this.shareCount = shareCount;
        }
    }

}
