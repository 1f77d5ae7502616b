// Stand-in for the code-log SDK's com.dianping.codelog.IExtraLogInfo.
package com.dianping.codelog;

import org.json.JSONObject;

public interface IExtraLogInfo {
    String getAppId();

    String getUnionId();

    JSONObject getOptionalData();
}
