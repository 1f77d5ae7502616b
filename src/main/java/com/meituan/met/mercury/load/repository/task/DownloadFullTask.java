/*
 * Downloads a whole file from url into destFile and checks it against an expected MD5. If a file
 * at destFile already matches that MD5, the network is skipped and the task succeeds at once.
 * Otherwise the download is timed and reported as type "full". The task then ends with onSuccess
 * carrying the byte count, or with onFail.
 */
package com.meituan.met.mercury.load.repository.task;

import com.meituan.met.mercury.load.download.DDDownloader;
import com.meituan.met.mercury.load.utils.FileUtils;

import java.io.File;

public class DownloadFullTask extends AbstractDownloadTask{

    private String url;

    public DownloadFullTask(String url, String expectMd5, File destFile) {
        this.url = url;
        this.expectMd5= expectMd5;
        this.destFile = destFile;
    }

    @Override
    public void run() {
        onStart();
        // A cache hit succeeds with the existing file's length and sends no download metric.
        if (destFile.exists() && FileUtils.isSameMd5(destFile,expectMd5)){
            fileAlreadyCached=true;
            onSuccess(destFile.length());
            return;
        }
        long beginTime=System.currentTimeMillis();
        long downloadedLen;
        try {
            downloadedLen = DDDownloader.download(url, destFile, expectMd5);
            // The report is sent before onSuccess, and the duration is measured from just before
            // the download call.
            reportDownload("full", System.currentTimeMillis()-beginTime, true);
        } catch (Exception e) {
            // A failed download is reported and passed to onFail, and the early return keeps
            // onSuccess from also firing.
            reportDownload("full", System.currentTimeMillis()-beginTime, false);
            onFail(e);
            return;
        }
        onSuccess(downloadedLen);
    }
}
