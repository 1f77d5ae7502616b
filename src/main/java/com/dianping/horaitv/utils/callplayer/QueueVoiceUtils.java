/*
 * Builds and parses '$'-separated voice file names and manages each voice package's directory
 * under queue_video_res/<packageId> in app storage. formatVoiceFileName produces names of the form
 * millis$flag$name. The other helpers read the text before the first '$' as a flag or key, the
 * text after the first '$' as the stored file name, and the text after the last '$' as a display
 * name. checkoutVoiceFilesComplete reports whether every file named by a CustomVoiceInfo already
 * exists. downloadVoicePackage requests downloads for missing files and deletes local files whose
 * flag has been superseded. The directory helpers return an empty path for packageId 0.
 */
package com.dianping.horaitv.utils.callplayer;

import android.os.Environment;
import android.text.TextUtils;

import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.utils.DownloadManager;
import com.dianping.horaitv.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 排队语音播报工具类
 */


public class QueueVoiceUtils {

    /**
     * Root folder name. Each package gets a subfolder named by its id, and the cache uses the tmp
     * subfolder.
     */
    private static final String VOICE_PACKAGE_DIR = "queue_video_res";


    /**
     * 合成 时间戳 + flag + 文件名
     */
    public static String formatVoiceFileName(String fileDisplayName, String flag){
        // A name is returned unchanged when it has a '$' after its first character and the
        // character after that '$' equals flag's first character. With flag "k", "12$k$a.mp3"
        // comes back as is, while "a.mp3" becomes "<current millis>$k$a.mp3".
        if(fileDisplayName.indexOf("$") > 0 && fileDisplayName.charAt(fileDisplayName.indexOf("$") + 1) == flag.charAt(0)){
            return fileDisplayName; // 已经变换了的重复文件名格式
        }
        return String.format("%d$%s$%s", System.currentTimeMillis(), flag, fileDisplayName);
    }


    public static String  getVoiceFileName(String url){
        // Returns everything after the first '$', so "k$a.mp3" gives "a.mp3" and "12$k$a.mp3"
        // gives "k$a.mp3". A null or empty input, or one without '$', gives "".
        if(TextUtils.isEmpty(url) || !url.contains("$")){
            return "";
        }else{
            if(url.indexOf("$") + 1 > 0){
                return url.substring(url.indexOf("$") + 1);
            }
        }
        return "";
    }


    public static String getFlagFromFileName(String fileName){
        // Returns the text before the first '$', so "k$a.mp3" gives "k". A leading '$' gives "",
        // the same result as a name with no '$'.
        if(TextUtils.isEmpty(fileName) || !fileName.contains("$")){
            return "";
        }else{
            if(fileName.indexOf("$") + 1 > 0){
                return fileName.substring(0, fileName.indexOf("$"));
            }
        }
        return "";
    }


    public static String getVoiceFilePath(String key, long packageID){
        String packageFileDir = getVoiceFileDirectory(packageID);

        return findVoiceFilePath(key, packageFileDir);
    }

    public static String getShowVoiceFileName(String url){
        // Uses the last '$', so "12$k$a.mp3" gives "a.mp3", the name with no timestamp or flag.
        if(TextUtils.isEmpty(url) || !url.contains("$")){
            return "";
        }else{
            if(url.lastIndexOf("$") + 1 > 0){
                return url.substring(url.lastIndexOf("$") + 1);
            }
        }
        return "";
    }


    public static String findVoiceFilePath(String key, String path){
        List<File> fileList = FileUtils.listFilesInDir(path, false);
        if(fileList != null && fileList.size() > 0){
            for(File file : fileList){
                String name = file.getName();
                // split takes a regex, so '$' is escaped. arr[0] is the text before the first '$',
                // or the whole name when there is no '$'.
                String[] arr = name.split("\\$");
                // Returns the first match in listing order. It returns "" when nothing matches or
                // the listing is null or empty.
                if(!TextUtils.isEmpty(name) && arr[0].equals(key)){
                    return file.getAbsolutePath();
                }
            }
        }

        return "";
    }

