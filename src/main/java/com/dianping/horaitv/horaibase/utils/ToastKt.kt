/*
 * Lets any Activity show a message as a short toast.
 */
@file:JvmName("ToastKt")

package com.dianping.horaitv.horaibase.utils

import android.app.Activity
import android.widget.Toast

fun Activity.shortToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
