/*
 * Holds top-level wrappers, named DebugLogUtilsKt for Java callers, that map debugLog to level 0
 * and errorLog to level 1.
 */
@file:JvmName("DebugLogUtilsKt")

package com.dianping.horaitv.utils

fun debugLog(token:Any, tag : String, message : String?) {
    DebugLogUtils.debugLogInner(token, 0, tag, message);
}


fun errorLog(token:Any, tag : String, message : String?) {
    DebugLogUtils.debugLogInner(token,1, tag, message);
}


/**
 * This overload takes only a non-null message, which lets the caller ask for a Logan upload.
 */
fun errorLog(token:Any, tag : String, message : String,needUploadLogan: Boolean=false) {
    DebugLogUtils.debugLogInner(token,1, tag, message,needUploadLogan);
}
