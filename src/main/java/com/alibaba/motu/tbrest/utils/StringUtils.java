/*
 * Null-tolerant string helpers for emptiness and blankness tests, default substitution, turning
 * objects into text, and flattening a string map into one comma-separated line. isNotBlank and
 * defaultIfBlank are built on isBlank; the other methods stand alone.
 */
package com.alibaba.motu.tbrest.utils;

import java.util.Map;

public class StringUtils {
    /**
     * 判断字符串是否为null或空，判空不去除左右空格。
     * 
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Spaces count as content here, so " " is not empty, although isBlank treats it as blank.
        return (str == null) || (str.length() <= 0);
    }

    /**
     * <p>
     * Checks if a CharSequence is empty (""), null or whitespace only.
     * </p>
     * 
     * <p>
     * Whitespace is defined by {@link Character#isWhitespace(char)}.
     * </p>
     * 
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     * </pre>
     * 
     * @param cs
     *            the CharSequence to check, may be null
     * @return <code>true</code> if the CharSequence is null, empty or whitespace only
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen = 0;
        // The length is captured inside the condition so the loop reads it only once; a null or
        // zero-length sequence counts as blank without any scanning.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(cs.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * The default replaces null, "" or whitespace-only input; for example, defaultIfBlank("  ",
     * "x") gives "x".
     */
    public static String defaultIfBlank(String str, String defaultStr) {
        return isBlank(str) ? defaultStr : str;
    }

    /**
     * 把object转换成字符串。object为空则返回""
     * 
     * @param object
     * @return
     */
    public static String convertObjectToString(Object object) {
        // Null gives "" rather than "null". Each boxed number is unboxed and concatenated, which
        // yields the same text as its toString; for example, a Double of 3 becomes "3.0".
        if (object != null) {
            if (object instanceof String) {
                return ((String) object).toString();
            } else if (object instanceof Integer) {
                return ((Integer) object).intValue() + "";
            } else if (object instanceof Long) {
                return ((Long) object).longValue() + "";
            } else if (object instanceof Double) {
                return ((Double) object).doubleValue() + "";
            } else if (object instanceof Float) {
                return ((Float) object).floatValue() + "";
            } else if (object instanceof Short) {
                return ((Short) object).shortValue() + "";
            } else if (object instanceof Byte) {
                return ((Byte) object).byteValue() + "";
            } else if (object instanceof Boolean) {
                return ((Boolean) object).toString();
            } else if (object instanceof Character) {
                return ((Character) object).toString();
            } else {
                return object.toString();
            }
        }

        return "";
    }

    /**
     * Pairs are written as key=value, separated by commas, in the map's iteration order. Entries
     * with a null key or value are skipped, and the value "--invalid--" writes the key alone, so
     * {a=1, b=--invalid--, c=null} gives "a=1,b". A null map returns null and an empty map returns
     * "".
     */
    public static String joinParams(Map<String, String> params) {
        String r = null;
        if (params != null) {
            StringBuffer sb = new StringBuffer();
            boolean isFirst = true;

            for (String key : params.keySet()) {
                String value = params.get(key);
                if ((value != null) && (key != null)) {
                    // isFirst changes only after something has been appended, so skipped entries
                    // never cause a leading comma.
                    if (isFirst) {
                        if (!"--invalid--".equals(value)) {
                            sb.append(key + "=" + value);
                        } else {
                            sb.append(key);
                        }

                        isFirst = false;
                    } else {
                        if (!"--invalid--".equals(value)) {
                            sb.append(",").append(key + "=" + value);
                        } else {
                            sb.append(",").append(key);
                        }
                    }
                }
            }

            r = sb.toString();
        }

        return r;
    }
}