    /**
     * 获取语音文件绝对路径
     */
    public static String getVoiceFilePath(long packageId, String filaName){
        if(packageId == 0){
            return "";
        }
        // Only the path is built; the file does not have to exist.
        return getVoiceFileDirectory(packageId) + File.separator + filaName;
    }

    /**
     * 获取语音文件目录绝对路径
     */
    public static String getVoiceFileDirectory(long packageId){
        if(packageId != 0){
            return getFilePath(VOICE_PACKAGE_DIR + File.separator + packageId);
        }
        return "";
    }

    /**
     * 获取语音文件缓存绝对路径
     */
    public static String getVoiceTmpFileDirectory(){
        return getFilePath(VOICE_PACKAGE_DIR + "/tmp");
    }

    /**
     * 获取语音文件缓存路径
     */
    public static String getVoiceTmpFilePath(String key){
        // The cache name is the part of key after the first '$'. A key without '$' therefore
        // yields the tmp directory path followed only by a separator.
        String filename = getVoiceFileName(key);
        return getVoiceTmpFileDirectory() + File.separator +  filename;
    }

    public static String getFilePath(String path){
        String filePath;
        // External app storage is used when it is mounted or not removable. If getExternalFilesDir
        // still returns null, the path falls back to internal files storage.
        if("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()){
            File files = TvApplication.instance().getExternalFilesDir(path);
            if(files != null){
                filePath = files.getAbsolutePath();
            }else{
                 filePath =
                         TvApplication.instance().getFilesDir() + File.separator + path;
            }

        }else{
            filePath = TvApplication.instance().getFilesDir() + File.separator + path;
        }
        File file = new File(filePath);
        // The directory is created on every call where it is missing. The mkdirs result is not
        // checked, so the returned path may still not exist.
        if(!file.exists()){
            file.mkdirs();
        }
        return filePath;
    }


    public static boolean checkoutVoiceFilesComplete(long packageId){
        // Passing null makes the result false for every packageId, since the overload returns
        // false both for a missing directory and for a null voiceInfo.
        return checkoutVoiceFilesComplete(packageId, null);
    }


    /**
     * 判断本地语音素材文件是否完整，例如girlCallNo（女生+语音文件名）、maleCallNo（男生+语音文件名）、**号桌
     */

    public static boolean checkoutVoiceFilesComplete(long packageId, CustomVoiceInfo voiceInfo){

        File packageDirFile = new File(getVoiceFileDirectory(packageId));
        if(!packageDirFile.exists()){
            return false;
        }else{
            if(voiceInfo == null){
                return false;
            }

            // The call-number instruction URL is required. Its file is the part after the first
            // '$', inside the package directory.
            if(TextUtils.isEmpty(voiceInfo.getCallNoInstruct())){
                return false;
            }else{
                String callNo =
                        getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(voiceInfo.getCallNoInstruct());

                File callNoFile = new File(callNo);
                if(!callNoFile.exists()){
                    return false;
                }
            }


            Gson gson = new Gson();
            // tableNoVoice holds a JSON array of TableVoiceInfo. Entries with an empty URL need no
            // file. A null or empty list adds no checks, so the result is true once the
            // call-number file exists.
            List<TableVoiceInfo> tableNoList = gson.fromJson(voiceInfo.getTableNoVoice(),
                    new TypeToken<List<TableVoiceInfo>>(){}.getType());

            if(tableNoList != null && tableNoList.size() > 0){
                for(TableVoiceInfo info : tableNoList){
                    if(TextUtils.isEmpty(info.getUrl())){
                        continue;
                    }
                    String filePath = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(info.getUrl());

                    File file = new File(filePath);
                    if(!file.exists()){
                        return  false;
                    }
                }
            }

        }

        return true;
    }

