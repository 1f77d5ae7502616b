/*
 * Tells the switcher whether it runs in debug mode.
 */
package com.dianping.logreportswitcher;

public interface IInitParameter {
    boolean isDebug();
}
