// Stand-in for com.danikula.videocache.HttpProxyCacheServer (video cache library, not served).
// Instead of a local proxy it caches each network video into a file in the background: the first
// play gets the network url itself, later plays the cached file. The cache keeps at most
// maxCacheSize bytes, dropping the oldest files.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.sankuai.common.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final long maxCacheSize;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> loading = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
        cacheDir.mkdirs();
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        if (!listeners.containsKey(url)) {
            listeners.put(url, new CopyOnWriteArrayList<CacheListener>());
        }
        listeners.get(url).add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> urlListeners : listeners.values()) {
            urlListeners.remove(listener);
        }
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheDir, MD5.getMessageDigest(url.getBytes()));
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (loading.add(url)) {
            executor.execute(() -> cache(url, cached));
        }
        return url;
    }

    private void cache(String url, File cached) {
        File part = new File(cacheDir, cached.getName() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long total = connection.getContentLength();
            long count = 0;
            int percent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    count += read;
                    if (total > 0 && count * 100 / total != percent) {
                        percent = (int) (count * 100 / total);
                        List<CacheListener> urlListeners = listeners.get(url);
                        for (int i = 0; urlListeners != null && i < urlListeners.size(); i++) {
                            urlListeners.get(i).onCacheAvailable(part, url, percent);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(cached)) {
                trim();
            }
        } catch (Exception e) {
            part.delete();
        } finally {
            loading.remove(url);
        }
    }

    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Newest first, so the oldest files are the ones past the limit.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (File file : files) {
            size += file.length();
            if (size > maxCacheSize) {
                file.delete();
            }
        }
    }

    public static final class Builder {
        private final File cacheDir;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheSize);
        }
    }
}
