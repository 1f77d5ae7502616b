/*
 * Receives the hertz config string after a config fetch succeeds.
 */
package com.dianping.logreportswitcher;

public interface IHertzCfgGetCallBack {
    void onCallBack(String hertzConfig);
}
