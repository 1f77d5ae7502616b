package com.meituan.dio.utils;

public class ConversionUtil {
	
	/**
	 * 将int转换为byte数组，是固定的四个字节 <br>
	 * @param value int数值
	 * @param bigEndian 大小端存储 true为大端
	 * @return byte数组[4]
	 */

	public static byte[] intToByteArray(int value, boolean bigEndian) { 
		byte[] bytes = new byte[4];
		if(bigEndian) {
			// Big-endian writes the high byte first, so 0x12345678 gives 12 34 56 78. The else
			// branch stores 78 56 34 12.
			bytes[0] = (byte) ((value >> 24) & 0xFF); 
			bytes[1] = (byte) ((value >> 16) & 0xFF); 
			bytes[2] = (byte) ((value >> 8) & 0xFF); 
			bytes[3] = (byte) (value & 0xFF);
		} else {
			bytes[3] = (byte) ((value >> 24) & 0xFF); 
			bytes[2] = (byte) ((value >> 16) & 0xFF); 
			bytes[1] = (byte) ((value >> 8) & 0xFF); 
			bytes[0] = (byte) (value & 0xFF);
		}
		return bytes; 
	}
	
	
	/**
	 * 将byte数组转换为int，前四个字节 <br>
	 * @param bytes byte数组
	 * @param bigEndian 大小端存储 true为大端
	 * @return int值
	 */
	public static int byteArrayToInt(byte[] bytes, boolean bigEndian) {
		return byteArrayToInt(bytes, 0, bigEndian);
	}
	
	/**
	 * 将byte数组转换为int，从index开始的四个字节 <br>
	 * @param bytes byte数组
	 * @param index 起始位置
	 * @param bigEndian 大小端存储 true为大端
	 * @return int值
	 */
	public static int byteArrayToInt(byte[] bytes, int index, boolean bigEndian) {
        int ans;
        if(bigEndian) {
            // Masking with 0xFF stops negative bytes from sign-extending over the higher bits.
            // bytes[index] to bytes[index + 3] must all exist.
            ans = (bytes[index + 3] & 0xFF) | ((bytes[index + 2] & 0xFF) << 8) | ((bytes[index + 1] & 0xFF) << 16);
        	
            ans = ans | ((bytes[index] & 0xFF) << 24); 
    	} else {
            ans = (bytes[index] & 0xFF) | ((bytes[index + 1] & 0xFF) << 8) | ((bytes[index + 2] & 0xFF) << 16);
    		ans = ans | ((bytes[index + 3] & 0xFF) << 24);
    	}
        return ans;
    }
	
}
