/*
 * Hands out a new FileInputStream over one fixed File each time generateInputStream is called.
 */
package com.meituan.dio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 这是一个 InputStreamGetter 的一个实现。它通过 {@link File} 文件对象生成对应的 FileInputStream 输入流。
 */
public class FileInputStreamGetter implements InputStreamGetter {

    /**
     * 用于生成输入流的文件
     */
    protected final File mFile;

    public FileInputStreamGetter(File file) {
        mFile = file;
    }

    @Override
    public FileInputStream generateInputStream() throws IOException {
        // A null file is reported as FileNotFoundException, so callers only need to handle
        // IOException.
        if (mFile == null) {
            throw new FileNotFoundException();
        } else {
            return new FileInputStream(mFile);
        }
    }

    public File getFile() {
        return mFile;
    }
}
