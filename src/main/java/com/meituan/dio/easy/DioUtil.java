/*
 * Packs a directory into a dio file through DioWriter, checks a dio file against its source
 * directory, and extracts entries back to disk through DioReader. Every createDioFile overload
 * ends in the one taking mainTable. The file list defaults to all files under toPack, and
 * mainTable picks the files whose DioEntryFlag gets true as its second argument, chosen by suffix,
 * by markAll or passed in directly. Extraction resolves each entry path against the output
 * directory, rejects paths that land outside it, and refuses to overwrite existing files.
 */
package com.meituan.dio.easy;

import com.meituan.dio.DioEntry;
import com.meituan.dio.DioEntryFlag;
import com.meituan.dio.DioReader;
import com.meituan.dio.DioWriter;
import com.meituan.dio.utils.FileUtil;
import com.meituan.dio.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建、校验、释放dio文件
 */
public final class DioUtil {

    public static File createDioFile(File toPack, File outputFile) throws IOException {
        // Every file under toPack is packed, but only .js, .json and .css files are marked, with
        // guardPath true.
        return createDioFile(toPack, null, outputFile, new String[]{".js", ".json", ".css"});
    }
    /**
     * 从目录中创建打包文件, 按后缀名筛选文件
     *
     * @param toPack              需要打包的目录
     * @param outputFile          创建dio文件的目标目录或文件
     * @param filterSuffixNames 用于筛选文件的后缀名, 空表示不筛选
     * @return 生产的文件
     */
    public static File createDioFile(File toPack, File[] files, File outputFile,
                                     String[] filterSuffixNames) throws IOException {
        return createDioFile(toPack, files, outputFile, filterSuffixNames, true);
    }
    /**
     * 从目录中创建打包文件, 按后缀名筛选文件
     *
     * @param toPack              需要打包的目录
     * @param outputFile          创建dio文件的目标目录或文件
     * @param filterSuffixNames 用于筛选文件的后缀名, 空表示不筛选
     * @return 生产的文件
     */
    public static File createDioFile(File toPack, File[] files, File outputFile,
                                     String[] filterSuffixNames, boolean guardPath) throws IOException {
        if (files == null) files = FileUtil.getAllFiles(toPack);
        File[] fileTable = null;

        // Suffixes are compared with getExtensionName output, which keeps the dot and is case
        // sensitive, so "app.JS" does not match ".js". With a null or empty suffix array,
        // fileTable stays null and no file is marked.
        if (filterSuffixNames != null && filterSuffixNames.length > 0) {
            List<File> outList = new ArrayList<>();
            List<String> suffixes = Arrays.asList(filterSuffixNames);

            for (File f : files) {
                if (suffixes.contains(getExtensionName(f))) {
                    outList.add(f);
                }
            }

            fileTable = new File[outList.size()];
            outList.toArray(fileTable);
        }

        // fileTable is declared File[], so this call resolves to the mainTable overload rather
        // than to this one.
        return createDioFile(toPack, files, outputFile, fileTable, guardPath);
    }
    /**
     * 从目录中创建打包文件
     *
     * @param toPack     需要打包的目录
     * @param outputFile 创建dio文件的目标目录或文件
     * @param markAll    为true时所有文件都加入筛选列表
     * @return 生产的文件
     */
    public static File createDioFile(File toPack, File[] files, File outputFile,
                                     boolean markAll, boolean guardPath) throws IOException {
        if (files == null) files = FileUtil.getAllFiles(toPack);
        // With markAll true, the full file list doubles as mainTable, so every file is marked;
        // false passes null and none are.
        return createDioFile(toPack, files, outputFile, markAll ? files : null, guardPath);
    }
    /**
     * 获取文件后缀
     */
    private static String getExtensionName(File tempFile) {
        if (tempFile == null) return null;

        String filename = tempFile.getName();
        int dot = filename.lastIndexOf('.');

        // The extension starts at the last dot, so "a.min.js" gives ".js" and ".gitignore" gives
        // the whole name.
        if ((dot > -1)) {
            return filename.substring(dot);
        } else {
            return "";
        }
    }
    /**
     * 从目录中创建打包文件
     *
     * @param toPack       需要打包的目录
     * @param outputFile   创建dio文件的目标目录或文件
     * @param mainTable    筛选出的文件列表
     * @return 生产的文件
     */
    public static File createDioFile(File toPack, File[] files, File outputFile,
                                     File[] mainTable, boolean guardPath) throws IOException {
        // The directory check runs first, so a bad directory throws even when files is null.
        if (toPack == null || !toPack.isDirectory()) {
            throw new IllegalArgumentException("workDirectory is not a directory");
        }
        // The earlier overloads fill in files, so only a direct caller passing null reaches this
        // return, and nothing is written.
        if (files == null) return null;
        if (outputFile.isDirectory()) {
            // When outputFile is an existing directory, the dio file is named after toPack inside
            // it, e.g. toPack "web" gives "web.dio"; otherwise outputFile is the target path
            // itself.
            outputFile = new File(outputFile, toPack.getName() + ".dio");
        }

        DioEntryFlag[] flags = new DioEntryFlag[files.length];
        Arrays.fill(flags, DioWriter.DEFAULT_FILE_FLAG);

        if (mainTable != null && mainTable.length > 0) {
            List<File> mainTemp = Arrays.asList(mainTable);
            for (int i = 0; i < flags.length; i++) {
                // Matching uses File.equals on paths, so mainTable must hold the same path forms
                // as files.
                if (mainTemp.contains(files[i])) {
                    // flags stays index-aligned with files, and both arrays are passed together to
                    // DioWriter.
                    flags[i] = new DioEntryFlag(guardPath, true);
                } else {
                    flags[i] = new DioEntryFlag(guardPath, false);
                }
            }
        } else {
            for (int i = 0; i < flags.length; i++) {
                flags[i] = new DioEntryFlag(guardPath, false);
            }
        }

        DioWriter writer = new DioWriter(toPack, files, flags);
        writer.createDioFile(outputFile);

        return outputFile;
    }

