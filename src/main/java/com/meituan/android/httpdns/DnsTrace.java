/*
 * Counts DNS outcomes per host and keeps them as a single JSON list inside the supplied
 * Persistence, then sends them through Report every 20 minutes. Each writer is synchronized and
 * does a full read-modify-write: it parses the stored list, finds or creates the entry for that
 * host and state, bumps its count, and saves the whole list back. merge() records the union of
 * HTTP DNS and local DNS addresses under HIJACKSTATE. httpDnsOk/httpDnsFail only count. The
 * periodic job parses the list, clears storage and reports each entry, so counts start again from
 * zero after every report.
 */
package com.meituan.android.httpdns;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DnsTrace {
    /**
     * An entry is keyed by host together with one of these state codes, and reportOne picks the
     * message format from the code.
     */
    public static int HIJACKSTATE = 1;
    public static int HTTPDNSOK = 2;
    public static int HTTPDNSFAIL = 3;
    private Persistence persistence;
    private Report report;
    /**
     * Bound to the main looper, so the timer callbacks run on the main thread and the actual
     * reporting is handed to a background pool.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public DnsTrace(Persistence persistence, Report report) {
        this.persistence = persistence;
        this.report = report;
        // Each instance starts its own endless 20-minute timer chain as soon as it is constructed.
        periodReport();
    }

    /*
    每20分钟定时将dns结果上报
     */
    private void periodReport() {
        // 1000 * 60 * 20 = 1,200,000 ms, i.e. 20 minutes.
        if (handler != null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rescheduling happens before the work starts, so the next tick is queued even
                    // when handing off the report fails.
                    periodReport();
                    try {
                        // Runs the report off the main thread; a rejected submission is caught
                        // here and that round is skipped.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                reportDnsData();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 1000 * 60 * 20);
    }

    /**
     * Stored through Gson by field name. count is the number of recordings since the last report.
     * The two IP lists are only filled for HIJACKSTATE entries.
     */
    public static class DnsReportData {
        public String host;
        public List<String> httpdnsIp;
        public List<String> localdnsIp;
        public long count;
        public int state;

    }

    /**
     * get() returns the whole serialized list, or empty when nothing has been stored.
     */
    public interface Persistence {
        String get();

        boolean save(String json);

        void clear();
    }

    public interface Report {
        /**
         * reportOne passes the host as errCode and the count, as a string, as updateTime.
         */
        void doReport(String tag, String errCode, String detailInfo, String updateTime);
    }


    public boolean isIpMatch(List<DnsRecord> httpdnsIps, List<DnsRecord> localdnsIps) {
        if (httpdnsIps == null && localdnsIps == null)
            return true;

        if (httpdnsIps == null || localdnsIps == null)
            return false;

        if (httpdnsIps.isEmpty() && localdnsIps.isEmpty())
            return true;

        for (DnsRecord dnsRecord : httpdnsIps) {
            if (dnsRecord == null || TextUtils.isEmpty(dnsRecord.getAddress()))
                continue;
            String address = dnsRecord.getAddress();
            if (isContent(address, localdnsIps))
                return true;
        }

        return false;
    }

    /**
     * Linear scan using exact string comparison, with no address normalization.
     */
    private boolean isContent(String ip, List<DnsRecord> localdnsIps) {
        if (TextUtils.isEmpty(ip) || localdnsIps == null || localdnsIps.isEmpty())
            return false;
        boolean result = false;

        for (DnsRecord dnsRecord : localdnsIps) {
            if (dnsRecord != null && !TextUtils.isEmpty(dnsRecord.getAddress()) && TextUtils.equals(dnsRecord.getAddress(), ip)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /*
    上报结果
     */
    public synchronized void reportDnsData() {
        if (report == null || persistence == null)
            return;

        List<DnsReportData> dnsReportDataList = getList();
        // Storage is cleared even when parsing fails and the list comes back null, so unparsable
        // data gets dropped.
        persistence.clear();
        if (dnsReportDataList == null)
            return;
        for (DnsReportData dnsReportData : dnsReportDataList) {
            reportOne(dnsReportData, report);
        }

    }

    /**
     * Returns null when there is no persistence, nothing is stored, or the JSON cannot be parsed.
     * Otherwise it returns a freshly parsed list, so any change to it must be saved explicitly.
     */
    private synchronized List<DnsReportData> getList() {

        List<DnsReportData> dnsReportDataList = null;
        if (persistence == null)
            return dnsReportDataList;
        String json = persistence.get();
        if (TextUtils.isEmpty(json))
            return dnsReportDataList;

        Gson gson = new Gson();
        try {
            Type type = new TypeToken<List<DnsReportData>>() {
            }.getType();
            dnsReportDataList = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dnsReportDataList;
    }

    private void reportOne(DnsReportData dnsReportData, Report report) {
        if (dnsReportData == null)
            return;

        // The three checks are independent, so an entry with any other state code sends nothing.
        if (dnsReportData.state == HIJACKSTATE) {
            String httpDnsIps = "httpDns:" + getDnsIps(dnsReportData.httpdnsIp);
            String localDnsIps = "localDns:" + getDnsIps(dnsReportData.localdnsIp);
            report.doReport("httpDnsReport", dnsReportData.host, httpDnsIps + "--" + localDnsIps, dnsReportData.count + "");
        }


        if (dnsReportData.state == HTTPDNSOK) {
            report.doReport("httpDnsReport", dnsReportData.host, "httpDnsOK", dnsReportData.count + "");
        }

        if (dnsReportData.state == HTTPDNSFAIL) {
            report.doReport("httpDnsReport", dnsReportData.host, "httpDnsFail", dnsReportData.count + "");
        }
    }

    /**
     * Each IP is followed by "-", so ["a","b"] becomes "a-b-", and null or empty becomes "".
     */
    private String getDnsIps(List<String> ips) {
        String result = "";
        if (ips == null || ips.isEmpty())
            return result;

        for (String ip : ips) {
            result += ip + "-";
        }
        return result;
    }

    /**
     * Reads the current stored list and returns null when it is empty or has no entry matching
     * both host and state.
     */
    public DnsReportData getDnsReportData(String host , int hijackState) {
        List<DnsReportData> dnsReportDataList = getList();
        if (dnsReportDataList == null || dnsReportDataList.isEmpty())
            return null;

        return getDnsReportData(dnsReportDataList , host , hijackState);
    }

    /**
     * Returns the first match. TextUtils.equals treats two null hosts as equal.
     */
    private DnsReportData getDnsReportData(List<DnsReportData> dnsReportDataList, String host , int hijackState) {
        DnsReportData dnsReportData = null;
        for (DnsReportData temp : dnsReportDataList) {
            if (temp == null)
                continue;

            if (TextUtils.equals(host, temp.host) && temp.state == hijackState) {
                dnsReportData = temp;
                break;
            }
        }
        return dnsReportData;
    }

    /**
     * A missing entry is created and appended to the caller's list. Because the increment comes
     * after creation, a new entry's count is 1.
     */
    private DnsReportData getDnsReportDataWithInit(List<DnsReportData> dnsReportDataList, String host , int hijackState) {
        DnsReportData dnsReportData = getDnsReportData(dnsReportDataList , host , hijackState);
        if (dnsReportData == null) {
            dnsReportData = new DnsReportData();
            dnsReportData.count = 0;
            dnsReportData.state = hijackState;
            dnsReportData.host = host;
            dnsReportDataList.add(dnsReportData);
        }

        dnsReportData.count += 1;

        return dnsReportData;
    }

    /*
    httpDns 和 localDns的结果进行合并操作
     */
    public synchronized void merge(List<DnsRecord> httpDnsIps, List<DnsRecord> localDns) {
        // Needs both lists non-empty. The host is taken from the name of the first HTTP DNS
        // record, and every record is filed under that host.
        if (persistence == null || httpDnsIps == null || httpDnsIps.isEmpty() || localDns == null || localDns.isEmpty())
            return;

        DnsRecord checkDnsRecord = httpDnsIps.get(0);
        if (checkDnsRecord == null || TextUtils.isEmpty(checkDnsRecord.getName()))
            return;
        String host = checkDnsRecord.getName();

        List<DnsReportData> dnsReportDataList = getList();
        if (dnsReportDataList == null) {
            dnsReportDataList = new ArrayList<DnsReportData>();
        }

        // The count goes up on every merge call, whether or not the two address sets overlap.
        DnsReportData dnsReportData = getDnsReportDataWithInit(dnsReportDataList, host , HIJACKSTATE);

        // Adds the new addresses into the entry's accumulated sets; it does not replace them.
        merge(dnsReportData, httpDnsIps, localDns);

        saveDnsReportData(dnsReportDataList);
    }

    public void httpDnsOk(String host) {
        okOrFail(host, HTTPDNSOK);
    }


    public void httpDnsFail(String host) {
        okOrFail(host, HTTPDNSFAIL);
    }

    /**
     * The entry returned by getDnsReportDataWithInit is never null, so the list is always saved
     * after its count goes up.
     */
    private synchronized void okOrFail(String host, int state) {
        if (persistence == null)
            return;

        List<DnsReportData> dnsReportDataList = getList();
        if (dnsReportDataList == null) {
            dnsReportDataList = new ArrayList<DnsReportData>();
        }

        DnsReportData dnsReportData = getDnsReportDataWithInit(dnsReportDataList, host , state);
        if (dnsReportData != null)
            saveDnsReportData(dnsReportDataList);
    }

    private void merge(DnsReportData dnsReportData, List<DnsRecord> httpdnsIps, List<DnsRecord> localdnsIps) {
        if (dnsReportData == null || httpdnsIps == null || localdnsIps == null)
            return;
        // Entries read back from JSON may lack these lists, so they are created on demand.
        if (dnsReportData.httpdnsIp == null)
            dnsReportData.httpdnsIp = new ArrayList<String>();

        if (dnsReportData.localdnsIp == null)
            dnsReportData.localdnsIp = new ArrayList<String>();

        mergeIp(dnsReportData.httpdnsIp, httpdnsIps);
        mergeIp(dnsReportData.localdnsIp, localdnsIps);

    }

    private void mergeIp(List<String> ips, List<DnsRecord> ipList) {
        if (ipList == null || ips == null)
            return;

        String ip = "";
        for (DnsRecord dnsRecord : ipList) {
            ip = dnsRecord.getAddress();
            if (TextUtils.isEmpty(ip))
                continue;

            // Skips addresses already present, so each list holds distinct addresses in first-seen
            // order.
            if (ipInList(ip, ips))
                continue;

            ips.add(ip);
        }
    }

    private boolean ipInList(String ip, List<String> ips) {
        boolean result = false;
        if (TextUtils.isEmpty(ip) || ips == null || ips.isEmpty())
            return result;

        for (String temp : ips) {
            if (TextUtils.equals(temp, ip)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Serializes the whole list and passes it to save(), which replaces what is stored.
     */
    private synchronized void saveDnsReportData(List<DnsReportData> dnsReportDataList) {
        if (persistence != null) {
            Gson gson = new Gson();
            String json = null;
            try {
                json = gson.toJson(dnsReportDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            persistence.save(json);
        }
    }

    /**
     * Builds records that carry only an address; the name is left unset and empty host addresses
     * are skipped.
     */
    public static List<DnsRecord> getListFormInetAddress(List<InetAddress> inetAddressList) {
        List<DnsRecord> dnsRecordList = new ArrayList<DnsRecord>();
        for (InetAddress inetAddress : inetAddressList) {
            String ip = inetAddress.getHostAddress();
            if (TextUtils.isEmpty(ip))
                continue;

            DnsRecord dnsRecord = new DnsRecord();
            dnsRecord.setAddress(ip);
            dnsRecordList.add(dnsRecord);
        }

        return dnsRecordList;
    }

    /**
     * InetAddress.getAllByName blocks while it resolves. The method returns null for an empty host
     * or when resolution fails.
     */
    public static List<InetAddress> getInetAddresses(final String host) {
        List<InetAddress> result = null;
        if (TextUtils.isEmpty(host))
            return result;

        try {
            result = Arrays.asList(InetAddress.getAllByName(host));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return result;
    }

}
