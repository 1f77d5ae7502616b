/*
 * Carries two public drawable resource IDs for button backgrounds; both stay 0 until assigned.
 */
package com.meituan.android.privacy.interfaces;

import android.support.annotation.DrawableRes;

public class PrivacyAppDialogUIOptions {

    @DrawableRes
    public int refuseBtnBgRes;

    @DrawableRes
    public int agreeBtnBgRes;
}
