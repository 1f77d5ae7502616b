package com.meituan.android.httpdns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * counts failures of error number 2 per host; a host stops using httpDns
 * once it has failed three times
 */

class FailedDowngrade {



    //store the failed times for each host
    private final List<MyPair<String, Integer>> hostList = Collections.synchronizedList(new ArrayList<MyPair<String, Integer>>());

    public synchronized boolean useHttpDns(String host) {
        MyPair<String, Integer> current = getCurrent(host);
        // A null or empty host is refused. Counts 0 to 2 allow httpDns, so the third failure with
        // error 2 ends it.
        return current != null && current.second < 3;
    }

    public synchronized void httpDnsFail(String host, int errorNumber) {
        // Looking up an unseen host adds its entry with zero failures, even here.
        MyPair<String, Integer> current = getCurrent(host);
        if (current == null) {
            return;
        }
        // Only error number 2 counts toward downgrade; any other number leaves the count
        // unchanged.
        switch (errorNumber) {
            case 2: {
                current.second += 1;
                break;
            }
        }

    }

    private synchronized MyPair<String, Integer> getCurrent(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        //find the entry of this host, or create one with no failures
        for (int i = 0; i < hostList.size(); i++) {
            MyPair<String, Integer> myPair = hostList.get(i);
            if (myPair != null && TextUtils.equals(host, myPair.first)) {
                return myPair;
            }
        }
        MyPair<String, Integer> myPair = new MyPair<>(host, 0);
        hostList.add(myPair);
        return myPair;
    }


    class MyPair<F, S> {
        public F first;
        public S second;

        public MyPair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }

}
