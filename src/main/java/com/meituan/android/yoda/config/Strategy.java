/*
 * Sorts numeric result codes from verification responses into UI actions: show an icon tip,
 * refresh, or finish the flow and call back. Each check is a linear scan over a fixed code table.
 * The two-argument finish check also reads the stored result for a request code through Global to
 * decide whether the single-close codes apply. Separate helpers look at an Error for the internal
 * system code or for the protected code that asks for more verification.
 */
package com.meituan.android.yoda.config;

import android.text.TextUtils;

import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.retrofit.Error;

public final class Strategy {
    public static final int CODE_REAL_SYSTEM_ERROR = 121000;
    public static final int CODE_FAKE_SYSTEM_ERROR = 1210000; //自定义的内部错误，在121000后加一位0以区分接口本身返回的code
    public static final int CODE_BUSINESS_VERIFY_TIME_OUT_ERROR = 130005;
    public static final int CODE_FACE_IMG_UPLOAD_FAILED_FOR_TIME_OUT_ERROR = 130006;
    public static final int CODE_REQUEST_CODE_PERIOD_TIME_OUT_ERROR = 130007;
    public static final int ERROR_CODE_PROTECTED = 121117;

    /**
     * Codes that end the whole flow; the two-argument finish check accepts these whatever the
     * category is. 121099 and 121114 also appear in the single-close table, so they close in both
     * checks.
     */
    private static final int[] CODES_CLOSE_UI = new int[]{
            121001,
            121002,
            121003,
            121005,
            121006,
            121007,
            121018,
            121044,
            121045,
            121049,
            121070,
            121114,
            121071,
            121099,
            CODE_REAL_SYSTEM_ERROR,

            1211111,
            121123,
            121124,
            121125,
            121126
    };

    /**
     * Codes that finish the flow in the two-argument check only when the request's category is not
     * GROUP; the one-argument check accepts them unconditionally.
     */
    private static final int[] CODES_CLOSE_SINGLE = new int[]{
            121004,
            121009,
            121010,
            121011,
            121036,
            121040,
            121042,
            121043,
            121046,
            121050,
            121051,
            121052,
            121053,
            121055,
            121056,
            121114,
            121057,
            121058,
            121061,
            121064,
            121065,
            121066,
            121067,
            121086,
            121087,
            121088,
            121098,
            121099,
            121094,
            121103,
            121104,
            121038,
    };

    private static final int[] CODES_NEED_REFRESH = new int[]{
            121080,
            121081,
            121090,
            121091,
            121079,
            121084,
            121095,
            121008,
            121100,
            121101,
            121102,
            121116,
            121122,
            121141,
            121143
    };

    /**
     * Every code here is also in the refresh table, so shouldRefresh returns true for each of them
     * as well.
     */
    private static final int[] CODES_NEED_ICON_TIPS = new int[]{
            121084,
            121100,
            121101,
            121102,
            121079,
    };

    public static boolean shouldShowIconTips(int receivedCode) {
        for (int code : CODES_NEED_ICON_TIPS) {
            if (code == receivedCode) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldRefresh(int receivedCode) {
        for (int code : CODES_NEED_REFRESH) {
            if (code == receivedCode) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldFinishProcessAndCallback(int receivedCode) {
        for (int code : CODES_CLOSE_UI) {
            if (code == receivedCode) {
                return true;
            }
        }

        for (int code : CODES_CLOSE_SINGLE) {
            if (code == receivedCode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the one-argument form, a single-close code such as 121004 yields false here when
     * Global has no result for requestcode, when its data map is null, or when its category is
     * GROUP.
     */
    public static boolean shouldFinishProcessAndCallback(int receivedCode, String requestcode) {
        for (int code : CODES_CLOSE_UI) {
            if (code == receivedCode) {
                return true;
            }
        }
        // 仅在非 GROUP 类别时才检查 CODES_CLOSE_SINGLE
        if (Global.query(requestcode) != null && Global.query(requestcode).yodaResult.data != null
                && !"GROUP".equals(Global.query(requestcode).yodaResult.data.get("category"))) {

            for (int code : CODES_CLOSE_SINGLE) {
                if (code == receivedCode) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Matches only the seven-digit internal code 1210000, so a 121000 sent by the server is not
     * treated as internal.
     */
    public static boolean isInternalError(Error error) {
        return error != null && error.code == CODE_FAKE_SYSTEM_ERROR;
    }

    /**
     * 判断当前是否需要继续验证
     */
    public static boolean isShouldMoreVerify(Error error) {
        // A null error or an empty request code returns false even when the code is 121117.
        if (error != null && ! TextUtils.isEmpty(error.requestCode)) {
            if (error.code == ERROR_CODE_PROTECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * code 为 0 时无需进一步确认
     */
    public static boolean noNeedConfirm(int receivedCode) {
        return receivedCode == 0;
    }
}
