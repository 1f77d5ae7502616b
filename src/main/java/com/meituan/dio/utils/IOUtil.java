/*
 * Stream helpers that all read through an 8 KB BufferedInputStream chunk loop. The helpers copy a
 * stream into another, compare two streams byte for byte, read a whole stream into an array, and
 * close without surfacing IOException. copyData and readAllData close the caller's streams
 * (copyData only when asked to), while equals leaves both streams open and partly consumed.
 */
package com.meituan.dio.utils;

import com.meituan.dio.exception.IllegalStreamException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
	public static void copyData(InputStream input, OutputStream output) throws IOException {
		copyData(input, output, true);
	}
	/**
	 * Copy data from {@link InputStream} to {@link OutputStream}
	 * @param input InputStream
	 * @param output OutputStream
	 * @param closeStreams close streams after copy
	 */
    public static void copyData(InputStream input, OutputStream output,  boolean closeStreams) throws IOException {
    	// This check runs before the try, so null arguments throw without closing the other stream
    	// even when closeStreams is true.
    	if(input == null || output == null) {
    		throw new IllegalStreamException("argument can't be null");
    	}
    	try {
        	BufferedInputStream bis = new BufferedInputStream(input);
        	BufferedOutputStream bos = new BufferedOutputStream(output);
        	
        	byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        	
    		int readNum = 0;
    		while((readNum = bis.read(buffer)) != -1) {
    			bos.write(buffer,0,readNum);
    		}
    		
    		// The buffered wrapper is never closed when closeStreams is false, so this flush is
    		// what pushes the last partial chunk into output.
    		bos.flush();
        } finally {
        	if(closeStreams) {
        		// The caller's streams themselves are closed, not the wrappers; on an exception
        		// the finally still closes them, but unflushed bytes in bos are lost.
        		closeQuietly(input);
        		closeQuietly(output);
        	}
        }
    	
    }
    
    public static boolean equals(InputStream input1, InputStream input2) throws IOException {
    	// Two nulls, or the same stream object, compare equal without reading.
    	if(input1 == input2) {
    		return true;
    	}
    	if(input1 == null || input2 == null) {
    		return false;
    	}
    	BufferedInputStream bis1 = new BufferedInputStream(input1);
    	BufferedInputStream bis2 = new BufferedInputStream(input2);
    	
    	byte[] buffer1 = new byte[DEFAULT_BUFFER_SIZE];
    	byte[] buffer2 = new byte[DEFAULT_BUFFER_SIZE];
    	
    	while(true) {
    		int readNum1 = bis1.read(buffer1);
    		int readNum2 = bis2.read(buffer2);
    		// Differing counts, including one stream reaching end (-1) before the other, mean the
    		// contents differ; both returning -1 together means every byte matched.
    		if(readNum1 != readNum2) {
    			return false;
    		} else if(readNum1 == -1) {
    			return true;
    		}
    		
    		for(int i = 0; i < readNum1; ++i) {
    			// The XOR of two bytes is zero only when they are equal.
    			if((buffer1[i] ^ buffer2[i]) != 0) {
    				return false;
    			}
    		}
    	}
    }
    

    /**
     * Only IOException is swallowed; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
    	if(closeable == null) {
    		return;
    	} else {
    		try {
				closeable.close();
			} catch (IOException e) {
				//do nothing
			}
    	}
    }
    

    public static byte[] readAllData(InputStream inputStream) throws IOException {
    	if(inputStream == null) {
    		// A null stream gives null, while an empty stream gives a zero-length array.
    		return null;
    	}
    	
		byte[] metaData = null;
		// Closing bis at the end of this block also closes the caller's inputStream.
		try(
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BufferedInputStream bis = new BufferedInputStream(inputStream);
		) {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    		int readNum = 0;

    		while((readNum = bis.read(buffer)) != -1) {
    			bos.write(buffer, 0, readNum);
    		}
    		bos.flush();
    		metaData = bos.toByteArray();
		}
		
		return metaData;
	}
}
