package com.meituan.android.yoda;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * What a verification page reports to its host: the result, or that another verify type is to
 * follow.
 */
public interface IYodaVerifyListener extends YodaResponseListener {
    void onNextVerify(String requestCode, int type, @Nullable Bundle extras);
}
