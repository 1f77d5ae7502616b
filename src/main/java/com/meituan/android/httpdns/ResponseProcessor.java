/*
 * Parses an HTTP DNS JSON response with Gson into a DnsRecord, checks its state and domain, and
 * stamps an absolute expiry time. Failures return null and store a reason on the event.
 */
package com.meituan.android.httpdns;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

class ResponseProcessor {
    /**
     * The finally block flags the event as a server error in every case except a success record
     * with at least one address. A success record with both lists empty is still returned, but
     * flagged.
     */
    static DnsRecord convertResult(String jsonResult, String host, DnsEvent dnsEvent) {
        boolean isResultValid = false;
        try {
            if (TextUtils.isEmpty(jsonResult)) {
                DnsEvent.setExtraInfo(dnsEvent, "empty response");
                return null;
            }

            DnsRecord record = new Gson().fromJson(jsonResult, DnsRecord.class);
            if (record == null) {
                DnsEvent.setExtraInfo(dnsEvent, "gson parse error");
                return null;
            }

            if ("success".equals(record.getState())) {
                if (!host.equals(record.getDomain())) {
                    DnsEvent.setExtraInfo(dnsEvent, "hostname not match");
                    return null;
                }
                // TTL is in seconds: ttl 60 at time T gives T + 60000 ms, and multiplying by 1000L
                // keeps the product a long.
                record.setExpireTime(System.currentTimeMillis() + record.getTtl() * 1000L);
                if (Utils.isEmpty(record.getIpv4()) && Utils.isEmpty(record.getIpv6())) {
                    DnsEvent.setExtraInfo(dnsEvent, "ip list empty");
                } else {
                    isResultValid = true;
                }

                // The event fields are copied only when an event was passed in.
                if (dnsEvent != null) {
                    dnsEvent.ipv4 = record.getIpv4();
                    dnsEvent.ipv6 = record.getIpv6();
                    dnsEvent.clientIP = record.getClientIP();
                }
                return record;
            } else {
                DnsEvent.setExtraInfo(dnsEvent, TextUtils.isEmpty(record.getDetail()) ? "no detail" : record.getDetail());
                return null;
            }
        } catch (JsonSyntaxException e) {
            DnsEvent.setExtraInfo(dnsEvent, "json syntax error");
            return null;
        } finally {
            if (!isResultValid) {
                DnsEvent.setError(dnsEvent, "serverError");
            }
        }

    }
}
