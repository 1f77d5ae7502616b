// Stand-in for the KNB/Titans web bridge's com.dianping.titansmodel.apimodel.InitAPIModel: a
// bridge call's parameters, filled from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public interface InitAPIModel {
    void initParamWithJSON(JSONObject jsonObject);
}
