/* Stand-in for UT-ABTest (com.alibaba.ut.abtest, a remote experiment service, not rebuilt here): variations
 * come from a table held here, which a run fills with b_2.setVariation(...); no variation means the caller
 * keeps its default. See README, "Stand-ins". */
package com.alibaba.ut.abtest;

/** One variation's value, read as text (H), boolean (o) or int (Y); each falls back to the given default. */
public class c {
    private final String value;

    c(String value) {
        this.value = value;
    }

    public String H(String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public boolean o(boolean defaultValue) {
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public int Y(int defaultValue) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
