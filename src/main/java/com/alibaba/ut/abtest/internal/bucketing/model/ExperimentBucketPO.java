/*
 * A bucket read from JSON by fastjson. Note that the field ratioRange is bound to the plural key
 * "ratioRanges".
 */
package com.alibaba.ut.abtest.internal.bucketing.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Map;

public class ExperimentBucketPO implements Serializable {


    @JSONField(name = "id")
    public long id;

    @JSONField(name = "ratioRanges")
    public int[][] ratioRange;

    @JSONField(name = "variations")
    public Map<String, Object> variations;

}
