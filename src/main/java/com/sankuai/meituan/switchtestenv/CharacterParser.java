/*
 * Turns Chinese text into pinyin spellings or initials, using a table read once from the "pinyin"
 * asset into two parallel static lists. init parses that table on a background thread. getSpelling
 * and getFirstLetter encode each multi-byte character as GB2312 and look its code up in the table;
 * single-byte characters pass through unchanged. A read or parse failure clears isSuccess, after
 * which both public methods return null. Before loading finishes, the lists are null, so Chinese
 * characters are dropped from results rather than converted.
 */
package com.sankuai.meituan.switchtestenv;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类的功能描述：字符转化为拼音或者首字母
 */

class CharacterParser {

    /**
     * Parallel lists: pyvalue.get(i) is the lowest GB2312 code whose spelling is pystr.get(i).
     * Both are null until a parse succeeds, and they are replaced together.
     */
    static volatile List<Integer> pyvalue;
    static volatile List<String> pystr;

    //如果读取pinyin失败则不再读取，直接待代表无法搜索
    static volatile boolean isSuccess = true;

    //初始化读取pinyin数据到内存中
    static void init(final Context context) {
        // Skips the work after a failure, or when a complete table is already loaded: both lists
        // are non-empty and the same size.
        if (!isSuccess) return;
        if (pyvalue != null && pystr != null && pyvalue.size() > 0 && pystr.size() == pyvalue.size())
            return;

        // Loading runs on a named background thread so that reading the asset never blocks the
        // caller. Results become visible only through the volatile fields.
        Jarvis.newThread("switchtestenv-CharacterParser", new Runnable() {
            @Override
            public void run() {
                String fromFile = null;
                InputStream in = null;
                try {
                    in = context.getAssets().open("pinyin");
                    // The whole asset is sized with available() and read in one call into a single
                    // buffer, then decoded as UTF-8.
                    int length = in.available();
                    byte[] buffer = new byte[length];
                    in.read(buffer);
                    fromFile = new String(buffer, "utf8");
                } catch (Exception e) {
                    isSuccess = false;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

                // After a read failure isSuccess is already false, so only a successful read goes
                // on to parsing.
                if (fromFile == null) return;
                try {
                    // Each entry looks like a negative integer, a comma, then lowercase letters.
                    // Splitting on the comma yields the code and its spelling, added in file
                    // order.
                    Pattern pattern = Pattern.compile("-[1-9]\\d*,[a-z]+");
                    Matcher matcher = pattern.matcher(fromFile);
                    List<Integer> values = new ArrayList<Integer>();
                    List<String> spellings = new ArrayList<String>();
                    String[] strs;
                    while (matcher.find()) {
                        strs = matcher.group().split(",");
                        values.add(Integer.valueOf(strs[0]));
                        spellings.add(strs[1]);
                    }
                    // Assigned only after the whole parse succeeds, so readers never see
                    // half-filled lists.
                    pystr = spellings;
                    pyvalue = values;
                } catch (Exception e) {
                    isSuccess = false;
                    pyvalue = null;
                    pystr = null;
                }
            }
        }).start();
    }

    /**
     * 汉字转换为汉语拼音，英文字符不变
     *
     * @param chinese 汉字
     * @return 汉语拼音
     */
    static String getSpelling(String chinese) {
        if (!isSuccess) {
            return null;
        }
        StringBuilder pybf = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            String c = chinese.substring(i, i + 1);
            // A substring of two or more bytes in the platform default charset is treated as a
            // Chinese character. Unconvertible characters give null or empty and are skipped, not
            // appended.
            if (c.getBytes().length >= 2) {
                c = convertSpelling(c);
            }
            if (!TextUtils.isEmpty(c)) {
                pybf.append(c);
            }
        }
        return pybf.toString();
    }

    /**
     * 汉字转换为汉语拼音首字母，英文字符不变
     *
     * @param chinese 汉字
     * @return 拼音
     */
    static String getFirstLetter(String chinese) {
        if (!isSuccess) return null;
        StringBuilder pybf = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            String c = chinese.substring(i, i + 1);
            if (c.getBytes().length >= 2) {
                c = convertFirstChar(c);
            } else {
                // Single-byte characters are kept as they are, so ASCII keys and names survive
                // unchanged.
                char[] cs = c.toCharArray();
                c = String.valueOf(cs[0]);
            }
            if (!TextUtils.isEmpty(c)) {
                pybf.append(c);
            }
        }
        return pybf.toString();
    }

    /**
     * Returns the GB2312 code of one character. A single byte is returned as is. Two bytes are
     * made unsigned and combined, then shifted negative: bytes 0xB0,0xA1 give 176*256+161-65536 =
     * -20319. Any exception, including more than two bytes, yields 0.
     */
    private static int getChsAscii(String chs) {
        int asc = 0;
        try {
            byte[] bytes = chs.getBytes("gb2312");
            if (bytes == null || bytes.length > 2 || bytes.length <= 0) { // 错误
                throw new RuntimeException("illegal resource string");
            }
            if (bytes.length == 1) {
                asc = bytes[0];
            }
            if (bytes.length == 2) {
                int hightByte = 256 + bytes[0];
                int lowByte = 256 + bytes[1];
                asc = (256 * hightByte + lowByte) - 256 * 256;
            }
        } catch (Exception e) {
        }
        return asc;
    }

    private static String convertSpelling(String chinese) {
        int ascii = getChsAscii(chinese);
        String result = null;
        // Codes from 1 to 159 are single-byte characters and map straight back to that char.
        if (ascii > 0 && ascii < 160) {
            result = String.valueOf((char) ascii);
        } else {
            // Both lists are read into locals once, so a concurrent reload cannot mix two tables
            // within one lookup.
            List<Integer> values = pyvalue;
            List<String> spellings = pystr;
            if (values == null || spellings == null) {
                return null;
            }
            // Scans from the end for the last entry whose code is <= the character's code. With
            // ascending codes, that entry is the nearest lower bound, whose spelling covers the
            // character.
            for (int i = values.size() - 1; i >= 0; i--) {
                if (values.get(i) <= ascii) {
                    result = spellings.get(i);
                    break;
                }
            }
        }
        return result;
    }

    private static String convertFirstChar(String chinese) {
        String spelling = convertSpelling(chinese);
        if (TextUtils.isEmpty(spelling)) {
            return null;
        }
        char[] cs = spelling.toCharArray();
        return String.valueOf(cs[0]);
    }
}
