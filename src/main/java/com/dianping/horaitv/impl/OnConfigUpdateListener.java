/*
 * Callback with a separate notification for each of config, media and template updates.
 */
package com.dianping.horaitv.impl;

public interface OnConfigUpdateListener {
    void onUpdateConfig();

    void onUpdateMedia();

    void onUpdateTemplate();
}