    private static boolean isInDirectory(File dir, File file){
        try {
            // Compares canonical paths with a trailing separator, so ".." segments and symbolic
            // links are resolved first. This also stops a sibling such as /a/bc from counting as
            // inside /a/b. If canonicalizing fails, the file counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes every listed file whose flag (the text before the first '$') equals flag, except the
     * file named fileName. Only the current file for that flag is kept, and delete results are
     * ignored.
     */
    private static void checkSameFlagFile(String[] files, long packageId, String fileName, String flag){
        for(int i = 0; i < files.length; i++){
            if(flag.equals(getFlagFromFileName(files[i]))){
                if(!files[i].equals(fileName)){
                    new File(getVoiceFilePath(packageId, files[i])).delete();
                }
            }
        }
    }

    public static void downloadVoicePackage(long packageId, CustomVoiceInfo voiceInfo){

        File packageDirFile = new File(getVoiceFileDirectory(packageId));
        // The listing is taken once, before any deletion or download, and every later cleanup
        // works from this snapshot.
        String[] localVoices = packageDirFile.list();
        if(!packageDirFile.exists()){
            return;
        }else{
            if(voiceInfo == null){
                return ;
            }

            if(TextUtils.isEmpty(voiceInfo.getCallNoInstruct())){
                return ;
            }else{
                // The call-number file is stored under the part of its URL after the first '$'.
                // Other local files flagged APPEND_VOICE_END are removed before the download
                // check.
                String realName = QueueVoiceUtils.getVoiceFileName(voiceInfo.getCallNoInstruct());

                checkSameFlagFile(localVoices, packageId, realName, HoraiCallPlayerEngine.APPEND_VOICE_END);


                String callNo =
                        getVoiceFileDirectory(packageId) + File.separator + realName;
                File callNoFile = new File(callNo);

                // Downloads only when the file is missing and its canonical path stays inside the
                // package directory. The listener ignores every callback, so this method never
                // learns whether the download succeeded.
                if(!callNoFile.exists() && isInDirectory(packageDirFile, callNoFile)){
                    DownloadManager.getInstance().startDownload(voiceInfo.getCallNoInstruct(), callNoFile, new DownloadManager.DownloadListener() {
                        @Override
                        public void onSuccess(long id) {

                        }

                        @Override
                        public void onError(String errorMsg) {

                        }

                        @Override
                        public void onProgress(float progress) {

                        }
                    });
                }

            }

            Gson gson = new Gson();
            List<TableVoiceInfo> tableNoList = gson.fromJson(voiceInfo.getTableNoVoice(),
                    new TypeToken<List<TableVoiceInfo>>(){}.getType());

            if(tableNoList != null && tableNoList.size() != 0){
                for(TableVoiceInfo info : tableNoList){
                    // An empty URL means that key has no file, so every local file flagged with
                    // the key is deleted.
                    if(TextUtils.isEmpty(info.getUrl())){
                        for(int i = 0; i < localVoices.length; i++){
                            if(info.getKey().equals(getFlagFromFileName(localVoices[i]))){
                                new File(getVoiceFilePath(packageId, localVoices[i])).delete();
                            }
                        }
                        continue;
                    }

                    String realName = QueueVoiceUtils.getVoiceFileName(info.getUrl());

                    String filePath = getVoiceFileDirectory(packageId) + File.separator + realName;

                    File file = new File(filePath);
                    if(!file.exists() && isInDirectory(packageDirFile, file)){
                        DownloadManager.getInstance().startDownload(info.getUrl(), file, new DownloadManager.DownloadListener() {
                            @Override
                            public void onSuccess(long id) {

                            }

                            @Override
                            public void onError(String errorMsg) {

                            }

                            @Override
                            public void onProgress(float progress) {

                            }
                        });
                    }

                    // After the download is requested, other local files carrying this key's flag
                    // are removed, keeping only realName.
                    checkSameFlagFile(localVoices, packageId, realName, info.getKey());
                }
            }

        }
    }

}
