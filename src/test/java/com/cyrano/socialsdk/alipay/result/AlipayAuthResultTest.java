/*
 * Builds the map that Alipay's authV2 call answers with and checks how AlipayAuthResult reads its
 * status, memo and the key=value pairs of its result string. Missing keys stay null, empty values
 * become empty strings, and a null map gives null getters.
 */
package com.cyrano.socialsdk.alipay.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Parsing of the map Alipay's authV2 answers with (plain JUnit). */
public class AlipayAuthResultTest {

    private static Map<String, String> answer(String status, String memo, String result) {
        // Null values are put as they are, so a missing memo can be tested.
        Map<String, String> map = new HashMap<String, String>();
        map.put("resultStatus", status);
        map.put("memo", memo);
        map.put("result", result);
        return map;
    }

    @Test
    public void readsStatusAndTheResultPairs() {
        // The result is a list of key=value pairs joined by '&'.
        AlipayAuthResult r = new AlipayAuthResult(answer("9000", "", "success=true&result_code=200&app_id=2019"
                + "&auth_code=abc=def&alipay_open_id=oid1&user_id=2088"), true);
        assertEquals("9000", r.getResultStatus());
        assertEquals("200", r.getResultCode());
        assertEquals("abc=def", r.getAuthCode()); // split at the first '=' only
        assertEquals("oid1", r.getAlipayOpenId());
        assertEquals("", r.getMemo());
    }

    @Test
    public void cancelledOrEmptyAnswersLeaveTheCodesUnset() {
        // A cancelled answer has an empty result, so none of the codes is set.
        AlipayAuthResult cancelled = new AlipayAuthResult(answer("6001", "用户取消", ""), true);
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户取消", cancelled.getMemo());
        assertNull(cancelled.getResultCode());
        assertNull(cancelled.getAuthCode());

        // A pair with no key or no '=' is skipped; "result_code=" gives an empty code, and an
        // absent key stays null.
        AlipayAuthResult odd = new AlipayAuthResult(answer("4000", null, "=x&novalue&result_code="), true);
        assertEquals("", odd.getResultCode());
        assertNull(odd.getAlipayOpenId());

        assertNull(new AlipayAuthResult(null, true).getResultStatus());
    }
}
