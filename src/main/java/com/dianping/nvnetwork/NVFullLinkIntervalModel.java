package com.dianping.nvnetwork;

/**
 * Time spent in each leg of one request, in milliseconds. The plain HTTP leg fills only the request
 * and response intervals; the tunnel legs stay 0.
 */
public class NVFullLinkIntervalModel {
    double requestInterval;
    double responseInterval;

    public double getRequestInterval() {
        return requestInterval;
    }

    public double getRequestCompressInterval() {
        return 0;
    }

    public double getRequestEncryptInterval() {
        return 0;
    }

    public double getResponseInterval() {
        return responseInterval;
    }

    public double getResponseDecompressInterval() {
        return 0;
    }

    public double getResponseDecryptInterval() {
        return 0;
    }

    public double getSharkServerForwardInterval() {
        return 0;
    }
}
