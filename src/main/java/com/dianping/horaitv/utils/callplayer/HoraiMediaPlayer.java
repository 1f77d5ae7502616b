/*
 * Wraps a single Android MediaPlayer that plays a URL or an asset file descriptor, and reports its
 * state to one OnMediaPlayerStateListener. Each play call resets the player, sets the source and
 * calls prepareAsync. The player then calls back onPrepared, which applies the stored speed and
 * starts playback, or onError or onCompletion, which pass the event on to the listener. The
 * constructor registers this object for the prepared, error and completion callbacks. The listener
 * must be set before play or resume, because those calls use it without a null check.
 */
package com.dianping.horaitv.utils.callplayer;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import com.dianping.horaitv.utils.DebugLogUtilsKt;

public class HoraiMediaPlayer implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener{

    public static final String TAG = "horaiMediaplayer";

    private MediaPlayer mMediaPlayer;

    private OnMediaPlayerStateListener playerStateListener;

    /**
     * Playback rate that onPrepared applies. It starts at normal speed, 1.0.
     */
    private float speed = 1f;


    public HoraiMediaPlayer(){
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }



    public void setPlayerStateListener(OnMediaPlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void play(String url) {
        try {
            playerStateListener.isPlaying(false);
            // reset returns the player to its idle state, so a new data source can be set whatever
            // state the last playback left it in.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            // Prepares in the background. Playback starts only in onPrepared, and isPlaying(true)
            // is reported there.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            sendErrorLog("play", e);
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }

    public void play(AssetFileDescriptor fd) {
        try {
            playerStateListener.isPlaying(false);
            mMediaPlayer.reset();
            // A negative declared length means the length is unknown, so the whole descriptor is
            // used. Otherwise only the slice from the start offset is played.
            if (fd.getDeclaredLength() < 0) {
                mMediaPlayer.setDataSource(fd.getFileDescriptor());
            } else {
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            sendErrorLog("play", e);
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }


    public void pause(){
        try {
            mMediaPlayer.pause();
            playerStateListener.isPlaying(false);
        }catch (Exception e){
            sendErrorLog("pause", e);
        }
    }

    public void stop(){
        try {
            // Unlike pause, stop does not notify the listener.
            mMediaPlayer.stop();
        }catch (Exception e){
            sendErrorLog("stop", e);
        }
    }

    /**
     * start is called with no exception handling, so the player must already be prepared or
     * paused.
     */
    public void resume() {
        mMediaPlayer.start();
        playerStateListener.isPlaying(true);
    }

    private void release() {
        playerStateListener.isPlaying(false);
        mMediaPlayer.release();
        // After release the field is null, and onPrepared checks for that.
        mMediaPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(null == mMediaPlayer){
            return ;
        }
        try {
            // The check is strictly greater than M, so speed is applied only from API 24 upward.
            // Lower versions play at normal rate.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                PlaybackParams params = mMediaPlayer.getPlaybackParams();
                params.setSpeed(speed);
                mMediaPlayer.setPlaybackParams(params);
            }
            mMediaPlayer.start();
            playerStateListener.isPlaying(true);
        }catch (Exception e){
            sendErrorLog("onPrepared", e);
            e.printStackTrace();
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(TAG, "onCompletion");
        // Reports completion before it clears the playing flag.
        playerStateListener.onComplete();
        playerStateListener.isPlaying(false);
    }

    public void setSpeed(float speed){
        // Stores the given value plus 0.2. For example, setSpeed(1.0f) makes onPrepared play at
        // 1.2x. The new value affects only playbacks prepared after this call.
        this.speed = speed + 0.2f;
    }

    private void sendErrorLog(String methodName, Exception e){
        // String.valueOf turns a null cause into the text "null" instead of throwing.
        String cause = String.valueOf(e.getCause());
        String messager = e.getMessage();
        DebugLogUtilsKt.errorLog(HoraiMediaPlayer.class, methodName,
                "[cause]:" + cause + "[exception]: " + messager);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playerStateListener.onError();
        playerStateListener.isPlaying(false);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }


}
