/*
 * Holds one experiment in memory and can be serialized. It has the fields of ExperimentDO in
 * structured form: the routing type as ExperimentRoutingType, the ratio range as int[][], the grey
 * phase as int[], and the tracks and buckets as lists of ExperimentTrack and ExperimentBucket,
 * plus an id field of its own. Getters and setters pass arrays and lists by reference, so a caller
 * who changes a returned array or list changes this experiment too. getExperimentKey joins
 * component and module into one string key.
 */
package com.alibaba.ut.abtest.internal.bucketing.model;

import com.alibaba.ut.abtest.internal.bucketing.ExperimentRoutingType;

import java.io.Serializable;
import java.util.List;

/**
 * 实验信息
 *
 */
public class Experiment implements Serializable {

    /**
     * 实验ID
     */
    private long id;

    /**
     * 实验释放ID
     */
    private long releaseId;

    /**
     * 所属层ID
     */
    private long layerId;

    /**
     * 业务域ID
     */
    private String component;

    /**
     * 模块ID
     */
    private String module;

    /**
     * 流量分层id，1表示设备，2表示用户
     */
    private ExperimentRoutingType routingType;

    /**
     * 特征条件
     */
    private String featureCondition;

    /**
     * 桶分配百分比
     */
    private int[][] ratioRange;

    /**
     * 开始时间
     */
    private long beginTime;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 灰度百分比
     */
    private int[] greyPhase;

    /**
     * 灰度结束时间
     */
    private long greyEndTime;

    /**
     * 实验轨道
     */
    private List<ExperimentTrack> tracks;

    /**
     * 实验分桶
     */
    private List<ExperimentBucket> buckets;

    /**
     * Joins component and module with an underscore, e.g. "home" and "banner" give "home_banner".
     * A null part appears as the text "null". Pairs whose parts contain underscores can give the
     * same key, e.g. "a_b" with "c" and "a" with "b_c" both give "a_b_c".
     */
    public String getExperimentKey() {
        return component +"_"+ module;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(long releaseId) {
        this.releaseId = releaseId;
    }

    public long getLayerId() {
        return layerId;
    }

    public void setLayerId(long layerId) {
        this.layerId = layerId;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public ExperimentRoutingType getRoutingType() {
        return routingType;
    }

    public void setRoutingType(ExperimentRoutingType routingType) {
        this.routingType = routingType;
    }

    public String getFeatureCondition() {
        return featureCondition;
    }

    public void setFeatureCondition(String featureCondition) {
        this.featureCondition = featureCondition;
    }

    /**
     * Returns the stored array itself, so writes to its inner arrays change this experiment's
     * ratio ranges.
     */
    public int[][] getRatioRange() {
        return ratioRange;
    }

    public void setRatioRange(int[][] ratioRange) {
        this.ratioRange = ratioRange;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored array itself, so a change made through the result alters this
     * experiment's grey phase.
     */
    public int[] getGreyPhase() {
        return greyPhase;
    }

    public void setGreyPhase(int[] greyPhase) {
        this.greyPhase = greyPhase;
    }

    public long getGreyEndTime() {
        return greyEndTime;
    }

    public void setGreyEndTime(long greyEndTime) {
        this.greyEndTime = greyEndTime;
    }

    /**
     * Returns the stored list itself, and it may be null if setTracks was never called.
     */
    public List<ExperimentTrack> getTracks() {
        return tracks;
    }

    public void setTracks(List<ExperimentTrack> tracks) {
        this.tracks = tracks;
    }

    public List<ExperimentBucket> getBuckets() {
        return buckets;
    }

    public void setBuckets(List<ExperimentBucket> buckets) {
        this.buckets = buckets;
    }

}
