/*
 * Callback receiving a media item and its position; PreScanAdapter fires it on focus.
 */
package com.dianping.horaitv.adapter;

import com.dianping.horaitv.model.MediaInfo;

public interface OnItemTouchListener {
    void onItemTouch(MediaInfo info, int position);
}
