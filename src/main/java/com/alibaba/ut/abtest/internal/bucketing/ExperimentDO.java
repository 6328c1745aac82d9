/*
 * Stores one experiment as a database row. The Cursor constructor reads each column by name into a
 * field, and toContentValues writes the same fields back under the same names, on top of what the
 * parent ABDataObject reads and writes. Ratio range, grey phase, tracks and buckets are held here
 * as plain strings, and routing type as an int, while the model Experiment holds them as arrays,
 * lists and an enum. The COLUMN_ constants are the only link between reading and writing, so both
 * directions stay in step only while each field uses the same constant in both places.
 */
package com.alibaba.ut.abtest.internal.bucketing;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.ut.abtest.internal.database.ABDataObject;

public class ExperimentDO extends ABDataObject {

    /**
     * Column names shared by the Cursor constructor and toContentValues. Renaming one moves both
     * the read and the write to the new column, so the table must have a column of that exact
     * name.
     */
    public static final String COLUMN_RELEASE_ID = "release_id";

    public static final String COLUMN_LAYER_ID = "layer_id";

    public static final String COLUMN_COMPONENT = "component";

    public static final String COLUMN_MODULE = "module";

    public static final String COLUMN_ROUTING_TYPE = "routing_type";

    /**
     * Unlike the other names this one is camelCase, and it must match the stored column exactly as
     * written, case included.
     */
    public static final String COLUMN_FEATURE_CONDITION = "featureCondition";

    public static final String COLUMN_RATIO_RANGE = "ratio_range";

    public static final String COLUMN_BEGIN_TIME = "begin_time";

    public static final String COLUMN_END_TIME = "end_time";

    public static final String COLUMN_GREY_PHASE = "grey_phase";

    public static final String COLUMN_GREY_END_TIME = "grey_end_time";

    public static final String COLUMN_TRACKS = "tracks";

    public static final String COLUMN_BUCKETS = "buckets";

    public static final String COLUMN_HIT_COUNT = "hit_count";

    private long releaseId;
    private long layerId;
    private String component;
    private String module;
    /**
     * Kept as a plain int. ExperimentRoutingType.valueOf turns such a number into a routing type
     * and gives Utdid for any number it does not know.
     */
    private int routingType;
    private String featureCondition;
    /**
     * Kept as a String here, while Experiment holds ratio range as int[][] and grey phase as
     * int[]. Tracks and buckets are likewise strings here but lists there.
     */
    private String ratioRange;
    private long beginTime;
    private long endTime;
    private String greyPhase;
    private long greyEndTime;
    private String tracks;
    private String buckets;



    /**
     * Leaves every field at its default, 0 or null, for the setters to fill before toContentValues
     * is called.
     */
    public ExperimentDO() {

    }

    /**
     * Reads the row the cursor is currently on. super(cursor) runs first so the parent reads its
     * own columns before this class reads its columns.
     */
    public ExperimentDO(Cursor cursor) {
        super(cursor);
        releaseId = getLong(cursor, COLUMN_RELEASE_ID);
        layerId = getLong(cursor, COLUMN_LAYER_ID);
        component = getString(cursor, COLUMN_COMPONENT);
        module = getString(cursor, COLUMN_MODULE);
        routingType = getInt(cursor, COLUMN_ROUTING_TYPE);
        featureCondition = getString(cursor, COLUMN_FEATURE_CONDITION);
        ratioRange = getString(cursor, COLUMN_RATIO_RANGE);
        beginTime = getLong(cursor, COLUMN_BEGIN_TIME);
        endTime = getLong(cursor, COLUMN_END_TIME);
        greyPhase = getString(cursor, COLUMN_GREY_PHASE);
        greyEndTime = getLong(cursor, COLUMN_GREY_END_TIME);
        tracks = getString(cursor, COLUMN_TRACKS);
        buckets = getString(cursor, COLUMN_BUCKETS);
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the parent's values so its columns are kept, then adds this class's columns.
        // A null String field is put as a null value rather than skipped.
        ContentValues contentValues = super.toContentValues();
        contentValues.put(COLUMN_RELEASE_ID, releaseId);
        contentValues.put(COLUMN_LAYER_ID, layerId);
        contentValues.put(COLUMN_COMPONENT, component);
        contentValues.put(COLUMN_MODULE, module);
        contentValues.put(COLUMN_ROUTING_TYPE, routingType);
        contentValues.put(COLUMN_FEATURE_CONDITION, featureCondition);
        contentValues.put(COLUMN_RATIO_RANGE, ratioRange);
        contentValues.put(COLUMN_BEGIN_TIME, beginTime);
        contentValues.put(COLUMN_END_TIME, endTime);
        contentValues.put(COLUMN_GREY_PHASE, greyPhase);
        contentValues.put(COLUMN_GREY_END_TIME, greyEndTime);
        contentValues.put(COLUMN_TRACKS, tracks);
        contentValues.put(COLUMN_BUCKETS, buckets);
        return contentValues;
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

    public int getRoutingType() {
        return routingType;
    }

    public void setRoutingType(int routingType) {
        this.routingType = routingType;
    }

    public String getFeatureCondition() {
        return featureCondition;
    }

    public void setFeatureCondition(String featureCondition) {
        this.featureCondition = featureCondition;
    }

    public String getRatioRange() {
        return ratioRange;
    }

    public void setRatioRange(String ratioRange) {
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

    public String getGreyPhase() {
        return greyPhase;
    }

    public void setGreyPhase(String greyPhase) {
        this.greyPhase = greyPhase;
    }

    public long getGreyEndTime() {
        return greyEndTime;
    }

    public void setGreyEndTime(long greyEndTime) {
        this.greyEndTime = greyEndTime;
    }

    public String getTracks() {
        return tracks;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public String getBuckets() {
        return buckets;
    }

    public void setBuckets(String buckets) {
        this.buckets = buckets;
    }
}
