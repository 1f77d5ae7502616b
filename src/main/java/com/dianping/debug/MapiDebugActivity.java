/*
 * Shows a debug screen of toggles bound to MapiConfig switches, plus a read-only view of the
 * cached remote SDK configuration. Each MapiDebugPanelView starts from the current config value,
 * and its listener writes a new value straight back to the shared MapiConfig, with no save step.
 * The remote-risk row only reports what MTRisk says is available and has no listener.
 */
package com.dianping.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;

import com.dianping.dataservice.mapi.R;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.util.Log;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.risk.mapi.MTRisk;

import org.json.JSONObject;

public class MapiDebugActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapi_debug);
        // The threshold is the largest int, so only a level equal to Integer.MAX_VALUE closes the
        // screen. The layout is set first, but finish returns before any view is bound.
        if (Log.LEVEL >= Integer.MAX_VALUE) {
            finish();
            return;
        }
        MapiDebugPanelView swRisk = findViewById(R.id.sw_risk);
        // setSwitchChecked runs before the listener is attached, so showing the initial state
        // never writes back to the config.
        swRisk.setSwitchChecked(MapiConfig.get().isRiskComponentEnabled());
        swRisk.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().setEnableRiskComponent(isChecked);
            }
        });
        MapiDebugPanelView riskRemote = findViewById(R.id.sw_risk_remote);
        // Shows MTRisk's own availability check for the MAPI network, which can differ from the
        // local switch above. Toggling this row changes no setting.
        riskRemote.setSwitchChecked(MTRisk.isAvailable(this, MTRisk.NETWORK.MAPI));

        MapiDebugPanelView swForceSign = findViewById(R.id.sw_force_sign);
        swForceSign.setSwitchChecked(MapiConfig.get().isEnableForceSign());
        swForceSign.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().setEnableForceSign(isChecked);
            }
        });
        MapiDebugPanelView swWrapRequest = findViewById(R.id.sw_wrap_safe_request);
        swWrapRequest.setSwitchChecked(MapiConfig.get().isWrapSafeRequest());
        swWrapRequest.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().setWrapSafeRequest(isChecked);
            }
        });
        MapiDebugPanelView swLfpHeader = findViewById(R.id.sw_enable_lfp_header);
        swLfpHeader.setSwitchChecked(MapiConfig.get().isLfpExtraHeaderEnabled());
        swLfpHeader.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().enableLfpExtraHeader(isChecked);
            }
        });

        MapiDebugPanelView swScheduler = findViewById(R.id.sw_enable_custom_scheduler);
        swScheduler.setSwitchChecked(MapiConfig.get().isEnableCustomScheduler());
        swScheduler.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().setEnableCustomScheduler(isChecked);
            }
        });

        MapiDebugPanelView output = findViewById(R.id.sw_output_request_log);
        output.setSwitchChecked(MapiConfig.get().isDisplayRequestLogs());
        output.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().setDisplayRequestLogs(isChecked);
            }
        });

        MapiDebugPanelView outputForce = findViewById(R.id.sw_output_force_sign_log);
        outputForce.setSwitchChecked(MapiConfig.get().isDisplaySignCostLogs());
        outputForce.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().setDisplaySignCostLogs(isChecked);
            }
        });

        MapiDebugPanelView outputLfp = findViewById(R.id.sw_output_lfp_log);
        outputLfp.setSwitchChecked(MapiConfig.get().isDisplayLfpResultLog());
        outputLfp.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.get().setDisplayLfpResultLog(isChecked);
            }
        });

        MapiDebugPanelView debugHorn = findViewById(R.id.content_horn);
        String prettyContent = "";
        try {
            // Reads the cached config under "mapi_sdk_config_v2" and re-indents it with two
            // spaces. A missing or malformed cache throws inside this block and leaves the
            // subtitle empty.
            String content = Horn.accessCache("mapi_sdk_config_v2");
            JSONObject jsonObject = new JSONObject(content);
            prettyContent = jsonObject.toString(2);
        } catch (Throwable t) {

        }
        debugHorn.setSubTitle(prettyContent);

    }
}
