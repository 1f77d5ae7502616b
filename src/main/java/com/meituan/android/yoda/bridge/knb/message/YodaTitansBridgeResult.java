/*
 * Adds nothing to TTResult; it only gives bridge results a kept type.
 */
package com.meituan.android.yoda.bridge.knb.message;

import android.support.annotation.Keep;

import com.dianping.titansmodel.TTResult;

@Keep
public class YodaTitansBridgeResult extends TTResult {
}
