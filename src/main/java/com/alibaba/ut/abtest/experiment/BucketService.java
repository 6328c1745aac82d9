/*
 * Declares the bucketing contract for experiments. Variations are looked up by experiment name and
 * version together with a context map, and one lookup also takes a scenario, a variation name and
 * a default value. Implementations also activate a bucketing result, report results for
 * experiments that are not activated, and expose the bucket ids currently in use. Only signatures
 * are given here; the behaviour lives in implementations.
 */
package com.alibaba.ut.abtest.experiment;

import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentBucket;

import java.util.Map;

public interface BucketService {
    /**
     * 根据实验名，版本号，场景名，参数映射表，计算一个变体（variation）
     * 
     * @param experimentName
     *            实验名
     * @param version
     *            实验版本
     * @param scenario
     *            场景
     * @param variationName
     *            变体名称
     * @param defaultValue
     *            默认值
     * @param context
     *            参数映射表
     * @return 返回一个变体值
     */
    String getVariation(String experimentName, int version,
                        String scenario, String variationName, String defaultValue, Map<String, String> context);

    /**
     * 根据实验名，版本号，参数映射表，计算一个变体（variation）
     * 
     * @param experimentName
     *            实验名
     * @param version
     *            实验版本
     * @param context
     *            参数映射表
     * @return 返回一个变体值
     */
    String getVariationByParams(String experimentName, int version, Map<String, String> context);

    /**
     * 激活实验
     * 
     * @param bucketResult
     *            分桶结果
     */
    void activateBucket(ExperimentBucket bucketResult);

    /**
     * 用于并且上报非激活实验
     * 
     * @param bucketResult
     * @param experimentPacakgeConfig
     */
    void trackBucket(ExperimentBucket bucketResult, Object experimentPacakgeConfig);
    
    /**
     * 获取分桶ID
     * 
     * @return 返回ids
     */
    int[] getBucketIds();
}
