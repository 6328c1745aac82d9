/* Stand-in for fastjson's JSONObject (see JSON.java): a Map of names to values (JSONObject, JSONArray,
 * String, Number, Boolean or null) with typed getters; texts are read and written through org.json.
 * See README, "Stand-ins". */
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object> {

    private final Map<String, Object> map;

    public JSONObject() {
        map = new LinkedHashMap<String, Object>();
    }

    /**
     * A null map gives an empty map here, where fastjson's JSONObject(Map) throws
     * IllegalArgumentException.
     */
    public JSONObject(Map<String, Object> map) {
        this.map = map == null ? new LinkedHashMap<String, Object>() : map;
    }

    /** The value as text: a String as it is, a JSONObject/JSONArray as JSON text, null if absent. */
    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String key) {
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        if (text.length() == 0 || "null".equals(text)) {
            return null;
        }
        return (int) Double.parseDouble(text);
    }

    /** As getInteger, with 0 for an absent value. */
    public int getIntValue(String key) {
        Integer value = getInteger(key);
        return value == null ? 0 : value;
    }

    public Boolean getBoolean(String key) {
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String text = value.toString().trim();
        if (text.length() == 0 || "null".equals(text)) {
            return null;
        }
        // Any other text gives false here, where fastjson reads "T" as true and throws
        // JSONException for text it takes as neither true nor false.
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "Y".equalsIgnoreCase(text);
    }

    /** As getBoolean, with false for an absent value. */
    public boolean getBooleanValue(String key) {
        Boolean value = getBoolean(key);
        return value != null && value;
    }

    /** The value as a JSONArray: a JSONArray as it is, a List copied, JSON text parsed; null if absent. */
    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        // Fastjson wraps the List itself, so changes through the result reach the stored list
        // there; here later changes to either side stay apart.
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            array.addAll((Collection<?>) value);
            return array;
        }
        Object parsed = JSON.parse(value.toString());
        if (parsed instanceof JSONArray) {
            return (JSONArray) parsed;
        }
        throw new JSONException("not a JSON array: " + key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public void putAll(Map<? extends String, ?> m) {
        map.putAll(m);
    }

    public void clear() {
        map.clear();
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public Collection<Object> values() {
        return map.values();
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return map.equals(o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
