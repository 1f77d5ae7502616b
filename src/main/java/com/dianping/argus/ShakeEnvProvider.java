/*
 * Host hooks returning a Context, a screenshot string, a tag and page JSON.
 */
package com.dianping.argus;

import android.content.Context;

import org.json.JSONObject;

public interface ShakeEnvProvider {

    Context getContext();

    String takeScreenShot();

    String getTag();

    JSONObject getPageInfo();
}
