/*
 * Uploads pending screenshots listed in the database, one at a time and synchronously on the
 * calling thread. Each row from getAllImages is checked in turn. If its file is gone, only the row
 * is dropped. If the row is seven days old or more, both the file and the row are deleted.
 * Otherwise the file is posted with its tag as "fingerprint". On success the row and file are
 * removed; on failure both stay for the next run and the failure is recorded.
 */
package com.dianping.argus.model.uploadtask;

import com.dianping.argus.CodeArgus;
import com.dianping.argus.logger.DatabaseLogger;
import com.dianping.argus.model.DBBlock;
import com.dianping.argus.model.LogConfigrator;
import com.dianping.argus.util.DatabaseHelper;
import com.dianping.argus.util.datauploader.IDataReporter;
import com.dianping.argus.util.datauploader.UploadResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImageUploadTask extends AbstractUploadTask {
    private DatabaseLogger databaseLogger;

    public ImageUploadTask(DatabaseLogger databaseLogger) {
        this.databaseLogger = databaseLogger;
    }


    @Override
    public void run() {
        // Returning early here or at the null reporter check leaves every row in place for a later
        // run.
        if (!CodeArgus.isCodeEnable()) return;

        DatabaseHelper dbHelper = databaseLogger.getDatabaseHelper();
        // 调用上传数据的服务
        IDataReporter dataReporter = databaseLogger.getDataReporter();
        if (dataReporter == null) {
            return;
        }
        //查找没有上传的图片， 发送到服务器
        DBBlock dbImageGroup = dbHelper.getAllImages();
        if (!dbImageGroup.hasData()) {
            return;
        }

        List<Integer> idList = dbImageGroup.idList;
        // Item i of itemArray must belong to id i of idList, since deletions use the id at the
        // same index.
        for (int i = 0; i < idList.size(); i++) {
            JSONObject imageInfo = dbImageGroup.itemArray.get(i);
            // optString returns "" for a missing path, and new File("") does not exist, so such
            // rows are simply deleted.
            String imagePath = imageInfo.optString("path");
            String tag = imageInfo.optString("tag");
            // A missing time reads as 0, so an existing file with no time counts as expired and is
            // removed.
            long time = imageInfo.optLong("time");

            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                dbHelper.deleteImageRowById(idList.get(i));
            } else {
                // 7 * 24 * 3600 * 1000L is 604,800,000 ms; for example, a row stored eight days
                // ago goes down this branch.
                if (System.currentTimeMillis() - time >= 7 * 24 * 3600 * 1000L) {
                    // 离上报时间已经超过7天时，丢弃图片
                    // the picture should be dropped if it is too old : current_time - report_time >= 7 days
                    imageFile.delete();
                    dbHelper.deleteImageRowById(idList.get(i));
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fingerprint", tag);
                    //同步上传，上传成功则删除对应数据和图片
                    UploadResponse uploadResponse = dataReporter.reportImageSync(LogConfigrator.getImageUploadUrl(), imagePath, params);
                    // A failure does not stop the loop: later images are still tried in the same
                    // run.
                    if (uploadResponse != null && uploadResponse.isSuccess()) {
                        dbHelper.deleteImageRowById(idList.get(i));
                        imageFile.delete();
                    } else {
                        recordFail(databaseLogger.getContext(), LogConfigrator.getImageUploadUrl(), uploadResponse, databaseLogger.getCustomInfoGenetator());
                    }
                }
            }
        }
    }

}
