/*
 * Subclasses the KNB web fragment; back handling just delegates to the parent.
 */
package com.dianping.horaibase.web

import com.sankuai.meituan.android.knb.KNBWebFragment

class HoraiWebFragment:KNBWebFragment() {

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
