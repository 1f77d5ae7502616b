package com.dianping.sharkpush;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push client: keeps one long link to the push server (settings horai.sharkpush.host and
 * horai.sharkpush.port) and hands each push to the callbacks registered for its command.
 * <p>
 * The link carries text lines. The client sends "REGISTER cmd" for each registered command and
 * "UNIONID id"; the server sends "PUSH cmd base64(data)". A lost link is retried every 5 s, and at
 * once when the network comes back.
 */
public class SharkPush {

    public static boolean DEBUG = false;

    private static final int MSG_NETWORK_CONNECTED = 1004;
    private static final long RETRY_DELAY = 5000;

    private static final List<SharkPushRequest> requests = new CopyOnWriteArrayList<>();
    private static final Object lock = new Object();
    private static volatile String unionid;
    private static volatile Socket socket;
    private static Thread linkThread;

    public static synchronized void init() {
        if (linkThread != null) {
            return;
        }
        Context context = NVGlobal.context();
        if (context != null) {
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_NETWORK_CONNECTED) {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                }
            };
            context.registerReceiver(new NetworkChangeReceiver(handler),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        linkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                keepLink();
            }
        }, "sharkpush-link");
        linkThread.setDaemon(true);
        linkThread.start();
    }

    public static void registerPush(String cmd, boolean useGlobalLongLink, boolean callbackOnMainThread,
                                    SharkPushRequest.PushCallback callback) {
        SharkPushRequest request = new SharkPushRequest(cmd, 0, useGlobalLongLink, callbackOnMainThread, callback);
        if (!requests.contains(request)) {
            requests.add(request);
            send("REGISTER " + cmd);
        }
    }

    public static void updateUnionid(String id) {
        unionid = id;
        send("UNIONID " + id);
    }

    private static void keepLink() {
        String host = System.getProperty("horai.sharkpush.host", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("horai.sharkpush.port", "8092"));
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), 10000);
                socket = s;
                Logan.w("SharkPush connected " + host + ":" + port, 11);
                if (unionid != null) {
                    send("UNIONID " + unionid);
                }
                for (SharkPushRequest request : requests) {
                    send("REGISTER " + request.cmd());
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    onLine(line);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    android.util.Log.d("SharkPush", "link down: " + e);
                }
            }
            socket = null;
            synchronized (lock) {
                try {
                    lock.wait(RETRY_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static void onLine(String line) {
        String[] parts = line.trim().split(" ", 3);
        if (parts.length < 2 || !"PUSH".equals(parts[0])) {
            return;
        }
        final String cmd = parts[1];
        byte[] decoded;
        try {
            decoded = parts.length > 2 ? Base64.decode(parts[2], Base64.DEFAULT) : new byte[0];
        } catch (IllegalArgumentException e) {
            decoded = null;
        }
        final byte[] data = decoded;
        Logan.w("SharkPush received cmd " + cmd, 11);
        for (final SharkPushRequest request : requests) {
            if (!cmd.equals(request.cmd())) {
                continue;
            }
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    if (data == null) {
                        request.callback().onError(cmd, -1, "bad push data");
                    } else {
                        request.callback().onReceive(cmd, data);
                    }
                }
            };
            if (request.callbackOnMainThread()) {
                new Handler(Looper.getMainLooper()).post(deliver);
            } else {
                deliver.run();
            }
        }
    }

    private static void send(String line) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (SharkPush.class) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
            if (DEBUG) {
                android.util.Log.d("SharkPush", "send failed: " + e);
            }
        }
    }
}
