/*
 * Tracks one tunnel exchange from send to reply. It is built from a TNRequest and records the
 * start time and an approximate sent size. Later it receives the TNResponse, the end time and byte
 * counts. It also collects per-address scores, which scoreInfo() joins into one string.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tnold.TNBaseConnection;

import java.util.ArrayList;
import java.util.List;

public class TNSession {
    public TNResponse resp;
    public final TNRequest request;
    // tn参数
    public long endTime;
    public int streamId;
    public final int sentBytes;
    public int receiveBytes;
    public String ip = "";
    public long tcpRtt;
    public final long startTime;
    public final String id;

    public long timeout() {
        // Falls back to 25000 when there is no request. Otherwise it returns the request's
        // sessionTimeout unchanged.
        return request == null ? 25000 : request.sessionTimeout;
    }

    public TNSession(TNRequest tnRequest) {
        id = tnRequest.id;
        request = tnRequest;
        startTime = TNUtils.timestamp();
        // Estimates the sent size as the length of the headers map's toString() form plus the body
        // byte count. For example, headers printing as {a=b} (5 characters) and a 10-byte buffer
        // give 15.
        int length = 0;
        if (tnRequest.headers != null) {
            length += tnRequest.headers.toString().length();
        }
        if (tnRequest.buffer != null) {
            length += tnRequest.buffer.length;
        }
        sentBytes = length;
    }

    public static class Score {
        public String address;
        public String score;

        public Score(String address, String score) {
            this.address = address;
            this.score = score;
        }
    }


    public List<Score> scores;

    public void addScore(String address, String score) {
        if (scores == null) {
            scores = new ArrayList<>();
        }
        scores.add(new Score(address, score));
    }

    /**
     * Joins the scores as "address:score;" pairs in insertion order. For example, two scores give
     * "a:5;b:7;". Returns an empty string when no score was added.
     */
    public String scoreInfo() {
        if (scores == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(Score score : scores) {
            sb.append(score.address);
            sb.append(":");
            sb.append(score.score);
            sb.append(";");
        }
        return sb.toString();
    }

    public TNBaseConnection oldConn;
}