    /**
     * 校验一个dio文件, 检查它的一致性
     */
    public static void checkDioFile(File dioFile, File originDir) throws IOException {
        DioReader reader = new DioReader(dioFile);
        // Each entry's data is compared through IOUtil.equals with the file at the same relative
        // path under originDir. The first mismatch throws, and a missing source file makes
        // FileInputStream throw. Files in originDir that have no entry are never checked.
        List<DioEntry> entries = reader.readEntries();

        for (DioEntry element : entries) {
            File chkFile = new File(originDir, element.getPath());
            try (InputStream dataInput = reader.getInputStream(element, true);
                 FileInputStream refInput = new FileInputStream(chkFile)) {

                if (!IOUtil.equals(dataInput, refInput)) {
                    throw new IOException(String.format("校验失败, %s 与 %s 数据不相等.", element.getPath(), chkFile));
                }
            }
        }
    }

    /**
     * 解压dio文件到目标目录
     */
    public static File extractDioFile(File dioFile, File outputDirectory) throws IOException {
        // replace removes every ".dio" occurrence, not only a suffix, so "a.dio.dio" becomes "a".
        // Output goes into a subdirectory of that name unless outputDirectory already has it: for
        // web.dio, "out/web" is used as is, while "out" becomes "out/web".
        String dirName = dioFile.getName().replace(".dio", "");
        DioReader reader = new DioReader(dioFile);

        if (!outputDirectory.getName().equals(dirName)) {
            outputDirectory = new File(outputDirectory, dirName);
        }
        return extractAllFiles(reader, outputDirectory);
    }
    /**
     * 把dio文件中的单个文件解压到目标路径
     */
    public static void extractFile(DioReader reader, DioEntry entry, File outputFile) throws IOException {
        if (outputFile == null) throw new NullPointerException("The param outputFile is null");
        // Because existing targets are refused, extracting into a populated directory fails at the
        // first entry already present, after earlier entries have been written.
        if (outputFile.exists()) throw new IOException("The target file is already existing");

        try (FileOutputStream output = new FileOutputStream(outputFile); InputStream dataInput = reader.getInputStream(entry, false)) {
            IOUtil.copyData(dataInput, output);
        }
    }
    /**
     * 把dio文件中的所有文件解压到目标目录
     */
    public static File extractAllFiles(DioReader reader, File outputDirectory) throws IOException {
        if (outputDirectory == null) {
            throw new NullPointerException("The param outputDirectory is null");
        }
        outputDirectory.mkdirs();
        List<DioEntry> entries = reader.readEntries();

        for (DioEntry entry : entries) {
            // The path check runs before any parent directory is made, so an entry such as "../x"
            // throws before anything is created outside outputDirectory.
            File outputFile = resolveEntryFile(outputDirectory, entry.getPath());
            outputFile.getParentFile().mkdirs();
            extractFile(reader, entry, outputFile);
        }

        return outputDirectory;
    }
    /**
     * 解析条目在目标目录中的路径, 路径必须位于目标目录之内
     */
    private static File resolveEntryFile(File baseDir, String entryPath) throws IOException {
        File file = new File(baseDir, entryPath);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so a sibling such as "/out/webX" is not taken as inside
        // "/out/web". The canonical forms resolve ".." and symbolic links before the prefix test.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix)) {
            throw new IOException("Entry path is outside the output directory: " + entryPath);
        }
        return file;
    }
}
