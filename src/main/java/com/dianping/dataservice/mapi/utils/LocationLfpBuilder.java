/*
 * Builds an optional mapi-lfp request header carrying the location fingerprint. tryObtainLfpHeader
 * checks the feature flag, then uses shouldAddAdditionalLfpHeaders to see whether the request path
 * is listed in the dedicated map with a missing, unparsable or zero coordinate parameter. Only
 * then does buildLocationLfp fetch the fingerprint JSON and have shrinkLfp trim it by length or by
 * array size. The result is gzipped, passed through MapiProtocol.encrypt, read fully and Base64
 * encoded. Errors are caught and printed inside these methods rather than thrown to the caller.
 */
package com.dianping.dataservice.mapi.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.mapi.MapiGzipWarpInputStream;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.Request;
import com.meituan.android.common.locate.util.LocationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 构建Location Fingerprint（LFP），并通过Header "mapi-lfp"传递到服务器。
 */
public class LocationLfpBuilder {

    private LocationLfpBuilder() {}

    /**
     * 如果满足条件，那么尝试构建Location Fingerprint作为header发送给服务器
     * @param req 发请求的时候所使用的Request，用来判定url是否需要添加LFP
     * @param enableLfpHeaders 是否允许添加LFP header
     * @param dedicatedLfpMap 针对url的特殊处理，规定出那些url需要进行latlng的特殊检测
     * @param parameterShrinkMode LFP字符串的收缩模式
     * @param parameterByteLimit LFP字符串的最大长度
     * @param parameterArraySize LFP中JSON数组的最大长度
     * @return 当条件满足的时候，返回LFP头，否则返回null
     */
    public static List<NameValuePair> tryObtainLfpHeader(Request req, boolean enableLfpHeaders, HashMap<String, String[]> dedicatedLfpMap,
                                            int parameterShrinkMode, int parameterByteLimit, int parameterArraySize) {
        // Checked first so neither the URL nor the location is touched when the feature is off.
        if (!enableLfpHeaders) {
            return null;
        }

        try {
            if (shouldAddAdditionalLfpHeaders(req.url(), dedicatedLfpMap)) {
                // Immutable one-element list; its value is whatever buildLocationLfp returned,
                // which is null when encoding threw.
                return Collections.<NameValuePair>singletonList(new BasicNameValuePair("mapi-lfp", buildLocationLfp(parameterShrinkMode, parameterByteLimit, parameterArraySize)));
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Reached only when something above threw, such as a null request.
        return null;
    }

    private static final int LFP_SHRINK_MODE_LENGTH = 0;  //如果JSON字符串长度大于设定长度，那么将LFP清空
    private static final int LFP_SHRINK_MODE_ARRAY_SIZE = 1;  //如果JSON数组长度大于设定长度，那么将LFP数组中的部分对象删除

    /**
     * 构建lfp并且返回Base64编码后的字符串
     *
     * @param parameterShrinkMode 收缩参数LFP字符串的模式。为以下其中之一
     *                            {@link #LFP_SHRINK_MODE_LENGTH} - 当JSON字串超过一定长度后将其整个LFP删除，仅仅设置为{}
     *                            {@link #LFP_SHRINK_MODE_ARRAY_SIZE} - 当LFP JSON的JSON array的长度超过一定数量的时候，删除部分元素，保留一定量的元素
     * @param parameterByteLimit Shrink mode为Length的时候适用，表示LFP字串的最大长度
     * @param parameterArraySize Shrink mode为ArraySize的时候适用，表示LFP子串JSON数组的最大长度
     *
     * @return 返回Gzip、加密并Base64编码后的LFP，出错时返回null
     */
    private static String buildLocationLfp(int parameterShrinkMode, int parameterByteLimit, int parameterArraySize) {
        try {
            String lfp = LocationUtils.getLocationFingerprint(-1);
            // The shrunk JSON is the innermost stream, so the length and array limits apply to the
            // uncompressed text, not to the final header size.
            InputStream lfpInputStream = new MapiGzipWarpInputStream(shrinkLfp(lfp, parameterShrinkMode, parameterByteLimit, parameterArraySize));  //先Gzip再混淆
            InputStream encrypt = MapiProtocol.encrypt(lfpInputStream);
            byte[] lfpBytes = readAllBytes(encrypt);
            // NO_WRAP keeps the Base64 text on a single line, as a header value requires.
            return new String(Base64.encode(lfpBytes, Base64.NO_WRAP));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    /**
     * 按照指定的模式对LFP字符串进行压缩。
     *
     * @param lfp 原始的lfp字符串
     * @param parameterShrinkMode 收缩参数LFP字符串的模式。为以下其中之一
     *                            {@link #LFP_SHRINK_MODE_LENGTH} - 当JSON字串超过一定长度后将其整个LFP删除
     *                            {@link #LFP_SHRINK_MODE_ARRAY_SIZE} - 当LFP JSON的JSON array的长度超过一定数量的时候，删除部分元素，保留一定量的元素
     * @param parameterByteLimit Shrink mode为Length的时候适用，表示LFP字串的最大长度
     * @param parameterArraySize Shrink mode为ArraySize的时候适用，表示LFP子串JSON数组的最大长度
     * @return 压缩后的lfp字符串
     */
    private static String shrinkLfp(String lfp, int parameterShrinkMode, int parameterByteLimit, int parameterArraySize) {
        // A null fingerprint is sent as an empty JSON object rather than dropped.
        if (lfp == null) {
            return "{}";
        }
        if (parameterShrinkMode == LFP_SHRINK_MODE_LENGTH) {
            // Length is counted in chars, e.g. with a limit of 4096 a 5000-char fingerprint
            // becomes {}, while one of exactly 4096 chars passes unchanged.
            if (lfp.length() > parameterByteLimit) {  //超过指定长度，LFP清空
                return "{}";
            } else {
                return lfp;
            }
        }

        else if (parameterShrinkMode == LFP_SHRINK_MODE_ARRAY_SIZE) {  //若JSON数组长度大于某个值，则只保留前N个元素
            try {
                JSONObject lfpJson = new JSONObject(lfp);
                Iterator<String> allLfpKeys = lfpJson.keys();
                while (allLfpKeys.hasNext()) {
                    String lfpKey = allLfpKeys.next();
                    Object nestedLfp = lfpJson.get(lfpKey);
                    if (nestedLfp instanceof JSONArray) {  //某一块的lfp形式为array时，才尝试压缩
                        JSONArray lfpNested = (JSONArray) nestedLfp;
                        // Only arrays directly under top-level keys are cut, e.g. with size 3 an
                        // array of 10 keeps its first 3 items, arrays of 3 or fewer stay as they
                        // are, and a size of 0 empties every non-empty array.
                        if (lfpNested.length() > parameterArraySize) {
                            JSONArray newArray = new JSONArray();
                            for (int i = 0; i < parameterArraySize; i++) {
                                Object lfpNestedObject = lfpNested.get(i);
                                if (lfpNestedObject != null) {
                                    newArray.put(lfpNestedObject);
                                }
                            }
                            lfpJson.put(lfpKey, newArray);
                        }
                    }
                }
                return lfpJson.toString();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Invalid JSON falls back to the unshrunk fingerprint, so in this mode no size
                // limit is applied to it.
                return lfp;
            }
        } else {
            // Any other mode value sends the fingerprint unchanged.
            return lfp;
        }
    }

    /**
     * 从InputStream中读取所有的字节，并返回。
     */
    private static byte[] readAllBytes(InputStream ins) throws Exception {
        byte[] bytes;
        int buffer_size = 4096;
        byte buffer[] = new byte[buffer_size];
        // try-with-resources closes the given stream and the output buffer even if a read fails;
        // the stream is drained in 4096-byte chunks until read returns -1.
        try (InputStream _ins = ins) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                int readLength = 0;
                while ((readLength = _ins.read(buffer, 0, buffer_size)) != -1) {
                    baos.write(buffer, 0, readLength);
                }
                bytes = baos.toByteArray();
            }
        }
        return bytes;
    }

    /**
     * 返回当前是否需要添加额外的Location Fingerprint header。
     * 仅对dedicatedLfpMap中包含的url路径，在指定的经纬度参数缺失、无法解析或为0时添加。
     *
     * @param url MAPI请求url对象
     * @param dedicatedLfpMap 针对特殊url，规定出那些参数需要进行特殊的检测。若某url对应的参数列表为null或者空，则该url总是需要添加
     * @return 是否需要添加LFP header
     */
    private static boolean shouldAddAdditionalLfpHeaders(String url, HashMap<String, String[]> dedicatedLfpMap) {
        try {
            Uri originalUri = Uri.parse(url);
            // Only the path is matched, so host and query do not affect the lookup; map keys must
            // be in the form Uri.getPath returns.
            String path = originalUri.getPath();

            if (dedicatedLfpMap.containsKey(path)) {  //若包含在HashMap中，那么说明此处我们需要对latlng进行检查
                String[] parameterNames = dedicatedLfpMap.get(path);

                if (parameterNames == null || parameterNames.length == 0) {  //如果parameterNames为null或空，则直接需要添加
                    return true;
                }

                // One listed parameter that is missing, unparsable or zero is enough; if all are
                // valid the loop ends and false is returned below.
                for (String parameterName : parameterNames) {  //若指定了要进行特殊处理的参数，则检查这些指定经纬度参数
                    String queryParameter = originalUri.getQueryParameter(parameterName);
                    if (isIllegalLatLng(queryParameter)) {
                        return true;  //有一个经纬度0，那么就需要
                    }
                }
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            // A null map or null URL throws and lands here, which counts as not needing the
            // header.
            throwable.printStackTrace();
        }

        return false;
    }

    private static boolean isIllegalLatLng(String latlng) {
        if (!TextUtils.isEmpty(latlng)) {
            try {
                double latOrLng = Double.parseDouble(latlng);
                // Zero within 1e-6 counts as illegal, e.g. "0" and "0.0000005" are illegal while
                // "31.23" is not; negative values are judged by magnitude the same way.
                return Math.abs(latOrLng-0) < 1e-6;
            } catch (Exception ex) {  //无法解析的经纬度视为非法
                return true;
            }
        } else {
            return true;
        }
    }
}
