/*
 * Keeps newest-first in-memory histories of jump schemas. putUrlSchema and putUrlSchemaOnShow tag
 * the schema with "start:" or "show:" and pass it to putUrlSchemaInternal, which prepends it with
 * a timestamp to listSchemaAll. Only putUrlSchema also prepends the raw schema to listSchema. Both
 * lists drop their oldest entry before adding once they pass their limit.
 */
package com.dianping.horaibase.utils

import android.text.TextUtils
import com.dianping.nvnetwork.util.DateUtil
import com.dianping.util.Log
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * 每次点击都记录最新的跳转
 */
object SchemaHelper {
    private val TAG: String = SchemaHelper::class.java.simpleName

    val listSchema: MutableList<String> = ArrayList<String>()

    val listSchemaAll: MutableList<String> = ArrayList<String>()

    private val fmt: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Put url schema. 每次点击都记录到 [listSchema]
     *
     * @param urlSchema 跳转schema
     */
    fun putUrlSchema(urlSchema: String) {
        if (!TextUtils.isEmpty(urlSchema)) {
            putUrlSchemaInternal("start: $urlSchema")
            Log.d(TAG, "urlSchema: $urlSchema")

            // 每次点击都记录
            if (listSchema.size > 10) {
                // The size check runs before the add, so the list peaks at 11: at size 11 the
                // oldest entry is dropped to 10, and the add brings it back to 11.
                listSchema.removeAt(listSchema.size - 1)
            }
            listSchema.add(0, urlSchema)
        }
    }

    fun putUrlSchemaOnShow(urlSchema: String) {
        if (!TextUtils.isEmpty(urlSchema)) {
            putUrlSchemaInternal("show: $urlSchema")
        }
    }

    fun putUrlSchemaInternal(urlSchema: String) {
        if (!TextUtils.isEmpty(urlSchema)) {
            // 记录所有的
            if (listSchemaAll.size > 20) {
                // The same pattern caps listSchemaAll at 21 entries.
                listSchemaAll.removeAt(listSchemaAll.size - 1)
            }
            listSchemaAll.add(0, urlSchema + " " + fmt.format(Date(DateUtil.currentTimeMillis())))

            if (isDebug()) {
                Log.d(TAG, "putUrlSchemeInternal: " + urlSchema + " " + fmt.format(Date(DateUtil.currentTimeMillis())))
            }
        }
    }
}
