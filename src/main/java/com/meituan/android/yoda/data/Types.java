/*
 * Defines the integer codes for verification types and sorts them into classes. A nested holder
 * keeps two maps: natively supported types with their localized display text, and bridge types
 * with empty text. The bridge entries are also merged into the supported map, so every bridge type
 * also counts as supported. The public static methods hand off to that holder, while
 * isEmbedPopConfirm and isNeedYodaWebSupportType check fixed sets of codes directly.
 */
package com.meituan.android.yoda.data;

import android.support.v4.util.ArrayMap;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;

import java.util.List;
import java.util.Map;

public final class Types {

    public static final int CONFIRM_IGNORE = 0;
    public static final int CONFIRM_PIC = 1;
    public static final int CONFIRM_SMS = 4;
    public static final int CONFIRM_VOICE = 40;
    public static final int CONFIRM_HISTORY_BOUGHT = 69;
    public static final int CONFIRM_SLIDE = 71;
    public static final int CONFIRM_HISTORY_ADDRESS = 79;
    public static final int CONFIRM_COMPLETION_PHONE = 87;
    public static final int CONFIRM_VOICEPRINT = 106;
    public static final int CONFIRM_FACEDETECTION = 108;
    public static final int CONFIRM_FACEDETECTION_ALIVE = 109;
    public static final int CONFIRM_COMPLETE_IDENTITY_CARD = 110;
    public static final int CONFIRM_COMPLETE_BANK_CARD = 111;
    public static final int CONFIRM_NINEDIAGRAM = 103;
    public static final int CONFIRM_MERCHANT_TRADE_NUMBER = 97;
    public static final int CONFIRM_COMPLETION_NAME = 100;
    public static final int CONFIRM_COMPLETION_BIRTHDAY = 89;
    public static final int CONFIRM_PUZZLE = 163;
    public static final int CONFIRM_NEW_IMG_SELECTION = 130;
    public static final int CONFIRM_THIRD_PARTY_VERIFY = 122;
    public static final int CONFIRM_CERTIFICATION_FACE = 143;
    public static final int CONFIRM_CERTIFICATION_SMS = 144;
    public static final int CONFIRM_CERTIFICATION_OPERATOR = 145;
    public static final int CONFIRM_CERTIFICATION_SIMPLIFY = 146;

    /**
     * These codes count down from Integer.MAX_VALUE, so they stay distinct from each other and
     * from every other code listed here.
     */
    public static final int CONFIRM_INFOERROR = Integer.MAX_VALUE - 5;
    public static final int CONFIRM_WEBVIEW = Integer.MAX_VALUE - 3;
    public static final int CONFIRM_PWD = 18;
    public static final int CONFIRM_DESCRIPTION = Integer.MAX_VALUE - 2;
    public static final int CONFIRM_CUSTOMER_SERVICES = Integer.MAX_VALUE - 1;
    public static final int CONFIRM_LIST = Integer.MAX_VALUE;
    public static final int CONFIRM_COUNTRY_CODE = Integer.MAX_VALUE - 4;

    public static final int CONFIRM_COMMON_H5_VERIFY = 9999;

    /**
     * The JVM initializes this class the first time isSupportType, getDescription or isBridgeType
     * calls getSingleInstance; that is when its static block calls Utils.getString for each
     * display string.
     */
    private static class AllSupportedTypes {

        private static final String EMPTY_DESCRIPTION = "";

        /**
         * Maps each code to its display text; the lookups below scan the entries instead of
         * calling get.
         */
        private static ArrayMap<Integer, String> SUPPORT_TYPES = new ArrayMap<>();

        private static Map<Integer, String> BRIDGE_TYPES = new ArrayMap<>();

        private static AllSupportedTypes INSTANCE = new AllSupportedTypes();

