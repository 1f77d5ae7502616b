/*
 * Turns HTTP responses into numeric monitoring codes and prepares report data. getCode gunzips a
 * body when asked, parses it with Gson and checks a fixed list of fields in order. Codes in
 * [-1000, 600] are shifted into [9000, 10600]. Other helpers measure header byte sizes, decode
 * body text, parse and build Cat extra key-value maps, and strip CJK characters. DNS uploads go
 * through a single thread pool, created lazily and kept in a volatile static field shared by all
 * callers.
 */
package com.sankuai.meituan.kernel.net.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.common.net.HostIPCenter;
import com.sankuai.meituan.kernel.net.base.IAnalyseInfos;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.report.ApiMonitorService;
import com.sankuai.meituan.retrofit2.HttpUrl;

import dianping.com.nvlinker.NVLinker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;

public class DpMonitorUtil {
    public static final String CONTENTTYPE = "Content-Type";
    public static final String CONTENTENCODING = "Content-Encoding";
    public static final String UTF8 = "UTF-8";
    public static final String CONTENTTYPE_SUBTYPE_JSON = "Json";
    public static final String HEADER_VALUE_THRIFT = "application/x-thrift";
    public static final String HEADER_VALUE_HTML = "html";
    public static final int CONTENTTYPE_JSON = 1;
    public static final int CONTENTTYPE_THRIFT = 2;
    public static final int CONTENTTYPE_HTML = 3;

    public static final String HEADER_NAME_ACCEPT = "Accept";

    public static final String HEADER_CAT_EXTRA = "Cat_Extra";

    public static final String HEADER_VALUE_CRAWLER_RESPONSE = ".";
    public static final String HEADER_NAME_CRAWLER_RESPONSE = "X-Forbid-Reason";

    public static final String HEADER_CRAWLER_FILTER = "Crawler-Filter";
    public static final String HEADER_COMMAND = "catCmd";

    private static final String CODE_PATTERNSTR = "code";
    private static final String STATUS_PATTERNSTR = "status";
    private static final String APICODE_PATTERNSTR = "apicode";
    private static final String STATUSCODE_PATTERNSTR = "statusCode";
    private static final String STATE_PATTERNSTR = "state";
    private static final String DATA_PATTERNSTR = "data";
    private static final String ERROR_PATTERNSTR = "error";
    public static final int CODE_ERROR_FAIL = -702;//excpetion数据错误默认码
    public static final int CODE_OOM_FAIL = -701;//OOM异常数据错误默认码
    private static final int CODE_NET_TIMEOUT_FAIL = -700;//http网络超时
    private static final int CODE_DATA_ARRAY = 8995;//数据是数组
    private static final int CODE_DATA_NULL_CONTENT = 8996;//data无数据
    private static final int CODE_DATA_HAS_CONTENT = 8997;//data正常返回数据
    public static final int CODE_JSON_PARSER_FAIL = -997;//Json解析失败
    private static final int CODE_JSON_NULL_FAIL = -999;//返回json为空
    private static final int CODE_JSON_GZIP_FAIL = -998;//Gzip木有数据
    private static final int CODE_MATCH_FAIL = 8999;//data状态未知
    public static final int CODE_CRAWLER_FILTER = 8900;
    private static final int CODE_STATE_FALSE = 0;
    private static final int CODE_STATE_TRUE = 1;

    /**
     * Marks a field as missing or unreadable while fields are checked. It lies outside the adjust
     * range, so it is never shifted and can be compared directly.
     */
    private static final int ERROR_CODE = Integer.MAX_VALUE;

    private static final int HTTP = 0;
    private static final int HTTPS = 8;

    /**
     * isNetTimeout is true only when the value is strictly above this one, so exactly 25000 is not
     * a timeout.
     */
    private static final int NET_TIMEOUT_TIME = 25000;//网络超时阈值
    /**
     * 状态码在[-1000, 600]区间内时加上偏移量
     */
    public static final int CODE_LOWER_LIMIT = -1000; //返回值下限 -1000
    public static final int CODE_UPPER_LIMIT = 600; //返回值上限 600
    /**
     * Added by adjust only inside the limits. For example, 200 becomes 10200 and -1 becomes 9999,
     * while 601 and -1001 pass through unchanged.
     */
    private static final int CODE_OFFSET = 10000; //返回码偏移

