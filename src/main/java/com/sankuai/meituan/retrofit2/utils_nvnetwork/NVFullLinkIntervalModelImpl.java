/*
 * Adapts an nvnetwork NVFullLinkIntervalModel to the DefaultNVFullLinkIntervalModel type by
 * forwarding each of the seven interval getters to the wrapped model and returning its value
 * unchanged.
 */
package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import android.support.annotation.NonNull;

import com.dianping.nvnetwork.NVFullLinkIntervalModel;
import com.sankuai.meituan.retrofit2.ext.DefaultNVFullLinkIntervalModel;

class NVFullLinkIntervalModelImpl extends DefaultNVFullLinkIntervalModel {

    private NVFullLinkIntervalModel originModel;

    NVFullLinkIntervalModelImpl(@NonNull NVFullLinkIntervalModel model) {
        // @NonNull is not enforced at run time, so this check makes a null model fail at
        // construction instead of later inside a getter.
        if (model == null) {
            throw new NullPointerException("originModel=null");
        }
        originModel = model;
    }

    @Override
    public double getRequestInterval() {
        return originModel.getRequestInterval();
    }

    @Override
    public double getRequestCompressInterval() {
        return originModel.getRequestCompressInterval();
    }

    @Override
    public double getRequestEncryptInterval() {
        return originModel.getRequestEncryptInterval();
    }

    @Override
    public double getResponseInterval() {
        return originModel.getResponseInterval();
    }

    @Override
    public double getResponseDecompressInterval() {
        return originModel.getResponseDecompressInterval();
    }

    @Override
    public double getResponseDecryptInterval() {
        return originModel.getResponseDecryptInterval();
    }

    @Override
    public double getSharkServerForwardInterval() {
        return originModel.getSharkServerForwardInterval();
    }

}
