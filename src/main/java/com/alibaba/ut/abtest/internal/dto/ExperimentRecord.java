/*
 * Holds an experiment's id, release id and bucket id plus that bucket's variations. Each field is
 * tied to a JSON key by its annotation, and the class has setters but no getters.
 */
package com.alibaba.ut.abtest.internal.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public class ExperimentRecord {


    @JSONField(name = "experimentId")
    private long experimentId;
    @JSONField(name = "experimentReleaseId")
    private long experimentReleaseId;
    @JSONField(name = "experimentBucketId")
    private long experimentBucketId;
    @JSONField(name = "variations")
    private Map<String, Object> variations;

    /**
     * Keeps the caller's map itself, so later changes to that map show up in this record.
     */
    public void setVariations(Map<String, Object> variations) {
        this.variations = variations;
    }


    public void setExperimentBucketId(long experimentBucketId) {
        this.experimentBucketId = experimentBucketId;
    }

    public void setExperimentId(long experimentId) {
        this.experimentId = experimentId;
    }

    public void setExperimentReleaseId(long experimentReleaseId) {
        this.experimentReleaseId = experimentReleaseId;
    }

}
