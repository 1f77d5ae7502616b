/*
 * Callback invoked when a media item reports completion.
 */
package com.dianping.horaitv.impl;

public interface OnMediaStateListener {
    void onComplete();
}
