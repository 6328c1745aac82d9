/*
 * Routing level of an experiment, 1 for device and 2 for user, each tied to the number stored in
 * the routing type column.
 */
package com.alibaba.ut.abtest.internal.bucketing;

public enum ExperimentRoutingType {

    /**
     * 设备级别
     */
    Utdid(1),
    /**
     * 用户级别
     */
    UserId(2);

    private final int value;

    ExperimentRoutingType(int value) {
        this.value = value;
    }

    /**
     * Searches the constants in order. Any other number, e.g. 0 or 3, returns Utdid instead of
     * null or an exception.
     */
    public static ExperimentRoutingType valueOf(int value) {
        for (ExperimentRoutingType x : values()) {
            if (x.getValue() == value) {
                return x;
            }
        }

        return Utdid;
    }

    public int getValue() {
        return value;
    }

}
