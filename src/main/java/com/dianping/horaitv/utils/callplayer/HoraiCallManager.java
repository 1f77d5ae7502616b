/*
 * Plays call announcements one at a time through a single HoraiCallPlayerEngine and passes the
 * engine's events on to registered listeners. The lazily created singleton registers itself as the
 * engine's callback, so the engine's end and error events drive callQueue. On each end or error
 * the next queued string goes to the engine, and listeners hear onPlayEnd only once the queue has
 * run dry. stopVoice stops the engine and drops everything still waiting. callQueue and
 * callbackList have no locking of their own.
 */
package com.dianping.horaitv.utils.callplayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class HoraiCallManager implements VoicePlayCallback {
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private volatile static HoraiCallManager instance;
    private ArrayDeque<String> callQueue = new ArrayDeque<>();
    private List<VoicePlayCallback> callbackList = new ArrayList<>();
    private HoraiCallPlayerEngine soundPlayerEngine;

    private HoraiCallManager() {
        soundPlayerEngine = new HoraiCallPlayerEngine();
        // Registering this makes every end or error from the engine come back to onPlayEnd or
        // onPlayError below, which is how queued calls get started.
        soundPlayerEngine.setPlayCallback(this);
    }

    public static HoraiCallManager getInstance() {
        if (instance == null)
            synchronized (HoraiCallManager.class) {
                if (instance == null) {
                    instance = new HoraiCallManager();
                }
            }
        return instance;
    }

    public void checkoutPackage(long voicePackageId, int voiceTableStatus) {
        if (soundPlayerEngine != null) {
            // 切换音包播放时，使用默认大CC音包就传入0
            soundPlayerEngine.setVoicePackageId(voicePackageId, voiceTableStatus, 0);
        }
    }

    public void playVoice(String content) {
        if (soundPlayerEngine == null) {
            return;
        }
        // A call goes straight to the engine only when it is idle and nothing is waiting;
        // otherwise it waits for the call before it to end.
        if (!soundPlayerEngine.isPlaying() && callQueue.isEmpty()) {
            soundPlayerEngine.playVoice(content);
        } else {
            callQueue.add(content);
        }
    }

    public void stopVoice() {
        if (soundPlayerEngine != null) {
            soundPlayerEngine.stopVoice();
        }
        // The queue is cleared even when there is no engine, so nothing waiting survives a stop.
        callQueue.clear();
    }

    /**
     * Duplicates are not filtered, so a callback added twice is notified twice; no removal method
     * exists.
     */
    public void addCallBack(VoicePlayCallback callBack) {
        if (callBack != null) {
            callbackList.add(callBack);
        }
    }

    @Override
    public void onPlayStart(String content) {
        if (callbackList != null && callbackList.size() > 0) {
            for (VoicePlayCallback call : callbackList) {
                call.onPlayStart(content);
            }
        }
    }

    @Override
    public void onPlayEnd(String content) {
        // Intermediate ends are hidden from listeners. For example, with "A" playing and "B"
        // queued, the end of "A" starts "B", and listeners get only onPlayEnd("B").
        if (callQueue.isEmpty()) {
            if (callbackList != null && callbackList.size() > 0) {
                for (VoicePlayCallback call : callbackList) {
                    call.onPlayEnd(content);
                }
            }
        } else {
            soundPlayerEngine.playVoice(callQueue.poll());
        }
    }

    @Override
    public void onPlayError(PlayErrorInfo info, String content) {
        // Listeners hear the error first. After that it acts like onPlayEnd, so a failed call does
        // not stall the calls queued behind it.
        if (callbackList != null && callbackList.size() > 0) {
            for (VoicePlayCallback call : callbackList) {
                call.onPlayError(info, content);
            }
        }
        if (callQueue.isEmpty()) {
            if (callbackList != null && callbackList.size() > 0) {
                for (VoicePlayCallback call : callbackList) {
                    call.onPlayEnd(content);
                }
            }
        } else {
            soundPlayerEngine.playVoice(callQueue.poll());
        }
    }
}
