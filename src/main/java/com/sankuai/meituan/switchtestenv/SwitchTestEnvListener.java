package com.sankuai.meituan.switchtestenv;

/**
 * Told by {@link DevOnekeySwitchTestEnv} when a switch of the test environment's forward rules ends.
 */
public interface SwitchTestEnvListener {
    void switchTestEnvFinish(boolean success);
}