        static {
            SUPPORT_TYPES.put(CONFIRM_VOICEPRINT, Utils.getString(R.string.yoda_verify_type_enum_voice_verify));

            SUPPORT_TYPES.put(CONFIRM_FACEDETECTION, Utils.getString(R.string.yoda_verify_type_enum_face_verify));

            SUPPORT_TYPES.put(CONFIRM_FACEDETECTION_ALIVE, Utils.getString(R.string.yoda_verify_type_enum_verify_liveness));

            SUPPORT_TYPES.put(CONFIRM_THIRD_PARTY_VERIFY, Utils.getString(R.string.yoda_verify_type_enum_third_party_verify));

            SUPPORT_TYPES.put(CONFIRM_CERTIFICATION_FACE, Utils.getString(R.string.yoda_verify_type_enum_certification_face));
            SUPPORT_TYPES.put(CONFIRM_CERTIFICATION_SMS, Utils.getString(R.string.yoda_verify_type_enum_certification_sms));
            SUPPORT_TYPES.put(CONFIRM_CERTIFICATION_OPERATOR, Utils.getString(R.string.yoda_verify_type_enum_certification_operator));
            SUPPORT_TYPES.put(CONFIRM_CERTIFICATION_SIMPLIFY, Utils.getString(R.string.yoda_verify_type_enum_certification_simplify));

            BRIDGE_TYPES.put(Types.CONFIRM_LIST, EMPTY_DESCRIPTION);

            BRIDGE_TYPES.put(Types.CONFIRM_CUSTOMER_SERVICES, EMPTY_DESCRIPTION);

            BRIDGE_TYPES.put(Types.CONFIRM_DESCRIPTION, EMPTY_DESCRIPTION);

            BRIDGE_TYPES.put(Types.CONFIRM_COUNTRY_CODE, EMPTY_DESCRIPTION);

            // Merging after the bridge entries are added makes SUPPORT_TYPES a superset of
            // BRIDGE_TYPES; a code put only into SUPPORT_TYPES counts as supported but not as a
            // bridge type.
            SUPPORT_TYPES.putAll(BRIDGE_TYPES);
        }

        public static AllSupportedTypes getSingleInstance() {
            return INSTANCE;
        }

        boolean isSupportType(int type) {
            // The Integer key is unboxed for the comparison, so equal values match even when they
            // are different Integer objects.
            for (Map.Entry<Integer, String> entry : SUPPORT_TYPES.entrySet()) {
                if (entry.getKey() == type) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Example: [108, CONFIRM_LIST] joins the face-verify text with the bridge type's empty
         * text, so the result ends with '+'; codes that are not in the map also add an empty part.
         */
        String getDescription(List<Integer> riskLevels) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < riskLevels.size(); i++) {
                if (i == 0) {
                    sb.append(getDescription(riskLevels.get(i)));
                } else {
                    sb.append('+');
                    sb.append(getDescription(riskLevels.get(i)));
                }
            }
            return sb.toString();
        }

        /**
         * Returns empty text for bridge codes and for unknown codes alike, so a caller cannot tell
         * the two apart from the result.
         */
        String getDescription(int riskLevel) {
            for (Map.Entry<Integer, String> entry : SUPPORT_TYPES.entrySet()) {
                if (entry.getKey() == riskLevel) {
                    return entry.getValue();
                }
            }
            return EMPTY_DESCRIPTION;
        }

        boolean isBridgeType(int riskLevel) {
            for (Map.Entry<Integer, String> entry : BRIDGE_TYPES.entrySet()) {
                if (entry.getKey() == riskLevel) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isSupportType(int riskLevel) {
        return AllSupportedTypes.getSingleInstance().isSupportType(riskLevel);
    }

    public static String getDescription(List<Integer> riskLevels) {
        return AllSupportedTypes.getSingleInstance().getDescription(riskLevels);
    }

    public static boolean isBridgeType(int riskLevel) {
        return AllSupportedTypes.getSingleInstance().isBridgeType(riskLevel);
    }

    // judge native support if in embed pop-up
    public static boolean isEmbedPopConfirm(int riskLevel) {
        // Only the picture, nine-diagram, new-image-selection, slide and puzzle codes return true;
        // none of these five is in SUPPORT_TYPES, so isSupportType is false for all of them.
        switch (riskLevel) {
            case CONFIRM_PIC:
            case CONFIRM_NINEDIAGRAM:
            case CONFIRM_NEW_IMG_SELECTION:
            case CONFIRM_SLIDE:
            case CONFIRM_PUZZLE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNeedYodaWebSupportType(int riskLevel) {
        // Only the four certification codes return true; all four are also in SUPPORT_TYPES, so
        // isSupportType is true for each of them as well.
        return riskLevel == CONFIRM_CERTIFICATION_FACE
                || riskLevel == CONFIRM_CERTIFICATION_SMS
                || riskLevel == CONFIRM_CERTIFICATION_OPERATOR
                || riskLevel == CONFIRM_CERTIFICATION_SIMPLIFY;
    }
}
