/*
 * Checks the mapping from routing codes to ExperimentRoutingType and from a type back to its code.
 */
package com.alibaba.ut.abtest.internal.bucketing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExperimentRoutingTypeTest {

    @Test
    public void codesMapToTypesAndUnknownIsDevice() {
        assertEquals(ExperimentRoutingType.Utdid, ExperimentRoutingType.valueOf(1));
        assertEquals(ExperimentRoutingType.UserId, ExperimentRoutingType.valueOf(2));
        // Codes 0 and 3 fall outside the known pair and map to Utdid, the same type as code 1.
        assertEquals(ExperimentRoutingType.Utdid, ExperimentRoutingType.valueOf(0));
        assertEquals(ExperimentRoutingType.Utdid, ExperimentRoutingType.valueOf(3));
        assertEquals(2, ExperimentRoutingType.UserId.getValue());
    }
}
