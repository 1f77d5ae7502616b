package com.dianping.sdk.pike;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.sdk.pike.auth.AuthenticationListener;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The push client of one business id. It keeps a connection to the push server (system property
 * horai.push.address, host:port), logs in with the business id and union id, and hands each
 * pushed message to the receiver on the main thread. Frames are JSON lines:
 * {"cmd":"login","bzId","unionId","appId"} up, {"cmd":"auth","ok","msg"} and
 * {"cmd":"message","bzId","messageId","message"} down, {"cmd":"ack","messageId"} up.
 * There is one client per business id: newClient hands back the existing one.
 */
public class PikeClient {
    private static final String TAG = "pike";
    private static final String DEFAULT_ADDRESS = "127.0.0.1:9010";
    private static final long RETRY_MILLIS = 5000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, PikeClient> CLIENTS = new HashMap<>();

    private final PikeConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AuthenticationListener authenticationListener;
    private volatile MessageReceiver messageReceiver;
    private volatile boolean started;
    private volatile Socket socket;

    private PikeClient(PikeConfig config) {
        this.config = config;
    }

    public static PikeClient newClient(Context context, PikeConfig config) {
        synchronized (CLIENTS) {
            PikeClient client = CLIENTS.get(config.getBzId());
            if (client == null) {
                client = new PikeClient(config);
                CLIENTS.put(config.getBzId(), client);
            }
            return client;
        }
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        this.authenticationListener = listener;
    }

    public void setMessageReceiver(MessageReceiver receiver) {
        this.messageReceiver = receiver;
    }

    /**
     * Starts the connection once; a started client ignores further starts.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (started) {
                    connect();
                    if (started) {
                        try {
                            Thread.sleep(RETRY_MILLIS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "pike-" + config.getBzId());
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        started = false;
        closeSocket();
    }

    private void connect() {
        String address = System.getProperty("horai.push.address", DEFAULT_ADDRESS);
        int colon = address.lastIndexOf(':');
        try {
            Socket s = new Socket();
            socket = s;
            s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 10000);
            OutputStream out = s.getOutputStream();
            send(out, new JSONObject().put("cmd", "login").put("bzId", config.getBzId())
                    .put("unionId", PikeGlobal.unionid()).put("appId", PikeGlobal.getAppId()));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            String line;
            while (started && (line = in.readLine()) != null) {
                JSONObject frame = new JSONObject(line);
                String cmd = frame.optString("cmd");
                if ("auth".equals(cmd)) {
                    onAuth(frame.optBoolean("ok"), frame.optString("msg"));
                } else if ("message".equals(cmd) && config.getBzId().equals(frame.optString("bzId"))) {
                    onMessage(frame);
                    send(out, new JSONObject().put("cmd", "ack").put("messageId", frame.optString("messageId")));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, config.getBzId() + " - connection to " + address + " failed: " + e.getMessage());
            if (started) {
                onAuth(false, e.getMessage());
            }
        } finally {
            closeSocket();
        }
    }

    private void send(OutputStream out, JSONObject frame) throws java.io.IOException {
        out.write((frame.toString() + "\n").getBytes(UTF_8));
        out.flush();
    }

    private void onAuth(final boolean ok, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AuthenticationListener listener = authenticationListener;
                if (listener == null) {
                    return;
                }
                if (ok) {
                    Map<String, String> info = new HashMap<>();
                    info.put("bzId", config.getBzId());
                    listener.onAuthSuccess(info);
                } else {
                    listener.onAuthFailure(PikeConstant.ERROR_CODE_BIZ_AUTH_FAIL, msg);
                }
            }
        });
    }

    private void onMessage(JSONObject frame) {
        final PikeRecvMessage message = new PikeRecvMessage();
        message.setBzId(frame.optString("bzId"));
        message.setMessageId(frame.optString("messageId"));
        message.setMessage(frame.optString("message").getBytes(UTF_8));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageReceiver receiver = messageReceiver;
                if (receiver != null) {
                    receiver.onMessageReceived(Collections.singletonList(message));
                }
            }
        });
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }
}
