/*
 * Exposes the stored config version and takes in new config JSON.
 */
package com.dianping.logreportswitcher;

interface SwitcherConfig {
    String getConfigVerison();

    void updateConfigInfo(String updataJson);
}
