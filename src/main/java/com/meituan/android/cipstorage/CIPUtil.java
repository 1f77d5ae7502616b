package com.meituan.android.cipstorage;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CIPUtil {

    private static String processName;

    static volatile String sCacheRootPathCache;
    static volatile String sStorageRootPathCache;
    static volatile String sExternalCacheRootPathCache;
    static volatile String sExternalStorageRootPathCache;
    private static String sPrimaryAbi;

    private static final String CIPS_PATH = File.separator + "cips" + File.separator;
    private static final String OBJECT_FOLDER = File.separator + "obj" + File.separator;
    private static final String DATA_FILE_PATH = File.separator + "kv";
    private static final String ASSETS_FOLDER = File.separator + "assets" + File.separator;

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    static void setRootPathCache(Context context) {
        if (sCacheRootPathCache != null && sStorageRootPathCache != null &&
                sExternalCacheRootPathCache != null && sExternalStorageRootPathCache != null) {
            return;
        }
        synchronized (CIPUtil.class) {
            sCacheRootPathCache = context.getCacheDir().getAbsolutePath() + CIPS_PATH;
            sStorageRootPathCache = context.getFilesDir().getAbsolutePath() + CIPS_PATH;
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    sExternalCacheRootPathCache = context.getExternalCacheDir().getAbsolutePath() + CIPS_PATH;
                    sExternalStorageRootPathCache = context.getExternalFilesDir("").getAbsolutePath() + CIPS_PATH;
                } else {
                    sExternalCacheRootPathCache = sCacheRootPathCache;
                    sExternalStorageRootPathCache = sStorageRootPathCache;
                }
            } catch (Throwable t) {
                sExternalCacheRootPathCache = sCacheRootPathCache;
                sExternalStorageRootPathCache = sStorageRootPathCache;
                //获取失败，则使用内部存储路径
            }
        }
    }

    static String cacheRootPath(boolean useExternal) {
        return useExternal ? sExternalCacheRootPathCache : sCacheRootPathCache;
    }

    static String storageRootPath(boolean useExternal) {
        return useExternal ? sExternalStorageRootPathCache : sStorageRootPathCache;
    }

    static File externalPublicRootDir() {
        File file = Environment.getExternalStorageDirectory();
        return file == null ? null : new File(file, CIPStorageContext.context.getPackageName());
    }

    private static String configRootPath(CIPStorageConfig config, boolean useExternal) {
        String userId;
        if (config.isUserRelated) {
            userId = CIPStorageContext.userId();
        } else {
            userId = "common";
        }
        final String rootPath;
        if (config.isStorage) {
            rootPath = storageRootPath(useExternal) + userId + File.separator;
        } else {
            rootPath = cacheRootPath(useExternal) + userId + File.separator;
        }
        return rootPath;
    }

    static String objectFilePath(String channel, CIPStorageConfig config) {
        return configRootPath(config, true) + channel + OBJECT_FOLDER;
    }

    static String assetsFilePath(String channel, CIPStorageConfig config, boolean useExternal) {
        return configRootPath(config, useExternal) + channel + ASSETS_FOLDER;
    }

    static String dataFilePath(String channel, CIPStorageConfig config) {
        return configRootPath(config, false) + channel + DATA_FILE_PATH;
    }

    static String channelRootPath(String channel, CIPStorageConfig config, boolean useExternal) {
        return configRootPath(config, useExternal) + channel;
    }

    static String lruGroupRootPath(CIPSLRUGroup lruGroup) {
        return storageRootPath(lruGroup.external) + "lru" + File.separator +
                lruGroup.channel + File.separator + lruGroup.group;
    }

    static String md5(byte[] key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(key);
            byte[] md5Digest = messageDigest.digest();
            char[] str = new char[md5Digest.length * 2];
            int k = 0;
            for (int i = 0; i < md5Digest.length; i++) {
                byte byte0 = md5Digest[i];
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            throw new CIPRuntimeException((short) -1, e);
        }
    }

    static String primaryAbi(Context context) {
        if (sPrimaryAbi != null) {
            return sPrimaryAbi;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            Field field = ApplicationInfo.class.getDeclaredField("primaryCpuAbi");
            sPrimaryAbi = (String) field.get(info);
        } catch (Throwable throwable) {
            // ignore
        }
        if (sPrimaryAbi == null) {
            return "";
        } else {
            return sPrimaryAbi;
        }
    }

    static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        String[] children = file.list();
        if (children == null || children.length < 1) {
            return 0;
        }
        long size = 0;
        for (String child : children) {
            size += getFileSize(new File(file, child));
        }
        return size;
    }

    static String getCurrentProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
            return processName;
        }
        int pid = android.os.Process.myPid();
        FileInputStream reader = null;
        File cmdline = new File("/proc/" + pid + "/cmdline");
        try {
            reader = new FileInputStream(cmdline);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = reader.read()) > 0) {
                buf.write(b);
            }
            if (buf.size() > 0) {
                String name = new String(buf.toByteArray(), "UTF-8");
                name = name.split("\u0000")[0];
                processName = name;
                return processName;
            }
        } catch (Exception ignored) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    static String handleDynamicChannel(String channel) {
        return handleDynamicName(channel, null);
    }

    static String handleDynamicName(String name, List<String> deletedList) {
        StringBuilder sb = new StringBuilder();
        int length = name.length();
        int start = -1;
        int digitSum = 0;
        int last = length - 1;
        for (int i = 0; i < length; i++) {
            char ch = name.charAt(i);
            boolean isDigit = ch >= '0' && ch <= '9';
            if (isDigit) {
                digitSum++;
            }

            boolean isSep = false;
            for (char separator : CIPConstant.DYN_NAME_SEP_ARR) {
                if (ch == separator) {
                    isSep = true;
                    break;
                }
            }

            if (isSep || i == last) {
                String subName = name.substring(start + 1, isSep ? i : length);
                final int subLen = subName.length();
                // 数字占一半及以上的片段视为动态名称
                if (subLen > 0 && digitSum * 2 >= subLen) {
                    sb.append(":cipsdyn:");
                    if (deletedList != null) {
                        deletedList.add(subName);
                    }
                } else {
                    sb.append(subName);
                }
                if (isSep) {
                    sb.append(ch);
                }
                start = i;
                digitSum = 0;
            }
        }
        return start != -1 ? sb.toString() : name;
    }

    static int getTodayStampAsInt() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
    }

    static <K, V> void mapPutIfAbsent(Map<K, V> self, Map<K, V> other) {
        if (self == null || other == null) {
            return;
        }
        for (Map.Entry<K, V> entry : other.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                self.putIfAbsent(key, value);
            } else {
                if (!self.containsKey(key)) {
                    self.put(key, value);
                }
            }
        }
    }
}
