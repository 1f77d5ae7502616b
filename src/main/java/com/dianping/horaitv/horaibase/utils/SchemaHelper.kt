/*
 * Keeps in-memory, newest-first logs of URL schemas. listSchema holds the schemas passed to
 * putUrlSchema, while listSchemaAll holds every start and show entry with a prefix and a
 * timestamp. putUrlSchema writes to both lists.
 */
package com.dianping.horaitv.horaibase.utils

import android.text.TextUtils
import com.dianping.nvnetwork.util.DateUtil
import com.dianping.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SchemaHelper {
    private val TAG: String = SchemaHelper::class.java.simpleName
    val listSchema = mutableListOf<String>()
    val listSchemaAll = mutableListOf<String>()

    fun putUrlSchema(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) {
            return
        }
        putUrlSchemaInternal("start: $urlSchema")
        Log.d(TAG, "urlSchema: $urlSchema")
        // Trimming happens before the insert, so the list can reach 11 entries: at 11, one entry
        // is dropped and one is added.
        if (listSchema.size > 10) {
            listSchema.removeAt(listSchema.size - 1)
        }
        listSchema.add(0, urlSchema)
    }

    fun putUrlSchemaOnShow(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) {
            return
        }
        putUrlSchemaInternal("show: $urlSchema")
    }

    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun putUrlSchemaInternal(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) {
            return
        }
        // The same rule caps this list at 21 entries.
        if (listSchemaAll.size > 20) {
            listSchemaAll.removeAt(listSchemaAll.size - 1)
        }
        // The timestamp comes from DateUtil rather than directly from the system clock.
        listSchemaAll.add(0, "$urlSchema ${fmt.format(Date(DateUtil.currentTimeMillis()))}")
        if (isDebug()) {
            Log.d(TAG, "putUrlSchemeInternal: $urlSchema ${fmt.format(Date(DateUtil.currentTimeMillis()))}")
        }
    }
}
