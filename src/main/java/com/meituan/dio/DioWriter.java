/*
 * Packs a list of files into one archive stream: a header with two fixed magic numbers, the index
 * byte length and the file count, then one index entry per file, then each file's bytes preceded
 * by a separator byte. Both the index pass and the data pass walk mFiles in the same order. Each
 * uses the flag at the same position, or the default when no flags were given, so the i-th index
 * entry describes the i-th data block. Numeric header and index fields are XORed with one
 * constant. A per-file flag decides whether that file's path bytes and data bytes are XORed with a
 * single byte.
 */
package com.meituan.dio;

import com.meituan.dio.utils.ConversionUtil;
import com.meituan.dio.utils.XorUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Dio Writer 将指定目录下的文件打包为 Dio 存档，存档由头部、文件索引区和文件数据区组成，
 * 头部和索引中的数值均以固定值异或后写入。
 */
public class DioWriter {

    /**
     * Chunk size used when copying each file's bytes into the archive stream.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Passed to every int-to-bytes conversion, so all header and index integers are written in
     * little-endian order.
     */
    private static final boolean USE_BIG_ENDIAN = false;
    /**
     * 默认文件保护级别
     */
    public static final DioEntryFlag DEFAULT_FILE_FLAG = new DioEntryFlag(true, false);

    /**
     * 被打包的项目目录
     */
    private final File mWorkDirectory;
    /**
     * 需要被打包的文件
     */
    private final File[] mFiles;
    /**
     * 被打包文件的对应标记信息，和 mFiles 一一对应
     */
    private final DioEntryFlag[] mFilesFlags;

    /**
     * 构造 DioWriter 对象，后续 {@link #createDioFile(File)}  和 {@link #createDioFile(OutputStream)}
     * 将生成默认级别保护 Dio 存档文件。
     *
     * @param directory 被打包的项目目录，所有文件的打包相对路径将以它为基准
     * @param files     被打包文件
     * @throws IOException 当目录不存在时
     */
    public DioWriter(File directory, File[] files) throws IOException {
        // A null flags array makes every file use DEFAULT_FILE_FLAG in both the index and data
        // passes.
        this(directory, files, null);
    }

    /**
     * 构造 DioWriter 对象，后续 {@link #createDioFile(File)}  和 {@link #createDioFile(OutputStream)}
     * 将生成指定级别保护 Dio 存档文件。
     *
     * @param directory 被打包的项目目录，所有文件的打包相对路径将以它为基准
     * @param files     被打包文件
     * @param flags     被打包文件保护级别标记信息
     * @throws IOException 当目录不存在时
     */
    public DioWriter(File directory, File[] files, DioEntryFlag[] flags) throws IOException {
        if (directory == null) {
            throw new NullPointerException("directory 参数不能为空");
        }
        if (files == null) {
            throw new NullPointerException("files 参数不能为空");
        }
        // Flags are matched to files by position, so when flags are given both arrays must have
        // the same length.
        if (flags != null && flags.length != files.length) {
            throw new NullPointerException("flags 和 files 长度不一致");
        }
        if (!directory.exists()) {
            throw new FileNotFoundException("指定的打包目录不存在");
        }
        mWorkDirectory = directory;
        mFiles = files;
        mFilesFlags = flags;
    }

    /**
     * 在指定的输出路径生成 Dio 存档文件，如果目标路径文件存在则会抛出异常
     *
     * @param outputFile 存档生成路径
     * @throws IOException 当{@code outputFile}文件存在或写入错误等时
     */
    public void createDioFile(final File outputFile) throws IOException {
        if (outputFile == null) {
            throw new NullPointerException("outputFile 参数不能为空");
        }
        if (outputFile.exists()) {
            throw new IOException("目标文件已存在");
        }
        // try-with-resources closes the file stream even when writing fails, unlike the stream
        // overload, which leaves closing to the caller.
        try (OutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            createDioFile(fileOutputStream);
        }
    }

    /**
     * 向指定流写入 Dio 存档数据，调用完毕后仍需要由用户手动关闭流。
     * <p>
     * Dio file format（所有数字均以小端序写入）:
     * 1. 四字节的魔数
     * 2. 四字节的第二个魔数
     * 3. 四字节的索引区大小和四字节的总文件数（xor之后的数字）
     * 4. 索引区，每个文件依次为：
     *   4.1 四字节的文件标记（xor之后的数字）
     *   4.2 四字节的文件数据大小（xor之后的数字）
     *   4.3 四字节的文件路径长度（xor之后的数字）
     *   4.4 文件路径（长度由上一项决定）
     * 5. 文件数据区，每个文件为一个分隔字节加文件数据。
     *
     * @param outputStream 存档数据输出流
     * @throws IOException 当流写入发生错误时
     */
    public void createDioFile(final OutputStream outputStream) throws IOException {
        // 首先写入头部信息
        writeHeader(outputStream);
        // 然后写入文件数据
        writeFiles(outputStream);
    }

