/*
 * Supplies the environment values written into each log, plus the IDataReporter that sends data.
 * DEFAULT_EXTRAINFO is the fallback CodeArgus uses when no provider is given. It returns empty
 * strings, no optional data and no reporter, so DatabaseLogger skips resending failure records in
 * that case.
 */
package com.dianping.argus;

import com.dianping.argus.model.GPSCoordinate;
import com.dianping.argus.util.datauploader.IDataReporter;

import org.json.JSONObject;

/**
 * 向日志里面写入的一些额外信息的环境
 */
public interface ILogEnvProvider {
    ILogEnvProvider DEFAULT_EXTRAINFO = new ILogEnvProvider() {
        // Created once with the provider and returned on every call, so all callers share the same
        // object.
        GPSCoordinate gpsCoordinate = new GPSCoordinate();
        @Override
        public String getUnionId() {
            return "";
        }

        @Override
        public String getAppId() {
            return "";
        }

        @Override
        public String getDpId() {
            return "";
        }

        @Override
        public String getNetworkType() {
            return "";
        }

        @Override
        public String getSchemeHistory() {
            return "";
        }

        @Override
        public JSONObject getOptionalData() {
            return null;
        }

        @Override
        public GPSCoordinate getLatAndLng() {
            return gpsCoordinate;
        }

        @Override
        public IDataReporter getDataReporter() {
            return null;
        }
    };

    String getUnionId();

    String getAppId();

    String getDpId();

    String getNetworkType();

    String getSchemeHistory();

    JSONObject getOptionalData();

    GPSCoordinate getLatAndLng();

    IDataReporter getDataReporter();
}