    private static volatile String oneId = null;

    /**
     * Created only by getThreadPool. It must be volatile so the double-checked locking there
     * publishes a fully built pool.
     */
    private static volatile ExecutorService executorService;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Joins each name and value with no separator and counts the bytes in the platform default
     * charset. For example, "Accept" plus "json" gives 10. Null or empty headers give 0.
     */
    public static int ok3ComputeHeaderSize(Headers headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0, count = headers.size(); index < count; index++) {
            stringBuilder.append(headers.name(index));
            stringBuilder.append(headers.value(index));
        }
        return stringBuilder.toString().getBytes().length;
    }

    /**
     * Same measure for a map. A null value is appended as the text "null", so it counts 4 bytes.
     */
    public static int nvComputeHeaderSize(HashMap<String, String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : headers.keySet()) {
            stringBuilder.append(key);
            stringBuilder.append(headers.get(key));
        }
        return stringBuilder.toString().getBytes().length;
    }


    /**
     * A null reader means getBodyReader could not supply one, so it reports CODE_JSON_GZIP_FAIL.
     * Parse errors are swallowed and leave the element null, which then becomes
     * CODE_JSON_PARSER_FAIL.
     */
    private static int getCode(Reader reader) {
        if (reader == null) {
            return CODE_JSON_GZIP_FAIL;
        }
        JsonElement element = null;
        try {
            element = new JsonParser().parse(reader);
        } catch (Exception e) {
        }
        return getCode(element);
    }

    /**
     * A null string gives CODE_JSON_GZIP_FAIL. Any text that cannot be parsed ends as
     * CODE_JSON_PARSER_FAIL.
     */
    public static int getCode(String json) {
        if (json == null) {
            return CODE_JSON_GZIP_FAIL;
        }

        JsonElement element = null;
        try {
            element = new JsonParser().parse(json);
        } catch (Exception e) {
        }
        return getCode(element);
    }

    /**
     * Checks in this order: code, status, apicode, statusCode, state, error.code, then the shape
     * of data. The first field found decides the result. For example, {"status":0,"code":"x"}
     * skips the non-numeric code and returns 10000 from status. A top-level array gives 8995, and
     * an object with none of these fields gives 8999.
     */
    private static int getCode(JsonElement jsonElement) {
        if (jsonElement == null) {
            return CODE_JSON_PARSER_FAIL;
        }
        if (jsonElement.isJsonPrimitive()) {
            return CODE_JSON_PARSER_FAIL;
        }
        if (jsonElement.isJsonNull()) {
            return CODE_JSON_PARSER_FAIL;
        }
        if (jsonElement.isJsonArray()) {
            return CODE_DATA_ARRAY;
        }
        JsonObject jsonObject = null;
        try {
            jsonObject = jsonElement.getAsJsonObject();
        } catch (Exception e) {
        }
        if (jsonObject == null) {
            return CODE_JSON_PARSER_FAIL;
        }

        int codeValue = getCode(jsonObject, CODE_PATTERNSTR);
        if (ERROR_CODE != codeValue) {
            return codeValue;
        }

        int statusValue = getCode(jsonObject, STATUS_PATTERNSTR);
        if (ERROR_CODE != statusValue) {
            return statusValue;
        }

        int apicodeValue = getCode(jsonObject, APICODE_PATTERNSTR);
        if (ERROR_CODE != apicodeValue) {
            return apicodeValue;
        }

        int statusCodeValue = getCode(jsonObject, STATUSCODE_PATTERNSTR);
        if (ERROR_CODE != statusCodeValue) {
            return statusCodeValue;
        }

        int stateValue = getStateCode(jsonObject);
        if (ERROR_CODE != stateValue) {
            return stateValue;
        }
        //error对象中的code
        try {
            // getAsJsonObject throws when "error" is not an object. The catch lets such a body go
            // on to the data check.
            JsonObject error = jsonObject.getAsJsonObject(ERROR_PATTERNSTR);
            if (error != null) {
                int errorValue = getCode(error, CODE_PATTERNSTR);
                if (ERROR_CODE != errorValue) {
                    return errorValue;
                }
            }
        } catch (Exception e) {
        }

        try {
            // A non-empty object or array, or any primitive, counts as content (8997). An empty
            // object or array, or JSON null, counts as no content (8996). A missing data field
            // falls through to 8999.
            JsonElement dataElement = jsonObject.get(DATA_PATTERNSTR);
            if (null != dataElement) {
                if (dataElement.isJsonObject()) {
                    JsonObject object = dataElement.getAsJsonObject();
                    if (object.size() > 0) {
                        return CODE_DATA_HAS_CONTENT;
                    } else {
                        return CODE_DATA_NULL_CONTENT;
                    }
                } else if (dataElement.isJsonArray()) {
                    JsonArray array = dataElement.getAsJsonArray();
                    if (array.size() > 0) {
                        return CODE_DATA_HAS_CONTENT;
                    } else {
                        return CODE_DATA_NULL_CONTENT;
                    }
                } else if (dataElement.isJsonPrimitive()) {
                    return CODE_DATA_HAS_CONTENT;
                } else if (dataElement.isJsonNull()) {
                    return CODE_DATA_NULL_CONTENT;
                }
            }
        } catch (Exception e) {
        }

        return CODE_MATCH_FAIL;
    }

    /**
     * Returns ERROR_CODE when the key is absent, holds an object, array or null, or is not
     * numeric. The IllegalStateException or NumberFormatException is caught for that. Numeric
     * strings such as "12" are accepted. A stored value equal to Integer.MAX_VALUE is treated the
     * same as a missing one.
     */
    private static int getCode(JsonObject jsonObject, String key) {
        int i = ERROR_CODE;
        try {
            JsonPrimitive primitive = getJsonPrimitive(jsonObject, key);
            if (primitive == null) {
                return ERROR_CODE;
            }
            i = primitive.getAsInt();
        } catch (Exception e) {
        }
        if (ERROR_CODE == i) {
            return ERROR_CODE;
        }
        return adjust(i);
    }

    /**
     * Maps true to 10001 and false to 10000. A non-boolean primitive is read through its text, so
     * only "true" in any case counts as true, and a number such as 1 reads as false.
     */
    private static int getStateCode(JsonObject jsonObject) {
        boolean b = false;
        try {
            JsonPrimitive primitive = getJsonPrimitive(jsonObject, STATE_PATTERNSTR);
            if (primitive == null) {
                return ERROR_CODE;
            }
            b = primitive.getAsBoolean();
        } catch (Exception e) {
            return ERROR_CODE;
        }
        if (b) {
            return adjust(CODE_STATE_TRUE);
        } else {
            return adjust(CODE_STATE_FALSE);
        }
    }

    /**
     * Returns null only when the key is absent. A value that is an object, array or JSON null
     * throws IllegalStateException, which the callers catch.
     */
    private static JsonPrimitive getJsonPrimitive(JsonObject jsonObject, String pattern) throws IllegalStateException {
        JsonElement element = jsonObject.get(pattern);
        if (element == null) {
            return null;
        }
        return element.getAsJsonPrimitive();
    }

    /**
     * Shifts only codes in the inclusive range [-1000, 600]. Both bounds are shifted: -1000
     * becomes 9000 and 600 becomes 10600.
     */
    private static int adjust(int i) {
        if (i >= DpMonitorUtil.CODE_LOWER_LIMIT && i <= DpMonitorUtil.CODE_UPPER_LIMIT) {
            return CODE_OFFSET + i;
        } else {
            return i;
        }
    }

    /**
     * Matching ignores case. Null or any other scheme falls back to HTTP.
     */
    public static int getHttpTunnel(String scheme) {
        if ("http".equalsIgnoreCase(scheme)) {
            return HTTP;
        } else if ("https".equalsIgnoreCase(scheme)) {
            return HTTPS;
        } else {
            //其他协议按HTTP处理
            return HTTP;
        }
    }

    /**
     * Returns an empty string when no analysis-info singleton is available.
     */
    public static String getDeviceId(Context context) {
        IAnalyseInfos info = NetAnalyseInfoSingleton.getInstance();
        if (info != null) {
            return info.deviceId();
        }
        return "";
    }

    public static int getJsonNullCode() {
        return CODE_JSON_NULL_FAIL;
    }


    public static int getNetTimeoutCode() {
        return CODE_NET_TIMEOUT_FAIL;
    }


    public static boolean isNetTimeout(int timeValue) {
        return timeValue > NET_TIMEOUT_TIME;
    }

    /**
     * The main entry for raw bodies. Running out of memory gives -701, and any other throwable
     * gives -702. Closing the reader in finally also closes the streams it wraps.
     */
    public static int getCode(byte[] body, Charset charset, String contentEncoding) {
        Reader bodyReader = null;
        try {
            bodyReader = getBodyReader(body, charset, contentEncoding);
            return getCode(bodyReader);
        } catch (OutOfMemoryError oom) {
            return CODE_OOM_FAIL;
        } catch (Throwable thr) {
            return CODE_ERROR_FAIL;
        } finally {
            if (bodyReader != null) {
                try {
                    bodyReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null for a null or empty body, and getCode turns that into CODE_JSON_GZIP_FAIL. The
     * GZIPInputStream constructor reads the header and throws on data that is not gzip. In that
     * case any stream already opened is closed and null is returned. A null charset means the
     * platform default.
     */
    private static Reader getBodyReader(byte[] body, Charset charset, String contentEncoding) {
        if (body == null || body.length == 0) {
            return null;
        }
        BufferedInputStream bis = null;
        InputStream inputStream = null;
        try {
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(new ByteArrayInputStream(body));
            } else {
                inputStream = new ByteArrayInputStream(body);
            }
            bis = new BufferedInputStream(inputStream);
            return charset != null ? new InputStreamReader(bis, charset) : new InputStreamReader(bis);
        } catch (Exception e) {
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (bis != null) {
                bis.close();
            }
        } catch (IOException io) {
        }
        return null;
    }

    /**
     * 从字节流内获取body String
     */
    public static String getBodyStr(byte[] body, Charset charset, String contentEncoding) {
        // Any exception gives null. This covers a null body, a null charset on the plain path and
        // corrupt gzip data. On the gzip path a null charset falls back to the platform default.
        try {
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                return getGzipString(body, charset);
            }
            return new String(body, charset);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Closes only the gzip stream in finally. An IOException still reaches getBodyStr, which turns
     * it into null.
     */
    private static String getGzipString(byte[] body, Charset charset) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new GZIPInputStream(new ByteArrayInputStream(body));
            StringWriter sw = new StringWriter();
            copy(charset != null ? new InputStreamReader(inputStream, charset) : new InputStreamReader(inputStream), sw);
            return sw.toString();
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
    }


    /**
     * Returns the number of characters copied, or -1 when that count does not fit in an int.
     */
    private static int copy(Reader input, Writer output) {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Reads in 4096-char chunks until read returns -1. IOExceptions are rethrown unchecked, and
     * getBodyStr's catch still handles them.
     */
    private static long copyLarge(Reader input, Writer output) throws RuntimeException {
        try {
            char[] buffer = new char[DEFAULT_BUFFER_SIZE];
            long count = 0L;
            for (int n = 0; -1 != (n = input.read(buffer)); count += n) {
                output.write(buffer, 0, n);
            }
            return count;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 解析Cat-Extra标记，格式如 key1=value1;key2=value2
     */
    public static Map<String, String> parserCatExtra(String catExtra) {
        // An empty or null input gives null, not an empty map. Pairs that are empty, lack a value
        // or key, or contain more than one '=' are dropped, and a repeated key keeps its last
        // value. For example, "a=1;b=;c=2=3;d=4" gives {a=1, d=4}.
        if (TextUtils.isEmpty(catExtra)) {
            return null;
        }
        Map<String, String> kvMap = new HashMap<>();
        String[] kvArray = catExtra.split(";");
        if (kvArray == null || kvArray.length <= 0) {
            return kvMap;
        }

        for (String kv : kvArray) {
            if (TextUtils.isEmpty(kv)) {
                continue;
            }
            String[] kvarray = kv.split("=");
            if (kvarray != null && kvarray.length == 2 &&
                    !TextUtils.isEmpty(kvarray[0]) && !TextUtils.isEmpty(kvarray[1])) {

                kvMap.put(kvarray[0], kvarray[1]);
            }
        }
        return kvMap;
    }


    /**
     * Returns an empty map when no analysis-info singleton exists. businessCode is added only when
     * non-empty, while code, from, userId and isBg are always set once the singleton is present.
     */
    public static Map<String, String> getCatExtraMap(String from, int code, String businessCode, String extraEncode) {
        Map<String, String> catExtraMap = new HashMap<>();
        IAnalyseInfos manager = NetAnalyseInfoSingleton.getInstance();
        if (manager == null) {
            return catExtraMap;
        }
        if (!TextUtils.isEmpty(businessCode)) {
            //上报业务自定义的业务状态
            catExtraMap.put("businessCode", businessCode);
        }
        catExtraMap.put("code", String.valueOf(code));
        catExtraMap.put("from", from);
        catExtraMap.put("userId", String.valueOf(manager.userId()));
        //上报app后台状态
        catExtraMap.put("isBg", NVLinker.isAppBackground() ? "1" : "0");
        return catExtraMap;
    }


    /**
     * Double-checked locking: the unsynchronized read avoids locking once the pool exists, and the
     * second check inside the lock stops two threads from each creating a pool.
     */
    public static ExecutorService getThreadPool() {
        if (executorService == null) {
            synchronized (DpMonitorUtil.class) {
                if (executorService == null) {
                    executorService = Jarvis.newCachedThreadPool("mt-netmodule");
                }
            }
        }
        return executorService;
    }

    public static void uploadDnsByUrl(String url) {
        // Only the host is taken from the URL. The lookup and upload run later on the pool.
        uploadDns(HttpUrl.parse(url).host());
    }

    /**
     * Submits the work and returns at once. The local IP lookup for the host and the upload both
     * run on the shared pool thread, not on the caller's thread.
     */
    public static void uploadDns(final String host) {
        getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                List<String> ips = HostIPCenter.getLocalIPList(host);
                ApiMonitorService.getInstance().uploadDNS(host, ips);
            }
        });

    }

    /**
     * 去除汉字及圆括号
     */
    public static String filterChinese(byte[] res) {
        if (res == null) {
            return "";
        }

        // Decodes with the platform default charset. A null array gives an empty string.
        String simpleStr = new String(res);
        return filterChinese(simpleStr);
    }

    public static String filterChinese(String chkStr) {
        if (TextUtils.isEmpty(chkStr)) {
            return "";
        }

        // The class matches '(' and ')' and the CJK ideographs from U+4E00 to U+9FA5. Full-width
        // parentheses are not removed. Null or empty input gives an empty string.
        return chkStr.replaceAll("[(\\u4e00-\\u9fa5)]", "");
    }

    /**
     * As an IOException subclass, it can be thrown wherever an IOException is declared.
     */
    public static class MtOutOfMemoryException extends IOException {
        public MtOutOfMemoryException() {
        }

        public MtOutOfMemoryException(String message) {
            super(message);
        }

        public MtOutOfMemoryException(String message, Throwable cause) {
            super(message, cause);
        }

        public MtOutOfMemoryException(Throwable cause) {
            super(cause);
        }
    }

    public static class MtOtherException extends IOException {
        public MtOtherException() {
        }

        public MtOtherException(String message) {
            super(message);
        }

        public MtOtherException(String message, Throwable cause) {
            super(message, cause);
        }

        public MtOtherException(Throwable cause) {
            super(cause);
        }
    }
}
