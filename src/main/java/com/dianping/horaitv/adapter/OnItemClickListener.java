/*
 * Callback receiving a clicked media item and its list position.
 */
package com.dianping.horaitv.adapter;

import com.dianping.horaitv.model.MediaInfo;

/**
 * 点击回调
 *
 */
public interface OnItemClickListener {
    public void onItemClick(MediaInfo mediaInfo, int position);
}
