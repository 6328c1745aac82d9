/*
 * Checks GzipUtils round trips and edge inputs, and the StringUtils helpers for joining
 * parameters, blank tests and object-to-string conversion.
 */
package com.alibaba.motu.tbrest.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MotuUtilsTest {

    @Test
    public void gzipRoundTripAndEdges() {
        byte[] text = "凿凿 crash report, crash report, crash report".getBytes(StandardCharsets.UTF_8);
        byte[] packed = GzipUtils.compress(text);
        // 0x1f 0x8b is the gzip header, so compress writes gzip format rather than a raw deflate
        // stream.
        assertEquals(0x1f, packed[0] & 0xff);
        assertEquals(0x8b, packed[1] & 0xff);
        assertArrayEquals(text, GzipUtils.decompress(packed));
        byte[] empty = new byte[0];
        // Empty input comes back as the very same array. Null gives null, and input that is not
        // gzip decompresses to null rather than throwing.
        assertSame(empty, GzipUtils.compress(empty));
        assertNull(GzipUtils.compress(null));
        assertNull(GzipUtils.decompress("not gzip".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void stringHelpers() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("flag", "--invalid--");
        params.put("skip", null);
        params.put(null, "x");
        params.put("b", "2");
        // Entries join with commas as key=value in insertion order. The value --invalid-- leaves
        // only the key, and a null value or a null key drops the entry.
        assertEquals("a=1,flag,b=2", StringUtils.joinParams(params));
        params.remove("a");
        assertEquals("flag,b=2", StringUtils.joinParams(params));
        assertNull(StringUtils.joinParams(null));

        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isNotBlank(null));
        // isEmpty checks length only, unlike isBlank, so a single space is not empty.
        assertFalse(StringUtils.isEmpty(" "));
        assertEquals("dflt", StringUtils.defaultIfBlank("  ", "dflt"));
        assertEquals("", StringUtils.convertObjectToString(null));
        assertEquals("12", StringUtils.convertObjectToString(12L));
    }
}
