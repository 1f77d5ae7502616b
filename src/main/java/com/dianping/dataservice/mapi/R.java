/*
 * Resource ids of the mapi debug screen (library package com.dianping.dataservice.mapi), pointing at
 * the app's own resources that aapt builds into com.dianping.horaitv.R.
 */
package com.dianping.dataservice.mapi;

public final class R {
    public static final class layout {
        public static final int activity_mapi_debug = com.dianping.horaitv.R.layout.activity_mapi_debug;
        public static final int debug_panel_view = com.dianping.horaitv.R.layout.debug_panel_view;
    }

    public static final class id {
        public static final int sw_risk = com.dianping.horaitv.R.id.sw_risk;
        public static final int sw_risk_remote = com.dianping.horaitv.R.id.sw_risk_remote;
        public static final int sw_force_sign = com.dianping.horaitv.R.id.sw_force_sign;
        public static final int sw_wrap_safe_request = com.dianping.horaitv.R.id.sw_wrap_safe_request;
        public static final int sw_enable_lfp_header = com.dianping.horaitv.R.id.sw_enable_lfp_header;
        public static final int sw_enable_custom_scheduler = com.dianping.horaitv.R.id.sw_enable_custom_scheduler;
        public static final int sw_output_request_log = com.dianping.horaitv.R.id.sw_output_request_log;
        public static final int sw_output_force_sign_log = com.dianping.horaitv.R.id.sw_output_force_sign_log;
        public static final int sw_output_lfp_log = com.dianping.horaitv.R.id.sw_output_lfp_log;
        public static final int content_horn = com.dianping.horaitv.R.id.content_horn;
        public static final int tv_title = com.dianping.horaitv.R.id.tv_title;
        public static final int tv_sub_title = com.dianping.horaitv.R.id.tv_sub_title;
        public static final int switcher = com.dianping.horaitv.R.id.switcher;
        public static final int tv_router = com.dianping.horaitv.R.id.tv_router;
    }

    public static final class styleable {
        public static final int[] MapiDebugSwitcherView = com.dianping.horaitv.R.styleable.MapiDebugSwitcherView;
        public static final int MapiDebugSwitcherView_titleText = com.dianping.horaitv.R.styleable.MapiDebugSwitcherView_titleText;
        public static final int MapiDebugSwitcherView_subtitleText = com.dianping.horaitv.R.styleable.MapiDebugSwitcherView_subtitleText;
        public static final int MapiDebugSwitcherView_routerText = com.dianping.horaitv.R.styleable.MapiDebugSwitcherView_routerText;
        public static final int MapiDebugSwitcherView_enableSwitch = com.dianping.horaitv.R.styleable.MapiDebugSwitcherView_enableSwitch;
        public static final int MapiDebugSwitcherView_actionType = com.dianping.horaitv.R.styleable.MapiDebugSwitcherView_actionType;
    }
}
