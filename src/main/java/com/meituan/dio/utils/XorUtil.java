/*
 * XORs every byte in a range with a single key, either in place in byte arrays and ByteBuffers or
 * while copying a file or stream into another. The array overload does the actual work. The
 * ByteBuffer overload calls it on the backing array or on a copied chunk, and the stream overload
 * calls it on each 8 KB chunk before writing it out. Because XOR with the same key is its own
 * inverse, the same call both encodes and decodes.
 */
package com.meituan.dio.utils;

import com.meituan.dio.exception.IllegalStreamException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class XorUtil {
	private static final int DEFAULT_BUFFER_SIZE = 8192;
	
	/**
	 * Modifies input in place and returns the same array. Applying the same key twice restores the
	 * original bytes.
	 */
	public static byte[] xor(byte[] input, byte key) {
		if(input == null) {
			return null;
		}
		
		return xor(input, 0, input.length, key);
	}
	
	public static byte[] xor(byte[] input, int offset, int len, byte key) {
		if(input == null) {
			return null;
		}
		
		// A non-positive length or an offset past the end leaves the array unchanged.
		if(len <= 0 || offset >= input.length) {
			return input;
		}
		
		// A negative offset is moved to 0 without changing len.
		if(offset < 0) {
			offset = 0;
		}
		
		// Clamps the range to the array: with length 10, offset 6 and len 8, len becomes 4.
		if((offset + len) > input.length) {
			len = input.length - offset;
		}
		
		// The main loop handles eight bytes per pass and the tail loop the rest; with offset 2 and
		// len 11, bytes 2 to 9 go through the unrolled loop and bytes 10 to 12 through the tail.
		int lenByEight = len / 8;
		
		int i = 0;
		int index = offset;
		while(i < lenByEight) {
			input[index] ^= key;
			input[index + 1] ^= key;
			input[index + 2] ^= key;
			input[index + 3] ^= key;
			input[index + 4] ^= key;
			input[index + 5] ^= key;
			input[index + 6] ^= key;
			input[index + 7] ^= key;
			
			++i;
			index += 8;
		}
		
		while(index < (offset + len)) {
			input[index] ^= key;
			++index;
		}
		
		return input;
	}
	
	public static ByteBuffer xor(ByteBuffer input, int offset, int len, byte key) {
		if(input == null) {
			return null;
		}
		
		// Offsets count from index 0 and are checked against limit, not position.
		if(len <= 0 || offset >= input.limit()) {
			return input;
		}
		
		if(offset < 0) {
			offset = 0;
		}
		
		if((offset + len) > input.limit()) {
			len = input.limit() - offset;
		}
		
		try {
			// arrayOffset maps buffer index 0 to its place in the backing array, for buffers that
			// share a larger array.
			xor(input.array(), input.arrayOffset() + offset, len, key);
		} catch(UnsupportedOperationException e) {
			// buffer has no accessible backing array
			int position = input.position();
			// Copies the range out, XORs the copy and writes it back at the same offset, then
			// restores the caller's position.
			byte[] raw = new byte[len];
			((Buffer) input).position(offset);
			input.get(raw);
			xor(raw, 0, len, key);
			((Buffer) input).position(offset);
			input.put(raw);
			((Buffer) input).position(position);
		}
		
		return input;
	}

	public static void xor(File input, File output, byte key) throws IOException {
		if(input == null || output == null) {
			throw new FileNotFoundException();
		}

		FileInputStream fis = new FileInputStream(input);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(output);
		} catch(IOException | RuntimeException e) {
			// If output cannot be opened, the already opened input is closed before the exception
			// is rethrown.
			fis.close();
			throw e;
		}
		// The stream overload closes both file streams when it finishes.
		xor(fis, fos, key);
	}
	
	public static void xor(InputStream inputStream, OutputStream outputStream, byte key) throws IOException {
		if(inputStream == null || outputStream == null) {
			throw new IllegalStreamException("inputStream can't be null");
		}
		
		// Closing these wrappers also closes the caller's streams.
		try(
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				BufferedOutputStream bos = new BufferedOutputStream(outputStream)
				) {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			
			int readNum = 0;
			while((readNum = bis.read(buffer)) != -1) {
				// Each chunk is XORed in place in the buffer before being written, so only readNum
				// bytes are touched.
				xor(buffer, 0, readNum, key);
				bos.write(buffer, 0, readNum);
			}
			
			bos.flush();
		}
	}
}
