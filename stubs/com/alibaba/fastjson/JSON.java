/* Stand-in for fastjson (com.alibaba.fastjson, the SDK maker's JSON library, not rebuilt here): parses and
 * writes JSON by handing on to org.json; JSONObject is a Map, JSONArray a List. Only the members the app
 * calls. See README, "Stand-ins". */
package com.alibaba.fastjson;

import org.json.JSONTokener;

import java.util.Collection;
import java.util.Map;

public abstract class JSON {

    /** Parses a JSON object text; null or blank text gives null. Malformed text throws JSONException. */
    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        Object value = parse(text);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("not a JSON object: " + text);
    }

    /** Parses any JSON text into JSONObject, JSONArray, String, Number, Boolean or null. */
    public static Object parse(String text) {
        try {
            return fromOrg(new JSONTokener(text).nextValue());
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public String toJSONString() {
        return toOrg(this).toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    /**
     * Numbers keep the types org.json reads: Integer, Long or Double. Fastjson by default reads a
     * number with a fraction as BigDecimal, so a cast to BigDecimal that works there fails here.
     */
    static Object fromOrg(Object value) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return null;
        }
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject source = (org.json.JSONObject) value;
            JSONObject result = new JSONObject();
            java.util.Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, fromOrg(source.opt(key)));
            }
            return result;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray source = (org.json.JSONArray) value;
            JSONArray result = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                result.add(fromOrg(source.opt(i)));
            }
            return result;
        }
        return value;
    }

    static Object toOrg(Object value) {
        if (value == null) {
            return org.json.JSONObject.NULL;
        }
        try {
            if (value instanceof Map) {
                org.json.JSONObject result = new org.json.JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // As fastjson writes by default, entries whose value is null are left out.
                    if (entry.getValue() != null) {
                        result.put(String.valueOf(entry.getKey()), toOrg(entry.getValue()));
                    }
                }
                return result;
            }
            if (value instanceof Collection) {
                org.json.JSONArray result = new org.json.JSONArray();
                for (Object item : (Collection<?>) value) {
                    result.put(toOrg(item));
                }
                return result;
            }
            if (value.getClass().isArray()) {
                org.json.JSONArray result = new org.json.JSONArray();
                for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                    result.put(toOrg(java.lang.reflect.Array.get(value, i)));
                }
                return result;
            }
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        // Any other object is written as its toString() text in a JSON string, where fastjson
        // writes a bean as an object of its getter properties.
        return String.valueOf(value);
    }
}
