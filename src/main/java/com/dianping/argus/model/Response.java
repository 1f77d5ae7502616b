/*
 * Holds an HTTP status code and the raw body bytes, and turns the body into a JSON object on first
 * request. The parsed object is cached, so later calls return the same instance.
 */
package com.dianping.argus.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    public int statusCode;
    public byte[] resultObj;
    private JSONObject jsonResult;

    public boolean isSuccess(){
        // Any 2xx code counts as success: 204 / 100 is 2, while 304 / 100 is 3.
        return statusCode / 100 == 2;
    }

    public JSONObject getJsonResult() {
        if (jsonResult != null){
            return jsonResult;
        }
        if (isSuccess()) {
            String jsonStr = new String(resultObj);

            try {
                jsonResult = new JSONObject(jsonStr);
                return jsonResult;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A non-2xx status or a body that fails to parse caches an empty JSONObject, so a result
        // is returned instead of null.
        if (jsonResult == null)
            jsonResult = new JSONObject();
        return jsonResult;
    }

    public void setJsonResult(JSONObject jsonResult) {
        this.jsonResult = jsonResult;
    }
}
