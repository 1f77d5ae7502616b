package com.meituan.dio.utils;

public class TextUtils {
	/**
	 * Null and zero-length sequences both count as empty.
	 */
	public static boolean isEmpty(CharSequence str) {
		if(str == null || str.length() == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Compares the content of two {@link CharSequence}s.
	 *
	 * @param cs1
	 *            The first {@link CharSequence} to check. If {@code null},
	 *            equals only if the other is also {@code null}.
	 * @param cs2
	 *            The second {@link CharSequence} to check. If {@code null}, same
	 *            as {@code cs1}.
	 * @return {@code true} if both inputs are the same {@link CharSequence};
	 *         false otherwise.
	 */
	public static boolean equals(CharSequence cs1, CharSequence cs2) {
		// Two nulls are equal. Lengths are compared first. Mixed types are compared char by char,
		// so a String equals a StringBuilder holding the same text.
		if(cs1 == cs2) {
			return true;
		}
		
		if(cs1 == null || cs2 == null) {
			return false;
		}
		
		int len1 = cs1.length();
		int len2 = cs2.length();
		
		if(len1 != len2) {
			return false;
		}
		
		if(cs1 instanceof String && cs2 instanceof String) {
			return cs1.equals(cs2);
		}
		
		for(int i = 0; i < len1; ++i) {
			if(cs1.charAt(i) != cs2.charAt(i)) {
				return false;
			}
		}
		
		return true; 
	}
}
