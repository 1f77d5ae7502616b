package com.dianping.horaitv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.dianping.horaitv.datasource.TVConfigManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Rescans the USB media when a drive is mounted (state 1) or removed (state 2). Declared in the
 * manifest for MEDIA_MOUNTED, MEDIA_UNMOUNTED and MEDIA_EJECT.
 */
public class USBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            TVConfigManager.getInstance().loadUSBMediaList(1);
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())
                || Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            TVConfigManager.getInstance().loadUSBMediaList(2);
        }
    }

    /**
     * Mount points of removable drives: the removable volumes the system reports (Android 11 and
     * later), then those read from /proc/mounts: under /storage (except the built-in emulated
     * storage) and under /mnt/usb or /mnt/media_rw.
     */
    public static Vector<String> getAllUsb() {
        Vector<String> paths = new Vector<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager storageManager = TvApplication.instance().getSystemService(StorageManager.class);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volume.isRemovable() && volume.getDirectory() != null) {
                    paths.add(volume.getDirectory().getAbsolutePath());
                }
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s+");
                if (fields.length < 2) {
                    continue;
                }
                String mountPoint = fields[1];
                boolean removable = (mountPoint.startsWith("/storage/")
                        && !mountPoint.startsWith("/storage/emulated") && !mountPoint.equals("/storage/self"))
                        || mountPoint.startsWith("/mnt/usb") || mountPoint.startsWith("/mnt/media_rw/");
                if (removable && !paths.contains(mountPoint)) {
                    paths.add(mountPoint);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }
}
