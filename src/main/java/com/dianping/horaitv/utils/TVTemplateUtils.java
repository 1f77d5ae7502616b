/*
 * Classifies a template id by checking it against fixed lists of TVTemplateInfo constants: one
 * list of all six native ids, and three smaller lists that split them into horizontal, vertical
 * and full-screen pairs. Each check is a linear contains over a small list that never changes.
 */
package com.dianping.horaitv.utils;

import com.dianping.horaitv.model.TVTemplateInfo;

import java.util.Arrays;
import java.util.List;

public class TVTemplateUtils {

    /**
     * This list is currently the union of the three orientation lists below. An id added only here
     * counts as native but belongs to no orientation group.
     */
    private static final List<Long> nativeTemplateList = Arrays.asList(
            TVTemplateInfo.NATIVE_NO_FLUTTER_ID,
            TVTemplateInfo.NATIVE_NO_FLUTTER_ONLINE_ID,
            TVTemplateInfo.NATIVE_NO_FLUTTER_VERTICAL_ID,
            TVTemplateInfo.NATIVE_NO_FLUTTER_VERTICAL_ONLINE_ID,
            TVTemplateInfo.NATIVE_NO_FLUTTER_FULL_SCREEN,
            TVTemplateInfo.NATIVE_NO_FLUTTER_FULL_SCREEN_ONLINE_ID
    );// 本地模板列表
    private static final List<Long> nativeHorizonTemplateList = Arrays.asList(
            TVTemplateInfo.NATIVE_NO_FLUTTER_ID,
            TVTemplateInfo.NATIVE_NO_FLUTTER_ONLINE_ID
    );// 本地横版模板列表
    private static final List<Long> nativeVerticalTemplateList = Arrays.asList(
            TVTemplateInfo.NATIVE_NO_FLUTTER_VERTICAL_ID,
            TVTemplateInfo.NATIVE_NO_FLUTTER_VERTICAL_ONLINE_ID
    );// 本地竖版模板列表
    private static final List<Long> nativeFullScreenTemplateList = Arrays.asList(
            TVTemplateInfo.NATIVE_NO_FLUTTER_FULL_SCREEN,
            TVTemplateInfo.NATIVE_NO_FLUTTER_FULL_SCREEN_ONLINE_ID
    );// 本地全屏模板列表

    public static boolean isNativeTemplate(long templateId) {
        // The long is boxed to a Long for contains, which compares with equals, so ids match by
        // value.
        return nativeTemplateList.contains(templateId);
    }

    public static boolean isNativeHorizonTemplate(long templateId) {
        return nativeHorizonTemplateList.contains(templateId);
    }

    public static boolean isNativeVerticalTemplate(long templateId) {
        return nativeVerticalTemplateList.contains(templateId);
    }

    public static boolean isNativeFullScreenTemplate(long templateId) {
        return nativeFullScreenTemplateList.contains(templateId);
    }
}
