/*
 * Keeps the TV's media list in step between the local workspace folder, the database and the
 * queueing side reached over the local connection. Loading scans the workspace and merges it with
 * the database rows. The merged list is filtered, takes each item's order from the last list the
 * queueing side sent, and is sorted. Incoming messages replace, delete or add database rows and
 * trigger downloads or file removal, then reload and post the result on EventBus. That last list
 * is cached in memory and persisted under the "lastOrders" preference key.
 */
package com.dianping.horaitv.datasource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horai.locallan.connect.MessageCode;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.model.TVMedias;
import com.dianping.horaitv.utils.Constants;
import com.dianping.horaitv.utils.FileUtils;
import com.dianping.horaitv.utils.MediaDownloadHelper;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.WorkSpaceScanUtil;
import com.dianping.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MediaDataSource {

    /**
     * Lazily filled cache of the last full list from the queueing side. Every item's order is
     * taken from it by display name.
     */
    private static List<MediaInfo> lastMediasFromHorai;
    /**
     * Raw text of the last handled network message, used to skip an identical repeat.
     */
    public static String lastMedias;

    /**
     * A null on either side means no change. Otherwise the lists differ on a size mismatch or on
     * the first unequal pair at the same index.
     */
    public static boolean isMediaInfoHasDiff(List<MediaInfo> mediaInfos, List<MediaInfo> cloudMediaInfos) {
        if (mediaInfos == null) {
            return false;
        }
        if (cloudMediaInfos == null) {
            return false;
        }
        if (mediaInfos.size() == cloudMediaInfos.size()) {
            for (int i = 0, size = mediaInfos.size(); i < size; i++) {
                if (!mediaInfos.get(i).equals(cloudMediaInfos.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns a new list of usable items. Null or empty input is returned as is.
     */
    public static List<MediaInfo> mediaInfoListFilter(List<MediaInfo> mediaInfos) {
        if (CollectionUtils.isNonEmpty(mediaInfos)) {
            List<MediaInfo> filteredMediaInfos = new ArrayList<>(mediaInfos.size());
            for (MediaInfo mediaInfo : mediaInfos) {
                //过滤空的media和已删除的
                if (mediaInfo == null
                        || (TextUtils.isEmpty(mediaInfo.getPath()) && TextUtils.isEmpty(mediaInfo.getUrl()))
                        || TextUtils.isEmpty(mediaInfo.getDisplayName())
                        || mediaInfo.getType() == 0
                        || mediaInfo.getState() == 1
                        ) {
                    continue;
                }
                //过滤文件名的前缀带BUG的
                if (TextUtils.isEmpty(mediaInfo.getPath()) || mediaInfo.getPath().startsWith("._")) {
                    if (!TextUtils.isEmpty(mediaInfo.getUrl())) {
                        filteredMediaInfos.add(mediaInfo);
                    }
                    continue;
                }
                //过滤文件已删除
                if (new File(mediaInfo.getPath()).exists()) {
                    filteredMediaInfos.add(mediaInfo);
                } else if (!TextUtils.isEmpty(mediaInfo.getUrl())) {
                    filteredMediaInfos.add(mediaInfo);
                }
            }
            return filteredMediaInfos;
        }
        return mediaInfos;
    }

    /**
     * Sorts in place by ascending order value. A null on either side compares as equal, so null
     * entries do not throw.
     */
    public synchronized static void sortMedias(List<MediaInfo> medias) {
        Collections.sort(medias, (lhs, rhs) -> {
            if (lhs == null || rhs == null) {
                return 0;
            }
            if (lhs.getOrder() > rhs.getOrder()) {
                return lhs.getOrder() - rhs.getOrder();
            } else if (lhs.getOrder() < rhs.getOrder()) {
                return lhs.getOrder() - rhs.getOrder();
            } else {
                return 0;
            }
        });
    }

    /**
     * 获取本地和pad的
     */
    public static void loadAllMedia(Context context) {
        loadAllMedia(context, null);
    }

    /**
     * 从预存获取Horai的Media数据
     */
    public static List<MediaInfo> getLastMediasFromHorai() {
        // The stored JSON is read once. The cache stays null, and is read again on the next call,
        // while the stored text yields no list.
        if (null == lastMediasFromHorai) {
            String lastMediasStr = SpUtil.getString(TvApplication.instance(), "lastOrders", "");
            lastMediasFromHorai = new Gson().fromJson(lastMediasStr, new TypeToken<List<MediaInfo>>() {
            }.getType());
        }
        return lastMediasFromHorai;
    }

    /**
     * 预存哟Horai的Media数据
     */
    public static void setLastMediasFromHorai(List<MediaInfo> mediaInfos) {
        // Updates the cache and the stored copy together, so a restart sees the same list.
        lastMediasFromHorai = mediaInfos;
        String lastMediasStr = new Gson().toJson(mediaInfos);
        SpUtil.putString(TvApplication.instance(), "lastOrders", lastMediasStr);
    }

    /**
     * 获取本地和pad的
     */
    public synchronized static void loadAllMedia(Context context, ValueCallback<List<MediaInfo>> callback) {
        // Workspace files and database rows are combined in a HashSet to drop duplicates under
        // MediaInfo's equality. That loses their order, so the list is sorted again after
        // filtering.
        WorkSpaceScanUtil.getWorkSpaceMediaFileSync(context, true, localMedias -> {
            List<MediaInfo> padMedias = TvApplication.getDaoSession().getMediaInfoDao().loadAll();
            List<MediaInfo> allMedias = new ArrayList<>();
            allMedias.addAll(localMedias);
            allMedias.addAll(padMedias);
            HashSet<MediaInfo> hashSet = new HashSet<>(allMedias);
            List<MediaInfo> medias = mediaInfoListFilter(new ArrayList<>(hashSet));
            // Items whose display name matches an entry in the last full list take that entry's
            // order. If several entries share a name, the last match wins.
            if (getLastMediasFromHorai() != null && !getLastMediasFromHorai().isEmpty()) {
                for (MediaInfo lastMedia : lastMediasFromHorai) {
                    for (MediaInfo media : medias) {
                        if (TextUtils.equals(lastMedia.getDisplayName(), media.getDisplayName())) {
                            media.setOrder(lastMedia.getOrder());
                        }
                    }
                }
            }
            sortMedias(medias);
            if (callback != null) {
                callback.onReceiveValue(medias);
            }
        });
    }

    /**
     * 获取本地的media数据 且发送至horai
     */
    public synchronized static void sendMediaInfosToHorai(Context context) {
        // Only workspace files are sent, not database rows. The filter, order copy and sort are
        // the same as in loadAllMedia.
        WorkSpaceScanUtil.getWorkSpaceMediaFileSync(context, true, medias -> {
            List<MediaInfo> mediaInfos = mediaInfoListFilter(new ArrayList<>(medias));
            if (getLastMediasFromHorai() != null && !getLastMediasFromHorai().isEmpty()) {
                for (MediaInfo lastMedia : lastMediasFromHorai) {
                    for (MediaInfo media : mediaInfos) {
                        if (TextUtils.equals(lastMedia.getDisplayName(), media.getDisplayName())) {
                            media.setOrder(lastMedia.getOrder());
                        }
                    }
                }
            }
            sortMedias(mediaInfos);
            // Nothing is sent when no item survives the filter.
            if (mediaInfos == null || mediaInfos.size() <= 0) {
                return;
            }
            sendMediaInfosToHorai(mediaInfos);
        });

    }

    public static void delMediaInfosToHorai(MediaInfo mediaInfo) {
        // Sends a one-item deletion message over the same local connection and message code as the
        // full local list.
        TVMedias tvMedias = new TVMedias(Constants.CODE_VIDEO_FROM_TV, TVMedias.TYPE_DEL, Collections.singletonList(mediaInfo));
        String mediaStr = new Gson().toJson(tvMedias);
        Log.e("netty", "发送media信息到排队" + mediaStr);
        LocalConnectManager.getInstance().send(MessageCode.CODE_ACTION_POST_TV_MEDIA, mediaStr);
    }

    private static void sendMediaInfosToHorai(List<MediaInfo> mediaInfos) {
        TVMedias tvMedias = new TVMedias(Constants.CODE_VIDEO_FROM_TV, TVMedias.TYPE_TV_LOCAL, mediaInfos);
        String mediaStr = new Gson().toJson(tvMedias);
        Log.e("netty", "发送media信息到排队" + mediaStr);
        LocalConnectManager.getInstance().send(MessageCode.CODE_ACTION_POST_TV_MEDIA, mediaStr);
    }

    /**
     * Merges and sorts only; no filtering is applied. For equal items HashSet.addAll keeps the
     * element already present, so the pad's copy wins over the local one.
     */
    public static List<MediaInfo> combineAndFilterList(List<MediaInfo> localMedias, List<MediaInfo> padMedias) {
        HashSet<MediaInfo> hashSet = new HashSet<>();
        hashSet.addAll(padMedias);
        hashSet.addAll(localMedias);
        List<MediaInfo> mediaInfos = new ArrayList<>(hashSet);
        sortMedias(mediaInfos);
        return mediaInfos;
    }

    public static void dealNetMedias(String netMedias) {
        if (TextUtils.isEmpty(netMedias)) {
            return;
        }
        // An identical repeat of the last message is ignored. The delete and single-item branches
        // clear this value, so the same message sent again later is handled again.
        if (TextUtils.equals(netMedias, MediaDataSource.lastMedias)) {
            return;
        } else {
            MediaDataSource.lastMedias = netMedias;
        }
        try {
            JSONObject jsonObject = new JSONObject(netMedias);
            String mediasStr = jsonObject.optString("netMediaInfos");
            List<MediaInfo> mediaInfos = new Gson().fromJson(mediasStr, new TypeToken<List<MediaInfo>>() {
            }.getType());
            // A missing dataType reads as 0, and a value matched by none of the cases does
            // nothing.
            int dataType = jsonObject.optInt("dataType");
            if (mediaInfos == null) {
                return;
            }
            switch (dataType) {
                case TVMedias.TYPE_All://多个
                    // A full list replaces every row. Items without a URL or in state 1 are not
                    // stored, but the whole received list still becomes the order source.
                    TvApplication.getDaoSession().getMediaInfoDao().deleteAll();
                    for (MediaInfo mediaInfo : mediaInfos) {
                        if (TextUtils.isEmpty(mediaInfo.getUrl())
                                || mediaInfo.getState() == 1) {
                            continue;
                        }
                        TvApplication.getDaoSession().getMediaInfoDao().insertOrReplace(mediaInfo);
                        if (!TextUtils.isEmpty(mediaInfo.getDisplayName())) {
                            MediaDownloadHelper.download(mediaInfo, null);
                        }
                    }
                    setLastMediasFromHorai(mediaInfos);
                    loadAllMedia(TvApplication.instance(), medias -> {
                        EventBus.getDefault().post(medias);
                    });
                    break;
                case TVMedias.TYPE_DEL:
                    // Database delete errors are swallowed so the local file is still removed.
                    lastMedias = null;
                    if (mediaInfos.isEmpty()) {
                        return;
                    }
                    MediaInfo toDeleteMedia = mediaInfos.get(0);
                    try {
                        TvApplication.getDaoSession().getMediaInfoDao().deleteInTx(toDeleteMedia);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    File workSpaceDir = WorkSpaceScanUtil.getWorkSpaceMediaFileDir(TvApplication.instance());
                    String localPath = workSpaceDir.getAbsolutePath() + File.separator + toDeleteMedia.getDisplayName();
                    File file = new File(localPath);
                    // The file is removed only if it really lies inside the workspace and exists.
                    // A ".del" copy is made first unless one already exists. Otherwise any running
                    // download for the URL is cancelled.
                    if (isInsideDir(workSpaceDir, file) && file.exists()) {
                        File fileDel = new File(localPath + ".del");
                        if (!fileDel.exists()) {
                            FileUtils.copyFile(localPath, localPath + ".del");
                        }
                        FileUtils.deleteFile(file);
                    } else if (!TextUtils.isEmpty(toDeleteMedia.getUrl())) {
                        MediaDownloadHelper.cancel(toDeleteMedia.getUrl());
                    }
                    loadAllMedia(TvApplication.instance(), medias -> {
                        EventBus.getDefault().post(medias);
                    });
                    break;
                // Stores the first received item and starts its download, then reloads like the
                // other branches.
                case 4:
                    lastMedias = null;
                    if (mediaInfos.isEmpty()) {
                        return;
                    }
                    MediaInfo toDownloadMedia = mediaInfos.get(0);
                    TvApplication.getDaoSession().getMediaInfoDao().insertOrReplace(toDownloadMedia);
                    MediaDownloadHelper.download(toDownloadMedia, null);
                    loadAllMedia(TvApplication.instance(), medias -> {
                        EventBus.getDefault().post(medias);
                    });
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Compares canonical paths after adding a trailing separator to the base. That way
     * "/w/media2/a" does not count as inside "/w/media". Path resolution errors throw, and
     * dealNetMedias catches them.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
