/*
 * JvmName lets Java call ToastKt.shortToast; call it on a thread with a Looper.
 */
@file:JvmName("ToastKt")

package com.dianping.horaibase.utils

import android.content.Context
import android.widget.Toast

fun shortToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