    /**
     * 写入存档头信息
     *
     * @param outputStream 输出流
     * @throws IOException 发生输出流错误时
     */
    private void writeHeader(final OutputStream outputStream) throws IOException {
        outputStream.write(ConversionUtil.intToByteArray(0x9f2d821e, USE_BIG_ENDIAN));
        // 再写入第二个魔数
        outputStream.write(ConversionUtil.intToByteArray(0xe128d2f8, USE_BIG_ENDIAN));
        final int magic_code = 0xe128d2f9;
        // The index is built in a memory buffer first because its byte length has to be written in
        // the header ahead of it.
        final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        writeIndexes(byteArray);
        final byte[] indexBytesArray = byteArray.toByteArray();
        // Index length and file count are XORed with magic_code, and XORing again with it restores
        // them; an empty file list stores magic_code itself for both fields.
        outputStream.write(ConversionUtil.intToByteArray(indexBytesArray.length ^ magic_code, USE_BIG_ENDIAN));
        outputStream.write(ConversionUtil.intToByteArray(mFiles.length ^ magic_code, USE_BIG_ENDIAN));
        // 最后写入索引数据
        outputStream.write(indexBytesArray);
    }

    /**
     * 写入文件索引信息
     *
     * @param outputStream 存档索引输出流
     * @throws IOException 当流有错误发生时
     */
    private void writeIndexes(final OutputStream outputStream) throws IOException {
        for (int i = 0; i < mFiles.length; i++) {
            writeIndex(mFiles[i], outputStream, mFilesFlags == null ? DEFAULT_FILE_FLAG : mFilesFlags[i]);
        }
    }

    /**
     * 计算 file 以 mWorkDirectory 为基准目录的相对路径
     *
     * @param file 需要被计算的文件（File对象）
     * @return file 相对于 mWorkDirectory 的相对路径
     */
    private String computeRelativePath(final File file) throws IOException {
        // Canonical paths resolve "..", symlinks and relative forms, so the prefix check compares
        // real locations.
        String canonicalPath = file.getCanonicalPath();
        String workDirectoryPath = mWorkDirectory.getCanonicalPath();
        int workDirPos = canonicalPath.indexOf(workDirectoryPath);
        // The directory path must sit at position 0 and, unless it already ends with a separator,
        // be followed by a separator. For example, with directory /a/b, the file /a/bc/x is
        // rejected because the char after "/a/b" is 'c'.
        if (workDirPos != 0 || (!workDirectoryPath.endsWith(File.separator)
                && canonicalPath.length() > workDirectoryPath.length()
                && canonicalPath.charAt(workDirectoryPath.length()) != File.separatorChar)) {
            throw new IllegalArgumentException(String.format("文件 %s 不在目录 %s 内", file, mWorkDirectory));
        }
        workDirPos += workDirectoryPath.length();
        // Skips the separator after the directory prefix and stores the path with '/' separators.
        // For example, directory /a/b and file /a/b/c/d.txt give position 4, which holds '/', so
        // the result is "c/d.txt".
        return (canonicalPath.charAt(workDirPos) == File.separatorChar ? canonicalPath.substring(workDirPos + 1)
                : canonicalPath.substring(workDirPos))
                .replace(File.separatorChar, '/');
    }

    /**
     * Writes one index entry: the XORed flag value, the XORed file length, the XORed path length,
     * then the path bytes. The path bytes are XORed with -0x55 only when the flag's mGuardPath is
     * set. The stored length is the UTF-8 byte count, not the char count, so non-ASCII names take
     * more than one byte per char.
     */
    private void writeIndex(final File file, final OutputStream outputStream, final DioEntryFlag flag) throws IOException {
        final int magic_code = 0xe128d2f9;
        // 写入flag
        outputStream.write(ConversionUtil.intToByteArray(flag.getFlagData() ^ magic_code, USE_BIG_ENDIAN));
        // 再写入 文件的byte大小
        outputStream.write(ConversionUtil.intToByteArray((int) file.length() ^ magic_code, USE_BIG_ENDIAN));
        // 先将相对路径转为 Byte 数组
        byte[] filePathBytes = computeRelativePath(file).getBytes(StandardCharsets.UTF_8);
        // 写入 文件路径大小
        outputStream.write(ConversionUtil.intToByteArray(filePathBytes.length ^ magic_code, USE_BIG_ENDIAN));
        // 写入索引加密混淆
        // filePathBytes 在这里按照 -0x55 异或
        outputStream.write(!flag.mGuardPath ? filePathBytes : XorUtil.xor(filePathBytes, (byte) -0x55));
    }

    /**
     * Second pass over mFiles in the same order as writeIndexes, so data blocks line up with index
     * entries. The stored sizes let a reader step over each block plus its one separator byte.
     */
    private void writeFiles(final OutputStream outputStream) throws IOException {
        for (int i = 0; i < mFiles.length; i++) {
            writeFile(mFiles[i], outputStream, mFilesFlags == null ? DEFAULT_FILE_FLAG : mFilesFlags[i]);
        }
    }

    private void writeFile(final File targetFile, final OutputStream outputStream, final DioEntryFlag flag)
            throws IOException {
        // 先写入分隔符
        outputStream.write(new byte[]{-0x55});
        boolean guardData = flag.mGuardData;

        try (FileInputStream fileInputStream = new FileInputStream(targetFile)) {
            final BufferedInputStream bufferedFileInputStream = new BufferedInputStream(fileInputStream);
            // The buffered wrapper is never closed, so the caller's stream stays open.
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = bufferedFileInputStream.read(buffer)) != -1) {
                // Only the bytesRead valid bytes of the buffer are written, and they are XORed
                // with -0x55 only when the flag's mGuardData is set.
                bufferedOutputStream.write(guardData ? XorUtil.xor(buffer, 0, bytesRead, (byte) -0x55) : buffer, 0, bytesRead);
            }
            // Pushes any buffered bytes into the caller's stream before returning, so they land
            // before the next file's separator, which is written straight to outputStream.
            bufferedOutputStream.flush();
        }
    }

}
