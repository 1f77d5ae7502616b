/*
 * Wraps one MediaInfo in a public field so it can be passed around as a single event object.
 */
package com.dianping.horaitv.event;

import com.dianping.horaitv.model.MediaInfo;

public class VideoSelectedEvent  {
    public MediaInfo mediaInfo;

    public VideoSelectedEvent(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
