/*
 * Checks whether a host is reachable by running the system ping command with five packets and
 * parsing its summary into a PingResult. pingAsync queues that work on the shared single
 * background thread and writes the result to the Logan log as JSON, so callers never wait on the
 * ping.
 */
package com.dianping.horai.locallan.connect;

import android.text.TextUtils;

import com.dianping.horai.locallan.SingleBackService;
import com.dianping.networklog.Logan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingUtils {

    public static void pingAsync(final String url) {
        // Exceptions from the ping or from serialisation are logged as text instead of reaching
        // the worker thread.
        SingleBackService.getInstance().handleEvent(() -> {
            try {
                PingResult pingResult = ping(url);
                Logan.w("ping:" + GsonUtil.GsonString(pingResult), 2);
            } catch (Exception e) {
                Logan.w("ping:" + e.getMessage(), 2);
            }
        });


    }

    /**
     * 该方案执行需要增加网络权限
     * <uses-permission android:name="android.permission.INTERNET"/>
     */
    public static PingResult ping(String url) {
        PingResult pr = new PingResult();
        pr.setUrl(url);
        String line = "";
        Process process = null;
        BufferedReader br = null;
        try {
            // -c 0-5
            process = Runtime.getRuntime().exec("ping -c 5 " + url);
            // Waits for ping to exit before reading its output; exit status 0 marks success below.
            int status = process.waitFor();
            InputStream inputStream = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                // Drops the per-reply lines, which begin with the 64-byte reply size, and keeps
                // the header and summary.
                if (!line.startsWith("64")) {
                    sb.append(line);
                }
            }
            formatInformation(pr, sb.toString());
            if (status == 0) {
                pr.setSuccess(true);
                pr.setInfo("ping " + url + " success " + sb.toString());
            } else {
                pr.setSuccess(false);
                pr.setInfo("ping " + url + " failed " + sb.toString());
            }
            pr.setInfo(sb.toString());
            return pr;
        } catch (Exception e) {
            e.printStackTrace();
            pr.setSuccess(false);
            pr.setInfo("ping " + url + " exception " + e.toString());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return pr;
    }

    private static void formatInformation(PingResult pr, String information) {
        if (pr == null || TextUtils.isEmpty(information)) {
            return;
        }
        // Takes the text between "received," and the first "%" as the loss, so "5 packets
        // transmitted, 5 received, 0% packet loss" gives "0" after trimming.
        String packageData = information.substring(information.indexOf("received,") + 9,
                information.indexOf("%"));
        // When errors are reported, as in "5 received, +2 errors, 40% packet loss", the first cut
        // is " +2 errors, 40", so the loss is re-cut after "errors," to give "40".
        if (packageData.contains("errors,")) {
            packageData = information.substring(information.indexOf("errors,") + 7,
                    information.indexOf("%"));
        }
        pr.setPackageLoss(packageData.trim());
        if (information.contains("avg")) {
            // The fifth slash-separated field is the average, so "rtt min/avg/max/mdev =
            // 1.1/2.2/3.3/0.4 ms" gives "2.2".
            pr.setAvg(information.split("/")[4]);
        } else {
            pr.setAvg("0");
        }
    }
}
