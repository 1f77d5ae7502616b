/*
 * Plain data holder for one tunnel reply. It carries the decoded status, body and JSON headers,
 * receive and decode timings, and parse and acknowledgement state.
 */
package com.dianping.nvnetwork;

import org.json.JSONObject;

public class TNResponse {
    public byte type;
    public String id;
    public String rawSecureLoad;
    public byte zip;
    public int statusCode;
    public byte[] body;
    public JSONObject headers;
    public byte flag;

    public long receivedTimestamp;
    public long receivedEndTimestamp;
    public long decryptElapse;
    public long decompressElapse;

    public boolean parsingDone;
    public int parseCount = 0;
    public boolean hasSentToServer;
    public boolean isAck;
    public int ackCode;
}
