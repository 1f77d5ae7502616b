package com.dianping.horaitv.utils.callplayer;

/**
 * One loaded sound of the voice package: its file name, the SoundPool id and its length in ms.
 */
public class SoundData {
    private String file;
    private int soundId;
    private int soundDuration;

    public SoundData(String file, int soundId, int soundDuration) {
        this.file = file;
        this.soundId = soundId;
        this.soundDuration = soundDuration;
    }

    public String getFile() {
        return file;
    }

    public int getSoundId() {
        return soundId;
    }

    public int getSoundDuration() {
        return soundDuration;
    }
}
