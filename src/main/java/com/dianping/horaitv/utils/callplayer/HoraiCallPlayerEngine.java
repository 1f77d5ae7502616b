/*
 * Speaks a call announcement by splitting its content into tokens and playing one short clip per
 * token in order. Clips in the asset directory are loaded into a SoundPool in the background by
 * init. They are then played on a HandlerThread by timed messages: 1537 plays a clip, 1539 moves
 * to the next token and 1538 finishes, each delay coming from the clip's measured length scaled by
 * speed. Tokens that resolve to a file from a downloaded voice package are played through
 * HoraiMediaPlayer instead, whose listener reports completion and errors. contentQueue, guarded by
 * its own lock, holds the tokens still to play. The callback must be set before playVoice, since
 * it is called without a null check.
 */
package com.dianping.horaitv.utils.callplayer;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.utils.DebugLogUtilsKt;
import com.dianping.horaitv.utils.SingleBackService;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class HoraiCallPlayerEngine implements CallPlayerEngineImp {
    private static final String TAG = "HoraiCallPlayerEngine";

    /**
     * Maps each single-character token to its asset file name. Tokens missing here give a file
     * name of "null" when a path is built from it.
     */
    private static final HashMap<String, String> SOUND_STRING_MAPPING = new HashMap<>();
    public static String APPEND_VOICE_END = "Z";// 小票读完之后需要播放的音频
    public static String APPEND_VOICE_PRE = "*";// 号前面的语音
    public static String APPEND_VOICE_SPACE = "%";// 间隔
    private static final String DEFAULT_ASSET_DIR = "video_res";
    private static final String FILE_APPEND = ".mp3";

    static {
        SOUND_STRING_MAPPING.put("0", "0" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("1", "1" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("2", "2" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("3", "3" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("4", "4" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("5", "5" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("6", "6" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("7", "7" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("8", "8" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("9", "9" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("A", "A" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("B", "B" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("C", "C" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("D", "D" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("E", "E" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("F", "F" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("G", "G" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("H", "H" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("I", "I" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("K", "K" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("V", "V" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("甲", "甲" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("乙", "乙" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丙", "丙" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丁", "丁" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("戊", "戊" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("己", "己" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("庚", "庚" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("辛", "辛" + FILE_APPEND);
        // The three markers map to named files, and init maps those same file names back to the
        // markers, so the SoundPool keys match the tokens.
        SOUND_STRING_MAPPING.put(APPEND_VOICE_END, "end" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_PRE, "pre" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_SPACE, "space" + FILE_APPEND);
    }

    private VoicePlayCallback voicePlayCallback;
    /**
     * Keyed by token, holding each clip's pool sound id and its length in ms. init clears it and
     * fills it again.
     */
    private ConcurrentHashMap<String, SoundData> map = new ConcurrentHashMap<>();
    private SoundPool pool;
    /**
     * 记录已加载完成的音频文件数
     */
    private int audioFileReadyNum = 0;
    /**
     * 记录音频文件的总数
     */
    private int audioFileNum = 0;
    /**
     * The content of the latest playVoice call, reported in every callback for the whole sequence;
     * stopVoice resets it to empty.
     */
    private String content;
    /**
     * volatile because it is written by the listener and the handler thread and read by callers,
     * which may be on other threads.
     */
    private volatile boolean isPlaying;
    private ArrayDeque<String> contentQueue = new ArrayDeque<>();
    private long voicePackageId = 0;
    private int voiceTableStatus = 0;
    private int defaultVoicePackageId = 0;
    private Handler handler;
    private HandlerThread handlerThread = new HandlerThread("call_player");
    /**
     * Shared by HoraiMediaPlayer and by handler message 1538, so both playback paths end or
     * continue a sequence the same way.
     */
    private OnMediaPlayerStateListener listener = new OnMediaPlayerStateListener() {

        @Override
        public void isPlaying(boolean isPlaying) {
            HoraiCallPlayerEngine.this.isPlaying = isPlaying;
        }

        @Override
        public void onComplete() {
            String next = pollContent();
            if (next == null) {
                isPlaying = false;
                voicePlayCallback.onPlayEnd(content);
            } else {
                play(next);
            }
        }

        @Override
        public void onError() {
            isPlaying = false;
            voicePlayCallback.onPlayError(new PlayErrorInfo(-1, "error"), content);
        }
    };
    /**
     * Scales both the SoundPool playback rate and the handler delays that stand in for each clip's
     * end.
     */
    private float speed = 1.0f;
    private HoraiMediaPlayer mediaPlayer = new HoraiMediaPlayer();

    public HoraiCallPlayerEngine() {
        mediaPlayer.setPlayerStateListener(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Two streams let a new clip start while the previous one is still fading out; legacy
            // STREAM_MUSIC matches the constructor used on older versions.
            pool = new SoundPool.Builder().setMaxStreams(2)
                    .setAudioAttributes(
                            new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                    .build()).build();
        } else {
            pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        pool.setOnLoadCompleteListener((soundPool, id, status) -> audioFileReadyNum++);
        // Loading runs in the background, so a token played before its clip is loaded takes the
        // missing-key path in 1537: no sound and a zero duration.
        init();
    }

    public void init() {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                // The class lock keeps two reloads from interleaving their clearing and filling of
                // map.
                synchronized (HoraiCallPlayerEngine.class) {
                    try {
                        map.clear();
                        String[] files = TvApplication.instance().getResources()
                                .getAssets().list(getVoicePackageDir());
                        // This counts every listed entry, including the non-mp3 ones that are
                        // skipped below.
                        audioFileNum = files.length;
                        for (String file : files) {
                            if (!file.endsWith(FILE_APPEND)) {
                                continue;
                            }
                            try {
                                AssetFileDescriptor fileDescriptor = TvApplication.instance().getResources()
                                        .getAssets().openFd(getVoicePackageDir() + File.separator + file);

                                // For example, "7.mp3" becomes key "7" and "end.mp3" becomes
                                // "end", which is then renamed to the end marker.
                                String key = file.replace(FILE_APPEND, "");
                                if (key.equalsIgnoreCase("end")) {
                                    key = APPEND_VOICE_END;
                                } else if (key.equalsIgnoreCase("pre")) {
                                    key = APPEND_VOICE_PRE;
                                } else if (key.equalsIgnoreCase("space")) {
                                    key = APPEND_VOICE_SPACE;
                                }

                                // pool.load returns the sound id at once while the actual load
                                // finishes later. The descriptor is closed only after both the
                                // load and getDuration have used it.
                                map.put((key), new SoundData(file,
                                        pool.load(fileDescriptor, 1), getDuration(fileDescriptor)));
                                fileDescriptor.close();
                            } catch (Exception e) {
                                sendErrorLog("init", e);
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        handlerThread.start();
        // Every timed step runs on this one thread, so messages for a sequence are handled in
        // order.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Plays the pooled clip at normal volume, priority 100, no loop and at the
                    // current rate. The next step is timed from the clip length: at 600 ms and
                    // speed 1.5, the next token follows after 400 ms, and a last token finishes
                    // after (600+50)/1.5 ≈ 433 ms.
                    case 1537: { // 播放单个音频
                        listener.isPlaying(true);
                        String key = msg.getData().getString("flag");
                        int duration = 0;
                        if (map != null && map.get(key) != null) {
                            int soundId = map.get(key).getSoundId();
                            duration = map.get(key).getSoundDuration();
                            pool.play(soundId, 1, 1, 100, 0, speed);
                        }
                        if (isContentQueueEmpty()) {
                            handler.sendMessageDelayed(generateFinishMessage(), (long) ((duration + 50) / speed));
                        } else {
                            handler.sendMessageDelayed(generateNextMessage(), (long) (duration / speed));
                        }
                    }
                    break;
                    case 1538: // 播放完成
                        listener.onComplete();
                        break;
                    case 1539: { // 播放队列中的下一个
                        // An empty poll ends the sequence after 50 ms through 1538; onComplete
                        // then polls again, finds nothing and reports the end.
                        String assetContent = pollContent();
                        if (TextUtils.isEmpty(assetContent)) {
                            handler.sendMessageDelayed(generateFinishMessage(), 50);
                        } else {
                            play(assetContent);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Measures a clip's length in ms with a throwaway MediaPlayer. It returns 0 on failure, which
     * makes a failed clip advance at once.
     */
    private int getDuration(AssetFileDescriptor fileDescriptor) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            return duration;
        } catch (Exception e) {
            sendErrorLog("getDuration", e);
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            return 0;
        }
    }

    /**
     * 获取 文字与音频文件的映射 key就是 需要播放的字符串组成，value是音频文件的名字
     */
    private Map<String, String> getWordVoiceMapping() {
        return SOUND_STRING_MAPPING;
    }

    /**
     * 播放语音入口
     */
    @Override
    public void playVoice(String content) {
        // Stored before the checks so that error callbacks can report it.
        this.content = content;
        Map<String, String> wordVoice = getWordVoiceMapping();
        if (null == wordVoice || wordVoice.isEmpty() || null == content
                || TextUtils.isEmpty(content)) {
            voicePlayCallback.onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PARAM_ERROR, "播放参数为空"), content);
            return;
        }
        // 解析 content
        String[] params = content.split("!");
        List<String> paramList = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            boolean isDigits = param.length() > 0 ? Pattern
                    .compile(
                            "^[-\\+]?[\\d]*$")
                    .matcher(param).matches()
                    : false;
            if (isDigits) {
                for (int j = 0; j < param.length(); j++) {
                    String digit = String.valueOf(param.charAt(j));
                    if (wordVoice.containsKey(digit)) {
                        paramList.add(digit);
                    }
                }
            } else {
                paramList.add(param);
            }
        }
        // For example, content "-" passes the digit pattern but yields no mapped digit, so it ends
        // here with a parameter error.
        if (paramList.size() == 0) {
            voicePlayCallback.onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PARAM_ERROR, "播放参数为空"), content);
            return;
        }
        // New tokens go behind any still in contentQueue. A sequence already playing takes them
        // up in turn; otherwise the head of the queue is played next, and the engine counts as
        // playing from here on, before its first token is handled.
        synchronized (contentQueue) {
            contentQueue.addAll(paramList);
        }
        if (isContentQueueEmpty()) {
            voicePlayCallback.onPlayEnd(this.content);
        } else if (!isPlaying) {
            isPlaying = true;
            play(pollContent());
        }
    }

    /**
     * Resolves the token to a file and reports onPlayStart with the whole content for each token
     * played. A resolved path inside the asset directory goes to the SoundPool through 1537; any
     * other path goes to HoraiMediaPlayer.
     */
    private void play(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri assetPath = getFilePath(path);
        if (TextUtils.isEmpty(assetPath.getPath())) {
            // A token that resolves to no path is skipped, and the next one is tried after 50 ms.
            handler.sendMessageDelayed(generateNextMessage(), 50);
            return;
        }
        if (voicePlayCallback != null) {
            voicePlayCallback.onPlayStart(content);
        }
        // Files from a voice package come back as absolute paths, so only relative asset paths
        // start with the asset directory name.
        if (assetPath.getPath().startsWith(getVoicePackageDir())) {
            handler.sendMessage(generateMessage(path));
        } else {
            playMediaFile(assetPath.getPath());
        }
    }

    /**
     * The token travels in the bundle under "flag", which case 1537 reads back as its map key.
     */
    private Message generateMessage(String path) {
        Message message = Message.obtain();
        message.what = 1537;
        Bundle bundle = new Bundle();
        bundle.putString("flag", path);
        message.setData(bundle);
        return message;
    }

    private Message generateFinishMessage() {
        Message message = Message.obtain();
        message.what = 1538;
        return message;
    }

    private Message generateNextMessage() {
        Message message = Message.obtain();
        message.what = 1539;
        return message;
    }

    /**
     * 播放本地的音频文件
     */
    private void playMediaFile(String path) {
        try {
            File mediaFile = new File(path);
            if (TextUtils.isEmpty(path) || !mediaFile.exists()) {
                return;
            }
            mediaPlayer.play(path);
            // Any failure ends the sequence through onError; tokens still queued are left in place
            // here.
            listener.isPlaying(true);
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    private void playFd(String path) {
        try {
            AssetFileDescriptor fileDescriptor = TvApplication.instance().getResources()
                    .getAssets().openFd(path);
            if (null == fileDescriptor || fileDescriptor.getLength() == 0) {
                listener.onError();
                return;
            }
            mediaPlayer.play(fileDescriptor);
            listener.isPlaying(true);
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void setPlayCallback(VoicePlayCallback call) {
        this.voicePlayCallback = call;
    }

    /**
     * Pending handler messages are not removed. A scheduled next step then finds the queue empty
     * and ends through onComplete, which clears isPlaying and reports onPlayEnd with the emptied
     * content.
     */
    @Override
    public void stopVoice() {
        mediaPlayer.stop();
        pool.autoPause();
        synchronized (contentQueue) {
            contentQueue.clear();
        }
        content = "";
    }

    /**
     * Returns the downloaded package directory when a package is set and QueueVoiceUtils finds
     * one; otherwise it returns the asset directory.
     */
    private String getVoiceFileDirectory() {
        if (voicePackageId != 0) {
            String dir = QueueVoiceUtils.getVoiceFileDirectory(voicePackageId);
            if (!TextUtils.isEmpty(dir)) {
                return dir;
            }
        }
        return getVoicePackageDir();
    }

    /**
     * 获取当前文件所在位置 音包文件下载完成后，从本地读取文件，如果单个音频在本地不存在，使用默认的音频文件
     *
     * @param flag --音频文件标识
     */
    protected Uri getFilePath(String flag) {
        // Falls back to the bundled asset when no package is set, or when the table status is 0
        // for any token but the end marker. For example, with package 5 and status 0, "7" plays
        // "video_res/7.mp3", while "Z" still looks for the package's own file.
        if (voicePackageId == 0 || (voiceTableStatus == 0 && !flag.equals(APPEND_VOICE_END))) {
            return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flag));
        }
        String voicePath = QueueVoiceUtils.findVoiceFilePath(flag, getVoiceFileDirectory());
        if (TextUtils.isEmpty(voicePath)) {
            // If the package has no file for this token, or the file is missing on disk, the
            // bundled asset is used instead.
            return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flag));
        }
        File soundFile = new File(voicePath);
        if (soundFile.exists()) {
            return Uri.parse(soundFile.getAbsolutePath());
        } else {
            return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flag));
        }
    }

    @Override
    public long getVoicePackageId() {
        return voicePackageId;
    }

    @Override
    public void setVoicePackageId(long voicePackageId, int voiceTableStatus, int defaultVoicePackageId) {
        this.voicePackageId = voicePackageId;
        this.voiceTableStatus = voiceTableStatus;
        // The default package id is kept only for a positive package id with status 0; in every
        // other case it is reset to 0.
        if (voicePackageId > 0 && voiceTableStatus == 0) {
            this.defaultVoicePackageId = defaultVoicePackageId;
        } else {
            this.defaultVoicePackageId = 0;
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Stored first, so SoundPool playback and handler delays use the new rate even if the
        // media player rejects it.
        this.speed = speed;
        try {
            mediaPlayer.setSpeed(speed);
        } catch (Exception e) {
            sendErrorLog("setSpeed", e);
        }
    }

    @Override
    public void release() {
        // Frees all pooled clips and stops the handler thread, so messages still pending are never
        // handled after this.
        pool.release();
        handlerThread.quit();
    }

    /**
     * Callers and the handler thread both touch the queue, so every access goes through the
     * contentQueue lock.
     */
    private String pollContent() {
        synchronized (contentQueue) {
            return contentQueue.poll();
        }
    }

    private boolean isContentQueueEmpty() {
        synchronized (contentQueue) {
            return contentQueue.isEmpty();
        }
    }

    private void sendErrorLog(String methodName, Exception e) {
        // String.valueOf turns a missing cause into the text "null" instead of throwing.
        String cause = String.valueOf(e.getCause());
        String message = e.getMessage();
        DebugLogUtilsKt.errorLog(HoraiCallPlayerEngine.class, methodName,
                "[cause]:" + cause + "[exception]: " + message);
    }

    /**
     * Always the bundled asset directory, which is both where init loads clips from and the prefix
     * play uses to pick the SoundPool.
     */
    private String getVoicePackageDir() {
        return DEFAULT_ASSET_DIR;
    }
}
