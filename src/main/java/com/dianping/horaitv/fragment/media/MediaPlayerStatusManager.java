package com.dianping.horaitv.fragment.media;

import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.dianping.horaitv.view.player.IPlayer;

/**
 * Holds the video player of the loop page on screen, so the loop does not move on while it plays.
 */
public class MediaPlayerStatusManager {

    private static final MediaPlayerStatusManager INSTANCE = new MediaPlayerStatusManager();

    private IPlayer videoPlayer;

    public static MediaPlayerStatusManager getInstance() {
        return INSTANCE;
    }

    public void setVideoPlayer(IPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public boolean canPlayNextOne() {
        return videoPlayer == null || !videoPlayer.isPlaying();
    }

    /**
     * A page that is no video drops the player of the page before it.
     */
    public void checkLoopChanged(DPLoopItem item) {
        if (item == null || item.getType() != DPLoopItem.TYPE_MEDIAINFO || item.getMediaInfo() == null || item.getMediaInfo().getType() != 1) {
            videoPlayer = null;
        }
    }

    public void log(String shopId, String category, int seconds, String path) {
        TVNovaLogUtil.i(MediaPlayerStatusManager.class, "media played, shopId: " + shopId + ", category: " + category
                + ", seconds: " + seconds + ", path: " + path);
    }
}
