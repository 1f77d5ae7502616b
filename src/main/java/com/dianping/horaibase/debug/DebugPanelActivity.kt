/*
 * A debug screen that switches the app between online, beta and mock network setups and between
 * two EPassportSDK environments, and offers tools for testing mock registration, statistics,
 * requests and links. onCreate first reads every saved choice back through the getDebugEnv,
 * getMockMIS, getDebugSchema and getEPassportEnv helpers and shows it, then wires each button.
 * Each environment button does three things: it recolors its group through updateOneKeyBtnStyle or
 * updateEpassportBtnStyle, saves the choice through a matching setter, and reconfigures the live
 * network or SDK singleton. The two text fields are read again at click time, so edits count even
 * if they were never saved.
 */
package com.dianping.horaibase.debug

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dianping.archive.DPObject
import com.dianping.dataservice.RequestHandler
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.MApiResponse
import com.dianping.horaitv.R
import com.dianping.horaitv.horaibase.UUidManager
import com.dianping.horaitv.horaibase.utils.DebugManager
import com.dianping.horaibase.utils.disableLXMock
import com.dianping.horaibase.utils.getDebugEnv
import com.dianping.horaibase.utils.getDebugSchema
import com.dianping.horaibase.utils.getEPassportEnv
import com.dianping.horaibase.utils.getMockMIS
import com.dianping.horaitv.horaibase.utils.mapiService
import com.dianping.horaibase.utils.setDebugEnv
import com.dianping.horaibase.utils.setDebugSchema
import com.dianping.horaibase.utils.setEPassportEnv
import com.dianping.horaibase.utils.setLXMock
import com.dianping.horaibase.utils.setMockMIS
import com.dianping.horaibase.utils.shortToast
import com.dianping.horaibase.web.HoraiWebActivity
import com.dianping.nvnetwork.NVAppMockManager
import com.dianping.nvnetwork.NVGlobal
import com.meituan.android.common.statistics.Statistics
import com.meituan.epassport.EPassportSDK
import java.util.HashMap

class DebugPanelActivity : AppCompatActivity() {

