/*
 * Hosts a KNB web fragment under a custom action bar and builds the fragment's arguments from the
 * launching intent. onCreate assigns the fragment, so forwarding back presses, activity results
 * and permission results to it depends on onCreate having run. handleIntent copies the intent
 * extras, then parses the data URI's query into string arguments and treats a url parameter
 * specially.
 */
package com.dianping.horaibase.web

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.ImageButton
import android.widget.TextView
import com.dianping.horaitv.R
import java.net.URLDecoder

class HoraiWebActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; a forwarding method called before that throws because the lateinit is
     * unset.
     */
    private lateinit var mKNBFragmet: HoraiWebFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initActionBar()
        mKNBFragmet = Fragment.instantiate(this, HoraiWebFragment::class.java.getName(), handleIntent()) as HoraiWebFragment
        // commitAllowingStateLoss lets the add run even after state was saved, at the risk of it
        // being lost on restore.
        supportFragmentManager.beginTransaction().add(R.id.container, mKNBFragmet).commitAllowingStateLoss()

    }

    private fun initActionBar() {
        //设置自定义actionbar的style
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        //设置customView
        supportActionBar?.setCustomView(R.layout.actionbar_common)
        //去除阴影
        supportActionBar?.elevation = 0f
        //设置标题
        val titleName = intent.getStringExtra("titleName")
        // A null or empty titleName extra falls back to the fixed default title.
        findViewById<TextView>(R.id.actionbarTitle)!!.text = if (TextUtils.isEmpty(titleName)) "排队" else titleName
        findViewById<ImageButton>(R.id.leftButton)!!.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // super is not called, so whether the screen closes is up to the fragment.
        mKNBFragmet.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //transfer to fragment
        mKNBFragmet.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //transfer to fragment
        mKNBFragmet.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun handleIntent(): Bundle {
        val result = Bundle()
        result.putAll(intent.extras ?: Bundle())
        // With no data URI, only the copied extras are returned.
        val uri = intent.data ?: return result
        try {
            var query = uri.encodedQuery ?: ""
            if (!TextUtils.isEmpty(query)) {
                val indexUrl = query.indexOf("url=")
                val indexQuest = query.indexOf("?")
                if (indexUrl == 0 && indexQuest > indexUrl) {
                    result.putString("url", URLDecoder.decode(query.substring(4)))
                    return result
                } else if (1 <= indexUrl && indexQuest - 1 >= indexUrl) {
                    result.putString("url", URLDecoder.decode(query.substring(indexUrl + 4)))
                    query = query.substring(0, indexUrl)
                }
                // Remaining pairs are stored undecoded and override same-named extras. An item
                // with no value is skipped, and only the text between the first and second '=' is
                // kept, so k=a=b stores a.
                for (item in query.split("&".toRegex()).dropLastWhile { it.isEmpty() }) {
                    val parts = item.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                    if (parts.size > 1) {
                        result.putString(parts[0], parts[1])
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Any parsing exception is swallowed, and whatever was stored before it is returned.
        return result
    }
}
