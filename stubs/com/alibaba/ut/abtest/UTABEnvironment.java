/* Stand-in for UT-ABTest (com.alibaba.ut.abtest, a remote experiment service, not rebuilt here): variations
 * come from a table held here, which a run fills with b_2.setVariation(...); no variation means the caller
 * keeps its default. See README, "Stand-ins". */
package com.alibaba.ut.abtest;

public enum UTABEnvironment {
    Product, Prepare, Daily
}