    /**
     * setContentView must run before any lookup, because every findViewById result here is
     * force-unwrapped and would throw without the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_panel)

        // Restores the highlight for the saved environment. If the saved value matches none of the
        // three constants, the buttons keep their layout colors.
        updateOneKeyBtnStyle(getDebugEnv())
        findViewById<EditText>(R.id.mis_id)!!.setText(getMockMIS())
        findViewById<EditText>(R.id.schemea_url)!!.setText(getDebugSchema())
        updateEpassportBtnStyle(getEPassportEnv())

        // Online mode turns network mocking off, clears the LX mock and sets
        // DebugManager.KNB_DEBUG to false. The beta handler below leaves KNB_DEBUG unchanged, so
        // it keeps whatever the last online or mock tap set.
        findViewById<Button>(R.id.go_dianping)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateOneKeyBtnStyle(DebugManager.DEBUG_ENV_ONLINE)
                setDebugEnv(DebugManager.DEBUG_ENV_ONLINE)
                NVAppMockManager.instance().mock(false)
                disableLXMock()
                DebugManager.KNB_DEBUG=false
            }
        })
        findViewById<Button>(R.id.go_beta)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateOneKeyBtnStyle(DebugManager.DEBUG_ENV_BETA)
                setDebugEnv(DebugManager.DEBUG_ENV_BETA)
                // This uses the two-argument mock overload, then points the debug tunnel at the
                // DebugManager.TUNNEL_MOCK_IP and TUNNEL_MOCK_PORT address.
                NVAppMockManager.instance().mock(false, true)
                NVGlobal.debugTunnelAddress(DebugManager.TUNNEL_MOCK_IP, DebugManager.TUNNEL_MOCK_PORT)
                disableLXMock()
            }
        })

        // The mock URL is set before mocking is enabled. Unlike the other two modes, this handler
        // does not call disableLXMock, so an earlier LX registration stays in effect.
        findViewById<Button>(R.id.go_mock)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateOneKeyBtnStyle(DebugManager.DEBUG_ENV_MOCK)
                setDebugEnv(DebugManager.DEBUG_ENV_MOCK)
                NVAppMockManager.instance().setMockUrl("https://appmock.example")
                NVAppMockManager.instance().mock(true)
                DebugManager.KNB_DEBUG=true
            }
        })

        findViewById<Button>(R.id.register_mock)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // TextUtils.isEmpty only rejects an empty field. A field holding only spaces
                // passes and is saved and sent.
                if(TextUtils.isEmpty(findViewById<EditText>(R.id.mis_id)!!.text.toString())){
                    shortToast(this@DebugPanelActivity,"MIS ID不能为空")
                    return
                }
                // The ID is saved before registration starts, so it is shown again on the next
                // visit even when registration fails.
                setMockMIS(findViewById<EditText>(R.id.mis_id)!!.text.toString())
                // The field text is appended as it is to the uid query parameter. Either callback
                // only shows a toast and changes no other state.
                NVAppMockManager.instance().registerMock("https://appmock.example/mw/register?_=0__0&uid="+findViewById<EditText>(R.id.mis_id)!!.text.toString(), object :NVAppMockManager.RegisterCallback{
                    override fun failed(s: String?) {
                        shortToast(this@DebugPanelActivity,"注册失败")
                    }

                    override fun success() {
                        shortToast(this@DebugPanelActivity,"注册成功")
                    }

                })
            }
        })

        // It shares the same MIS field and empty check as mock registration, but it only hands the
        // ID to setLXMock and makes no network call.
        findViewById<Button>(R.id.lx_register)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(TextUtils.isEmpty(findViewById<EditText>(R.id.mis_id)!!.text.toString())){
                    shortToast(this@DebugPanelActivity,"MIS ID不能为空")
                    return
                }
                setLXMock(findViewById<EditText>(R.id.mis_id)!!.text.toString())
            }
        })

        // Sends a click event under the "debug" model with the "mock_click" id and an empty
        // parameter map, so a tester can check that statistics reporting goes through.
        findViewById<Button>(R.id.mock_test)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val map = HashMap<String,Any>()

                Statistics.getChannel().writeModelClick("debug","mock_click",map)
            }
        })

        findViewById<Button>(R.id.mapi_test)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The Uri builder encodes the fixed query parameters. With accuracy 65 the path
                // ends in "?accuracy=65&lat=...&lng=...&maptype=1".
                val build = Uri.parse("http://l.api.example/rgc.bin").buildUpon()
                build.appendQueryParameter("accuracy","65")
                build.appendQueryParameter("lat","35.309045");
                build.appendQueryParameter("lng","139.487763");
                build.appendQueryParameter("maptype","1");
                val path =build.build().toString()
                // Caching is disabled, so each tap sends a new request rather than returning a
                // stored response.
                val request = BasicMApiRequest.mapiGet(path, CacheType.DISABLED)

                mapiService().exec(request,object : RequestHandler<MApiRequest<Any>, MApiResponse> {
                    override fun onRequestFinish(req: MApiRequest<Any>?, resp: MApiResponse?) {
                        // A null response shows no toast. Otherwise the result is cast to DPObject
                        // and the nested City object's Name string is shown.
                        resp?.let {
                            val result = it.result() as DPObject

                            shortToast(this@DebugPanelActivity,"获得的城市名:"+result.getObject("City").getString("Name"))
                        }
                    }

                    override fun onRequestFailed(req: MApiRequest<Any>?, resp: MApiResponse?) {
                        shortToast(this@DebugPanelActivity,"request fail")
                    }
                })
            }
        })

        findViewById<Button>(R.id.jump_schema)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(TextUtils.isEmpty(findViewById<EditText>(R.id.schemea_url)!!.text.toString())){
                    shortToast(this@DebugPanelActivity,"schema不能为空！！！")
                    return
                }

                // The schema is saved before the jump is attempted, so a URI that fails to open is
                // still restored next time.
                setDebugSchema(findViewById<EditText>(R.id.schemea_url)!!.text.toString())

                // startActivity throws when no activity can handle the URI. That error is caught
                // and logged under "jump_schema_error" with the text that was entered.
                try{
                    val uri = Uri.parse(findViewById<EditText>(R.id.schemea_url)!!.text.toString())
                    val intent = Intent(Intent.ACTION_VIEW,uri)
                    startActivity(intent)
                }catch (e:Exception){
                    Log.e("jump_schema_error",findViewById<EditText>(R.id.schemea_url)!!.text.toString())
                    e.printStackTrace()
                }

            }
        })

        // The passport environment is stored separately from the network environment above, and it
        // is also pushed straight into EPassportSDK through setBetaEnv.
        findViewById<Button>(R.id.epassport_online)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateEpassportBtnStyle(DebugManager.DEBUG_EPASSPORT_ENV_ONLINE)
                setEPassportEnv(DebugManager.DEBUG_EPASSPORT_ENV_ONLINE)
                EPassportSDK.getInstance().setBetaEnv(false)
            }
        })

        findViewById<Button>(R.id.epassport_beta)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateEpassportBtnStyle(DebugManager.DEBUG_EPASSPORT_ENV_BETA)
                setEPassportEnv(DebugManager.DEBUG_EPASSPORT_ENV_BETA)
                EPassportSDK.getInstance().setBetaEnv(true)
            }
        })

        findViewById<Button>(R.id.jump_web)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the in-app web activity with a fixed test page passed in the "url" extra.
                // Nothing on this screen changes that URL.
                val intent = Intent(this@DebugPanelActivity, HoraiWebActivity::class.java)
                intent.putExtra("url","http://knb.test.example/page/40?notitlebar=1")
                startActivity(intent)
            }
        })

        // Device information is filled in last. It does not depend on any saved debug setting.
        updateDeviceInfo()
    }

    /**
     * Gives the button for env the accent color and turns the other two black, so at most one of
     * them is highlighted. Any other value leaves all three colors unchanged.
     */
    fun updateOneKeyBtnStyle(env:Int){
        if(env == DebugManager.DEBUG_ENV_ONLINE){
            findViewById<Button>(R.id.go_dianping)!!.setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<Button>(R.id.go_beta)!!.setTextColor(resources.getColor(R.color.black))
            findViewById<Button>(R.id.go_mock)!!.setTextColor(resources.getColor(R.color.black))
        }else if(env == DebugManager.DEBUG_ENV_BETA){
            findViewById<Button>(R.id.go_dianping)!!.setTextColor(resources.getColor(R.color.black))
            findViewById<Button>(R.id.go_beta)!!.setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<Button>(R.id.go_mock)!!.setTextColor(resources.getColor(R.color.black))
        }else if(env == DebugManager.DEBUG_ENV_MOCK){
            findViewById<Button>(R.id.go_dianping)!!.setTextColor(resources.getColor(R.color.black))
            findViewById<Button>(R.id.go_beta)!!.setTextColor(resources.getColor(R.color.black))
            findViewById<Button>(R.id.go_mock)!!.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * This is the two-button version of the same highlighting rule, applied to the passport
     * environment constants.
     */
    fun updateEpassportBtnStyle(env: Int){
        if(env == DebugManager.DEBUG_EPASSPORT_ENV_ONLINE){
            findViewById<Button>(R.id.epassport_online)!!.setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<Button>(R.id.epassport_beta)!!.setTextColor(resources.getColor(R.color.black))
        }else if(env == DebugManager.DEBUG_EPASSPORT_ENV_BETA){
            findViewById<Button>(R.id.epassport_online)!!.setTextColor(resources.getColor(R.color.black))
            findViewById<Button>(R.id.epassport_beta)!!.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    fun updateDeviceInfo(){
        findViewById<TextView>(R.id.release)!!.setText("Android版本："+Build.VERSION.RELEASE)
        findViewById<TextView>(R.id.model)!!.setText("设备型号："+Build.MODEL)
        findViewById<TextView>(R.id.brand)!!.setText("设备品牌："+Build.BRAND)
        val displayMetricsdm = DisplayMetrics()
        // Fills the metrics of the current default display at the moment this runs.
        this@DebugPanelActivity.windowManager.defaultDisplay.getMetrics(displayMetricsdm)
        // Height is shown before width. For example, a portrait screen 1080 pixels wide and 1920
        // tall reads "1920 * 1080".
        findViewById<TextView>(R.id.resolution)!!.setText("设备分辨率："+displayMetricsdm.heightPixels+" * "+displayMetricsdm.widthPixels)
        findViewById<TextView>(R.id.uuid)!!.setText(UUidManager.getUUid())
    }


}
