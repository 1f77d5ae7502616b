package com.dianping.atlas.appupdate.utils.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dianping.atlas.appupdate.AdapterHelper;
import com.dianping.atlas.appupdate.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManagerBase extends DownloadManagerCompat {
    private static final String TAG = DownloadManagerBase.class.getSimpleName();
    /**
     * In-flight requests keyed by download id. enqueue adds entries, and cancellation, task
     * failure or the end of the read loop removes them. Caller threads and the executor thread
     * both touch the map, hence the concurrent type.
     */
    ConcurrentHashMap<Integer, RequestCompat> requestHashMap = new ConcurrentHashMap<Integer, RequestCompat>();
    protected Context mApplicationContext;
    NotificationManager mNotifyManager;
    /**
     * Maps each URL string to its download id, so enqueue can spot a URL fetched earlier;
     * cancelling removes that URL's entry.
     */
    private SharedPreferences downloadListPreferences;
    /**
     * One worker thread, so DownloadTasks run strictly in submission order and a second download
     * waits until the first finishes.
     */
    private ExecutorService singleExecutor;
    /**
     * The column order must match the order of values in the row built by query.
     */
    private static final String[] COLUMNNAMES = {
            DownloadManager.COLUMN_ID,
            DownloadManager.COLUMN_TITLE,
            DownloadManager.COLUMN_DESCRIPTION,
            DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_MEDIA_TYPE,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_LOCAL_URI,
            DownloadManager.COLUMN_LOCAL_FILENAME,
            DownloadManager.COLUMN_STATUS
    };
    /**
     * A single flag for the whole manager that each enqueue overwrites, so the latest request's
     * visibility setting also governs notifications for tasks that are already running.
     */
    private transient boolean bNotificationVisible;
    private LocalBroadcastManager localBroadcastManager;

    public DownloadManagerBase(Context context) {
        // The application context is kept because the manager and its tasks keep using it after
        // enqueue returns.
        mApplicationContext = context.getApplicationContext();
        downloadListPreferences = mApplicationContext.getSharedPreferences("downloadidlist", Context.MODE_APPEND);
        mNotifyManager =
                (NotificationManager) mApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        singleExecutor = Executors.newSingleThreadExecutor();
        localBroadcastManager = LocalBroadcastManager.getInstance(mApplicationContext);
    }

    @Override
    public long enqueue(RequestCompat request) {
        if (null == request) {
            Log.e(TAG, "request is null");
            return -1;
        }
        String url = request.mUri().toString();
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "request's url is null");
            return -1;
        }
        // The id is String.hashCode of the URL, so the same URL always gives the same id; for
        // example the URL "a" gives 97. It is also the notification id and the name of the per-id
        // preferences file.
        int id = url.hashCode();
        // A request already in the map returns its existing id without starting a second task.
        if (requestHashMap.containsKey(id)) { //already in downloading queue
            return id;
        }

        // A stored entry means this URL was enqueued before. getUriForDownloadedFile returns a URI
        // only when the id's status is STATUS_SUCCESSFUL, and the file must still exist. In that
        // case a toast reports completion and nothing is downloaded; otherwise the download starts
        // again.
        int downloadedId = downloadListPreferences.getInt(url, -1);
        if (downloadedId != -1) {
            Uri localUri = getUriForDownloadedFile(id);
            if (null != localUri && new File(localUri.getPath()).exists()) {
                Toast.makeText(mApplicationContext, request.mTitle() + "已下载完成", Toast.LENGTH_SHORT).show();
                return id;
            }
        }
        // Set before the notification is built and posted, so the check below uses this request's
        // setting.
        setNotificationVisibility(
                request.getNotificationVisibility() == DownloadManager.Request.VISIBILITY_VISIBLE);


        // The notification stays null when the title is empty, and DownloadTask then skips all
        // progress and completion updates.
        Notification notification = null;
        String title = request.mTitle();
        if (!TextUtils.isEmpty(title)) {
            notification = buildNotificationFromRequest(request);

            if (getNotificationVisibility()) {
                mNotifyManager.notify(id, notification);
            }
        }

        // The request goes into the map before the task is submitted, so remove() can flag it even
        // while it is still queued. The per-id file (for example "97") gets STATUS_PENDING and the
        // id before the task can change the status.
        requestHashMap.put(id, request);
        SharedPreferences sharedPreferences = request.saveToSharedPreferences(mApplicationContext.getSharedPreferences("" + id, Context.MODE_APPEND));
        sharedPreferences.edit().putInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING).putInt(DownloadManager.COLUMN_ID, id).apply();
        downloadListPreferences.edit().putInt(url, id).apply();
        // The same int id is returned as a long and must be passed back unchanged to remove, query
        // and the getters.
        singleExecutor.submit(new DownloadTask(request, id, notification, sharedPreferences));
        return id;
    }

    @Override
    public int remove(long... downloadIds) {
        // Counts only ids that were still in the map; finished, failed or unknown ids add nothing.
        int count = 0;
        for (long downloadId : downloadIds) {
            // The cast back to int matches ids that were produced from int hash codes.
            if (cancelPendingOrRunningDownload((int) downloadId)) {
                count++;
            }
        }
        return count;
    }

    private boolean cancelPendingOrRunningDownload(int downloadId) {
        RequestCompat requestCompat = requestHashMap.get((int) downloadId);
        if (requestCompat != null) {
            // The running task sees this flag after its next read and stops. Setting it first
            // means a task that is still queued exits as soon as it starts.
            requestCompat._cancel = true;
            mNotifyManager.cancel(downloadId);
            downloadListPreferences.edit().remove(requestCompat.mUri().toString()).apply();
            // Clearing the per-id file makes later queries return the defaults, such as status
            // STATUS_FAILED.
            mApplicationContext.getSharedPreferences("" + downloadId, Context.MODE_APPEND).edit().clear().apply();
            requestHashMap.remove(downloadId);
            // The partly written destination file is removed last, after every record of the
            // request is gone.
            tryToDeleteOnFileSystem(requestCompat.mDestinationUri());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public Cursor query(QueryCompat queryCompat) {
        // Each requested id yields one row. An id with no stored data gives id -1, empty strings,
        // size -1 and status STATUS_FAILED.
        long[] mIds = queryCompat.mIds();
        MatrixCursor matrixCursor = new MatrixCursor(COLUMNNAMES);
        for (long id : mIds) {
            SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences("" + id, Context.MODE_APPEND);
            matrixCursor.addRow(new Object[]{
                    sharedPreferences.getInt(DownloadManager.COLUMN_ID, -1),
                    sharedPreferences.getString(DownloadManager.COLUMN_TITLE, ""),
                    sharedPreferences.getString(DownloadManager.COLUMN_DESCRIPTION, ""),
                    sharedPreferences.getString(DownloadManager.COLUMN_URI, ""),
                    sharedPreferences.getString(DownloadManager.COLUMN_MEDIA_TYPE, ""),
                    sharedPreferences.getLong(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, -1),
                    sharedPreferences.getString(DownloadManager.COLUMN_LOCAL_URI, ""),
                    sharedPreferences.getString(DownloadManager.COLUMN_LOCAL_FILENAME, ""),
                    sharedPreferences.getInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED)});
        }
        return matrixCursor;
    }

    //不保证兼容性，try的删除
    private boolean tryToDeleteOnFileSystem(Uri localUri) {
        // Returns File.delete's result, or false if building the File throws, for example for a
        // null URI.
        boolean delete = false;
        try {
            File f = new File(localUri.getPath());
            delete = f.delete();
            return delete;
        } catch (Exception e) {
            //judge by delete
        }
        return delete;
    }

    @Override
    public Uri getUriForDownloadedFile(long id) {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences("" + id, Context.MODE_APPEND);
        // A missing file defaults to STATUS_FAILED, so unknown ids return null, as do pending,
        // running and failed ones.
        int status = sharedPreferences.getInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
        return status == DownloadManager.STATUS_SUCCESSFUL ? Uri.parse(sharedPreferences.getString(DownloadManager.COLUMN_LOCAL_URI, "")) : null;
    }

    @Override
    public long addCompletedDownload(String title, String description, boolean isMediaScannerScannable, String mimeType, String path, long length, boolean showNotification) {
        // Not supported by this manager; callers always get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public ParcelFileDescriptor openDownloadedFile(long id) throws FileNotFoundException {

        throw new UnsupportedOperationException();
    }

    @Override
    public String getMimeTypeForDownloadedFile(long id) {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences("" + id, Context.MODE_APPEND);
        int status = sharedPreferences.getInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
        // Returns an empty string, never null, unless the download succeeded.
        return status == DownloadManager.STATUS_SUCCESSFUL ? sharedPreferences.getString(DownloadManager.COLUMN_MEDIA_TYPE, "") : "";
    }

    @Override
    public boolean getNotificationVisibility() {
        return bNotificationVisible;
    }

    @Override
    public void setNotificationVisibility(boolean visible) {
        bNotificationVisible = visible;
    }

    private Notification buildNotificationFromRequest(RequestCompat requestCompat) {
        CharSequence title = requestCompat.mTitle();

        // The custom layout shows the title, a status line that DownloadTask later rewrites with
        // progress, and a retry button hidden here.
        RemoteViews views = new RemoteViews(mApplicationContext.getPackageName(),
                R.layout.notification_update);
        views.setTextViewText(android.R.id.title, title);
        views.setTextViewText(android.R.id.text1, "开始下载");
        views.setViewVisibility(R.id.button_retry, View.GONE);


        // Lollipop and later use the white variant of the app icon, and earlier versions use the
        // normal icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            views.setImageViewResource(android.R.id.icon, AdapterHelper.appWhiteIcon);
        } else {
            views.setImageViewResource(android.R.id.icon, AdapterHelper.appIcon);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mApplicationContext);

        //设置statusbar显示的icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(AdapterHelper.appWhiteIcon);
        } else {
            builder.setSmallIcon(AdapterHelper.appIcon);
        }

        //设置statusbar显示的文字信息
        builder.setTicker(title);
        // Ongoing keeps the notification from being swiped away while the download runs;
        // auto-cancel is added only on success.
        builder.setContent(views).setOngoing(true);
        if (requestCompat.mIntent() != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes requests with matching intents share
            // one PendingIntent, and the latest extras replace the earlier ones.
            PendingIntent intent = PendingIntent.getService(mApplicationContext, 0,
                    requestCompat.mIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);
        }
        Notification notification = builder.build();
        // On API 10 and below the RemoteViews are also assigned directly to contentView, which
        // DownloadTask later edits.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            notification.contentView = views;
        }
        return notification;
    }


    /**
     * Runs one download on the executor thread and keeps the per-id preferences, the notification
     * and the broadcasts up to date.
     */
    private class DownloadTask implements Runnable {
        private static final String TAG = "DownloadTask";

        private int downloadId;
        private SharedPreferences sp;
        private Notification mNotification;
        private RequestCompat mRequest;

        public DownloadTask(RequestCompat request,
                            int downloadId, Notification notification, SharedPreferences sharedPreferences) {
            this.downloadId = downloadId;
            this.sp = sharedPreferences;
            mRequest = request;
            mNotification = notification;
        }

        @Override
        public void run() {
            Uri uri = mRequest.mUri();
            if (TextUtils.isEmpty(uri.toString())) {
                Log.e(TAG, "empty url");
                return;
            }
            // A request cancelled while it was queued is marked failed and announced as cancelled
            // without opening any file.
            if (mRequest._cancel) {
                sp.edit().putInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED).apply();
                sendDownloadCancelledBroadCast(downloadId);
                return;
            } else {
                sp.edit().putInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING).apply();
            }
            Uri uriDestination = mRequest.mDestinationUri();
            OutputStream fileOutputStream;
            try {
                String subPath = null;
                Uri files = Uri.fromFile(mApplicationContext.getFilesDir());
                // A destination under the app's files directory is opened through openFileOutput
                // with a relative name. For example, files dir /data/data/pkg/files and
                // destination /data/data/pkg/files/update.apk give "/update.apk", then
                // "update.apk" after the leading slash is dropped.
                if (uriDestination.getPath().startsWith(files.getPath())) {
                    subPath = uriDestination.getPath().replace(files.getPath(), "");
                }
                if (subPath != null) {
                    if (subPath.startsWith("/") && subPath.length() >= 2) {
                        subPath = subPath.substring(1);
                    }
                    fileOutputStream = mApplicationContext.openFileOutput(subPath, Context.MODE_WORLD_READABLE);
                } else {
                    // Any other destination is written directly by path.
                    fileOutputStream = new FileOutputStream(uriDestination.getPath());
                }
                downloadUrlToStream(uri.toString(), fileOutputStream);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error in download - " + e);
                requestHashMap.remove(downloadId);
                mNotifyManager.cancel(downloadId);
                sp.edit().putInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED).apply();
                sendDownloadFailedBroadCast(downloadId);
            }
        }

        public boolean downloadUrlToStream(String urlString,
                                           OutputStream outputStream) {
            // Must run before the connection is opened; below Froyo it turns off HTTP keep-alive
            // for the whole process.
            disableConnectionReuseIfNecessary();
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            int bytesSum = 0;
            try {
                out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
                final URL url = new URL(urlString);
                // getInputStream throws for HTTP error statuses, so those go to the catch block,
                // and the status code read afterwards is only logged.
                urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream(),
                        IO_BUFFER_SIZE);

                int statusCode = urlConnection.getResponseCode();
                // This is -1 when the server sends no length; it is stored as the total size, and
                // progress percentages are then skipped.
                int contentLength = urlConnection.getContentLength();

                sp.edit().putLong(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, contentLength).apply();

                Log.d(TAG, "downloadUrlToStream responseCode=" + statusCode + " totalLength=" + contentLength);
                byte[] buffer = new byte[IO_BUFFER_SIZE];
                int bytesRead;
                int bytesOnceRead = 0;
                // The read happens before the cancel check, so the chunk read when cancellation is
                // seen is dropped and not written.
                while ((bytesRead = in.read(buffer, 0, IO_BUFFER_SIZE)) != -1 && !mRequest._cancel) {
                    out.write(buffer, 0, bytesRead);
                    bytesSum += bytesRead;
                    bytesOnceRead += bytesRead;
                    // The running byte count is stored after every chunk, but query does not
                    // expose this column.
                    sp.edit().putLong(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytesSum).apply();
                    // refresh the progress roughly once per buffer's worth of data
                    if (bytesOnceRead > IO_BUFFER_SIZE && contentLength > 0 && mNotification != null) {
                        bytesOnceRead = 0;
                        // The long cast keeps bytesSum * 100 from overflowing an int once more
                        // than about 21 MB has arrived. For example, 512000 of 1024000 bytes gives
                        // 51200000 / 1024000 = 50%.
                        mNotification.contentView.setTextViewText(android.R.id.text1, "正在下载... " + (long) bytesSum * 100 / contentLength + "%");
                        if (getNotificationVisibility()) {
                            mNotifyManager.notify(downloadId, mNotification);
                        }
                    }
                }
                //移除本下载队列中的对象
                requestHashMap.remove(downloadId);
                // Cancellation is checked only after the loop, so a cancelled download reports
                // failure and never success.
                if (mRequest._cancel) {
                    mNotifyManager.cancel(downloadId);
                    sp.edit().putInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED).apply();
                    sendDownloadCancelledBroadCast(downloadId);
                    return  false;
                }
                // On success the status is set first, then the notification is updated so it can
                // be dismissed by a tap, and the broadcast comes last.
                sp.edit().putInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL).apply();
                if (mNotification != null) {
                    mNotification.contentView.setTextViewText(android.R.id.text1, "下载完成");
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    if (getNotificationVisibility()) {
                        mNotifyManager.notify(downloadId, mNotification);
                    }
                }
                sendDownloadSuccessfulBroadCast(downloadId);
                return true;
            } catch (final Exception e) {
                // Any exception, including a malformed URL, a connection or HTTP error or a write
                // failure, runs the same cleanup as a failed open in run: leave the map, drop the
                // notification, mark failed and broadcast.
                requestHashMap.remove(downloadId);
                mNotifyManager.cancel(downloadId);
                sp.edit().putInt(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED).apply();
                sendDownloadFailedBroadCast(downloadId);
                Log.e(TAG, "Error in download - " + e);
                e.printStackTrace();
            } finally {
                // Closing out also flushes its buffer to the destination; close errors are
                // ignored, and the method's result is unaffected.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException e) {
                }
            }
            return false;
        }

        /**
         * 100 KB (102400 bytes), used for both buffered streams and the read buffer; progress
         * updates wait until more than this has arrived since the last update.
         */
        private static final int IO_BUFFER_SIZE = 100 * 1024;

        private void disableConnectionReuseIfNecessary() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
        }
    }


    //不论下载成功、失败、取消，均需要发送对应broadcast
    void sendDownloadSuccessfulBroadCast(long id) {
        // Success uses the platform ACTION_DOWNLOAD_COMPLETE action, so receivers written for the
        // system DownloadManager react too. setPackage limits delivery to this app, and the id
        // travels as a long in EXTRA_DOWNLOAD_ID.
        mApplicationContext.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(mApplicationContext.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    void sendDownloadCancelledBroadCast(long id) {
        // Cancellation uses its own action string; receivers must register for it separately.
        mApplicationContext.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_CANCELLED").setPackage(mApplicationContext.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    void sendDownloadFailedBroadCast(long id) {
        // Failure also uses its own action string and carries the same id extra as the other two
        // broadcasts.
        mApplicationContext.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_FAILED").setPackage(mApplicationContext.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
