/*
 * Offers file helpers for MD5 checks, stream-to-file copying, zip extraction and taking a file
 * name from a URL. Digest checks flow from a path to a File to an InputStream, and each step
 * returns null on failure, so a null digest never equals a non-empty expected value. Every
 * extraction path writes through writeFileWithClose, which creates parent directories and closes
 * both streams.
 */
package com.meituan.met.mercury.load.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * An empty expected digest is false without hashing. The comparison is case-sensitive against
     * lowercase hex, so an uppercase expected value never matches.
     */
    public static boolean isSameMd5(String filePath, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        final String fileMd5 = getFileMD5(filePath);
        return md5.equals(fileMd5);
    }

    public static boolean isSameMd5(File file, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        final String fileMd5 = getFileMD5(file);
        return md5.equals(fileMd5);
    }

    public static boolean isSameMd5(InputStream inputStream, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        final String fileMd5 = getFileMD5(inputStream);
        return md5.equals(fileMd5);
    }

    public static String getFileMD5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return getFileMD5(new File(filePath));
    }

    /**
     * Null for a null, missing or non-regular file such as a directory.
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return getFileMD5(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeCloseable(fileInputStream);
        }
        return null;
    }

    /**
     * Reads in 1 KB chunks and closes the stream itself. Success gives 32 lowercase hex
     * characters; any exception gives null.
     */
    public static String getFileMD5(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        MessageDigest digest;
        final byte[] buf = new byte[1024];
        try {
            int len;
            digest = MessageDigest.getInstance("MD5");
            while ((len = inputStream.read(buf, 0, 1024)) != -1) {
                digest.update(buf, 0, len);
            }
            inputStream.close();
            return bytesToHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String bytesToHexString(byte[] bytes) {
        final StringBuilder stringBuilder = new StringBuilder("");
        // An empty digest gives null rather than an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single digits so every byte takes two characters: 10 gives "a", written as
            // "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * True if the parent already exists or mkdirs created it.
     */
    static boolean mkdirsParentFile(File file) {
        if (!file.getParentFile().exists()) {
            return file.getParentFile().mkdirs();
        }
        return true;
    }

    /**
     * Close failures are swallowed so cleanup in finally blocks cannot mask the original result or
     * exception.
     */
    static void closeCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites outFile and returns the number of bytes copied. Both streams are closed even when
     * a read or write throws, and the IOException still reaches the caller.
     */
    public static long writeFileWithClose(File outFile, InputStream inputStream) throws IOException {
        mkdirsParentFile(outFile);
        long totalBytes = 0;
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(outFile));
            final byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                totalBytes += len;
            }
            return totalBytes;
        } finally {
            closeCloseable(fos);
            closeCloseable(inputStream);
        }
    }

    /**
     * Extracts only the first entry. If there is no entry or the first is a directory, nothing is
     * written and -1 is returned. IOExceptions are printed and also give -1.
     */
    public static long unzipOneFile(InputStream inputStream, File outFile) {
        long totalBytes = -1;
        try {
            final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (zipEntry != null && !zipEntry.isDirectory()) {
                totalBytes = writeFileWithClose(outFile, zipInputStream);
            }
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalBytes;
    }

    /**
     * Writes the first non-directory entry in the archive's order and returns at once. The result
     * is -1 when every entry is a directory. IOExceptions propagate to the caller.
     */
    public static long unzipOneFile(File inZipFile, File outUnzipFile) throws IOException {
        ZipFile zipFile = new ZipFile(inZipFile);
        try {
            final Enumeration<?> zipEntryList = zipFile.entries();
            while (zipEntryList.hasMoreElements()) {
                final ZipEntry zipEntry = (ZipEntry) zipEntryList.nextElement();
                if (zipEntry != null && !zipEntry.isDirectory()) {
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    return writeFileWithClose(outUnzipFile, inputStream);
                }
            }
            return -1;
        } finally {
            closeCloseable(zipFile);
        }
    }

    /**
     * Returns the total bytes of all extracted files. An empty output path extracts nothing and
     * returns 0.
     */
    public static long unzip(String inZipPath, String outUnzipPath) throws IOException {
        long totalBytes = 0;
        ZipFile zipFile = new ZipFile(inZipPath);
        try {
            if (!TextUtils.isEmpty(outUnzipPath)) {
                final String outCanonicalPath = new File(outUnzipPath).getCanonicalPath();
                final Enumeration<?> zipEntryList = zipFile.entries();
                while (zipEntryList.hasMoreElements()) {
                    final ZipEntry zipEntry = (ZipEntry) zipEntryList.nextElement();
                    if (zipEntry == null) {
                        continue;
                    }
                    // Reject entries that would be written outside the target directory
                    String targetPath = new File(outUnzipPath, zipEntry.getName()).getCanonicalPath();
                    // The separator is appended so a sibling such as /out/xy does not pass as
                    // inside /out/x. An entry "../y" resolves to /out/y and throws, which aborts
                    // the whole extraction.
                    if (!targetPath.equals(outCanonicalPath) && !targetPath.startsWith(outCanonicalPath + File.separator)) {
                        throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
                    }
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    if (zipEntry.isDirectory()) {
                        closeCloseable(inputStream);
                        File dir = new File(outUnzipPath, zipEntry.getName());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } else {
                        // The leading separator still lands under outUnzipPath, because the
                        // two-argument File constructor joins parent and child.
                        totalBytes += writeFileWithClose(new File(outUnzipPath, File.separator + zipEntry.getName()), inputStream);
                    }
                }
            }
        } finally {
            closeCloseable(zipFile);
        }
        return totalBytes;
    }

    public static String getFileNameFromURL(String url) {
        if (url == null) {
            return "";
        }
        try {
            String host = (new URL(url)).getHost();
            if (host.length() > 0 && url.endsWith(host)) {
                // This is a root URL like https://domain.com with a host name only
                return "";
            }
        } catch (MalformedURLException e) {
            return "";
        }

        int startIndex = url.lastIndexOf('/') + 1;
        int length = url.length();

        // If '?' or '#' are in the URL, we'll stop before them
        int endIndex = url.lastIndexOf('?');
        if (endIndex == -1) {
            endIndex = length;
        }
        int endIndex2 = url.lastIndexOf('#');
        if (endIndex2 == -1) {
            endIndex2 = length;
        }
        endIndex = Math.min(endIndex, endIndex2);
        startIndex = url.lastIndexOf('/', endIndex - 1) + 1;

        return url.substring(startIndex, endIndex);
    }
}
