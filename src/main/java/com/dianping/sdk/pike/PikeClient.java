/*
 * Keeps one push link per business id. start spawns a daemon worker thread that loops: connect
 * opens the socket, writes the login as the first frame and reads one packet per line until the
 * link drops, then the worker waits up to 5 s on the shared RETRY lock before trying again.
 * onPacket routes login replies and pushed messages to the listeners through the main-thread
 * Handler, and matches every other packet to the pending map that send fills. stop clears started
 * and closes the socket; running() ties each loop to the current worker, so a thread from an
 * earlier start winds down by itself.
 */
package com.dianping.sdk.pike;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.sdk.pike.auth.AuthenticationListener;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.packet.AddAliasReplyBean;
import com.dianping.sdk.pike.packet.AddAliasSendBean;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.BaseSendBean;
import com.dianping.sdk.pike.packet.LoginReplyBean;
import com.dianping.sdk.pike.packet.LoginSendBean;
import com.dianping.sdk.pike.packet.MessageDownReplyBean;
import com.dianping.sdk.pike.packet.MessageDownSendBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikePackageGenerator;
import com.dianping.sdk.pike.util.GsonUtils;
import com.dianping.sdk.pike.util.PikeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push client of one business id. It keeps a plain TCP connection to the push server (system
 * property horai.push.address, host:port), logs in with the business id, union id and alias, and
 * hands each pushed message to the receiver on the main thread, then acks it. Each frame is one
 * line: a Packet in the JSON form of PikePackageGenerator, its "d" holding the bean's JSON.
 * There is one client per business id: newClient hands back the existing one.
 */
public class PikeClient {
    private static final String TAG = "pike";
    private static final String DEFAULT_ADDRESS = "127.0.0.1:9010";
    private static final long RETRY_MILLIS = 5000;
    /**
     * Keyed by business id and only ever added to; its lock also covers the walk in sendOnAnyLink.
     */
    private static final Map<String, PikeClient> CLIENTS = new HashMap<>();
    /** what a client whose link is down waits on before it tries again */
    private static final Object RETRY = new Object();

    private final PikeConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PikePackageGenerator generator = new PikePackageGenerator(false);
    /** sent requests that wait for their reply, by request id */
    private final Map<String, PendingReply> pending = new ConcurrentHashMap<>();
    private volatile String alias;
    private volatile AuthenticationListener authenticationListener;
    private volatile MessageReceiver messageReceiver;
    private volatile boolean started;
    /** the link thread of the current start */
    private volatile Thread worker;
    private volatile Socket socket;
    private volatile OutputStream out;

    private PikeClient(PikeConfig config) {
        this.config = config;
        this.alias = config.getAlias();
    }

    public static PikeClient newClient(Context context, PikeConfig config) {
        synchronized (CLIENTS) {
            // A second call for the same business id gets the first client back; the new config
            // and context are ignored.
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
                // The loop ends when stop clears started, when a later start installs another
                // worker, or when the wait is interrupted.
                while (running()) {
                    connect();
                    if (running()) {
                        try {
                            synchronized (RETRY) {
                                // Waits 5000 ms after every link that ends or fails; retryNow
                                // wakes each waiting client early.
                                RETRY.wait(RETRY_MILLIS);
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "pike-" + config.getBzId());
        // Set before thread.start, so the new thread's first running() check already finds itself
        // as the worker.
        worker = thread;
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The clients whose link is down try again at once, as when the network comes back.
     */
    public static void retryNow() {
        synchronized (RETRY) {
            RETRY.notifyAll();
        }
    }

    public synchronized void stop() {
        // Clearing started and out first makes running() false for the worker, so its finally
        // block leaves pending alone, and new sends fail at once with ERROR_CODE_TUNNEL_CLOSED.
        started = false;
        out = null;
        // Closing the socket makes the worker's blocking connect or readLine throw, which ends
        // that link; a worker in the retry wait exits when the wait runs out.
        closeSocket();
        // Pending replies are taken now and failed later on the main thread, each with
        // ERROR_CODE_TUNNEL_CLOSED.
        final List<PendingReply> dropped = takePending();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                failPending(dropped);
            }
        });
    }

    /** whether the calling thread is the link thread of the started client */
    private boolean running() {
        // Comparing threads, not just the flag, lets a worker of an earlier start that is still
        // unwinding after a stop and start see itself as stopped.
        return started && worker == Thread.currentThread();
    }

    /**
     * Adds the alias on the link; a later login carries it too.
     */
    public void addAlias(String alias) {
        // Stored before the send, so even when the link is down and the send fails, the next login
        // carries this alias.
        this.alias = alias;
        AddAliasSendBean bean = new AddAliasSendBean();
        bean.bizId = config.getBzId();
        bean.alias = alias;
        bean.opType = 0;
        // The reply is matched and logged, but there is no callback for it to reach.
        send(bean, AddAliasReplyBean.class, null);
    }

    /**
     * Sends the bean on the link of any connected client; without one the callback fails at once.
     */
    static void sendOnAnyLink(BaseSendBean bean, Class<? extends BaseReplyBean> replyClass, CommonCallback callback) {
        synchronized (CLIENTS) {
            for (PikeClient client : CLIENTS.values()) {
                // out is set only while a link is open, its login possibly still pending; HashMap
                // order decides which client is used when several are.
                if (client.out != null) {
                    client.send(bean, replyClass, callback);
                    return;
                }
            }
        }
        // callback is used without a null check, so callers must pass one.
        callback.onFailed(PikeConstant.ERROR_CODE_PIKE_SERVICE_NOT_STARTED, "no pike link");
    }

    private void connect() {
        String address = System.getProperty("horai.push.address", DEFAULT_ADDRESS);
        // The host is everything before the last colon, so host:9010 gives host and port 9010. An
        // address without a colon makes substring throw inside the try, so it counts as a failed
        // connect.
        int colon = address.lastIndexOf(':');
        Socket s = new Socket();
        try {
            synchronized (this) {
                // Checked under the lock stop holds: either stop runs later and closes this
                // socket, or this attempt returns before connecting.
                if (!running()) {
                    return;
                }
                socket = s;
            }
            s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 10000);
            synchronized (this) {
                // Checked again because stop may have run during the blocking connect of up to 10
                // s.
                if (!running()) {
                    return;
                }
                // out is set and the login written while holding the lock that send writes under,
                // so the login is the first frame on every new link.
                out = s.getOutputStream();
                LoginSendBean login = new LoginSendBean();
                login.appId = PikeGlobal.getAppId();
                login.unionId = PikeGlobal.unionid();
                login.bizId = config.getBzId();
                login.alias = alias;
                // No reply class: the login reply is handled by the CMD_LOGIN_REPLY branch of
                // onPacket, not by the pending map.
                send(login, null, null);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String line;
            // running() is checked per line, so after stop the loop ends at the next line even if
            // more data arrives; null from readLine means the server closed the link.
            while (running() && (line = in.readLine()) != null) {
                onPacket(generator.parseSendPacketFromBuffer(line.getBytes()));
            }
        } catch (Exception e) {
            Log.d(TAG, config.getBzId() + " - connection to " + address + " failed: " + e.getMessage());
            // After stop the exception comes from the closed socket itself, so it is not reported
            // as an auth failure.
            if (running()) {
                onAuth(false, e.getMessage());
            }
        } finally {
            List<PendingReply> dropped = null;
            synchronized (this) {
                // Only the current worker clears out and fails pending: after a stop, stop has
                // taken them already, and after a restart they belong to the new link.
                if (running()) {
                    out = null;
                    dropped = takePending();
                }
            }
            try {
                // Runs on every exit, the early returns included, so the socket of this attempt is
                // closed each time.
                s.close();
            } catch (Exception ignored) {
            }
            if (dropped != null) {
                failPending(dropped);
            }
        }
    }

    private void onPacket(Packet packet) {
        if (packet == null) {
            return;
        }
        if (packet.command == Packet.CMD_LOGIN_REPLY) {
            // A not-ok status is reported as an auth failure with the text login refused; nothing
            // here closes the link in either case.
            onAuth(GsonUtils.fromJson(packet.data, LoginReplyBean.class).isStatusOk(), "login refused");
        } else if (packet.command == Packet.CMD_MESSAGE_DOWN_REPLY) {
            MessageDownReplyBean down = GsonUtils.fromJson(packet.data, MessageDownReplyBean.class);
            // A message for another business id is neither delivered nor acked.
            if (config.getBzId().equals(down.bizId)) {
                onMessage(down);
                MessageDownSendBean ack = new MessageDownSendBean();
                ack.messageId = down.messageId;
                ack.bzid = down.bizId;
                ack.status = MessageDownSendBean.SUCCESS;
                // onMessage only posts to the main thread, so the ack can go out before the
                // receiver has run.
                send(ack, null, null);
            }
        } else {
            // Every other command counts as a reply; removing by requestId turns a repeated reply
            // into a no-op, and an unknown id is ignored.
            PendingReply request = pending.remove(packet.requestId);
            if (request != null) {
                BaseReplyBean reply = GsonUtils.fromJson(packet.data, request.replyClass);
                CommonCallback callback = request.callback;
                Log.d(TAG, config.getBzId() + " - reply " + packet.command + " ok " + reply.isStatusOk());
                // Reply callbacks run on the link thread, unlike the auth and message listeners,
                // which go through the main Handler.
                if (callback != null && reply.isStatusOk()) {
                    callback.onSuccess(packet.data);
                } else if (callback != null) {
                    callback.onFailed(PikeConstant.NO_OK_CODE, packet.data);
                }
            }
        }
    }

    /**
     * Writes the bean's packet as one line; a reply to it goes to the callback.
     */
    private void send(BaseSendBean bean, Class<? extends BaseReplyBean> replyClass, CommonCallback callback) {
        String requestId = PikeUtils.generatePikeRequestId();
        bean.onSendStart(requestId);
        if (replyClass != null) {
            // Registered before the write, so a reply that arrives quickly still finds its entry.
            pending.put(requestId, new PendingReply(replyClass, callback));
        }
        // out is read once: if stop nulls it meanwhile, this send goes on with the stream it
        // already holds.
        OutputStream o = out;
        try {
            if (o == null) {
                throw new java.io.IOException("not connected");
            }
            synchronized (this) {
                // The lock keeps each frame and its newline together when several threads send at
                // once, and holds any send back until a login being written is out.
                o.write(generator.generateSendPacket(requestId, bean).buffer);
                o.write('\n');
                o.flush();
            }
        } catch (Exception e) {
            // Removing the entry here means the callback fails once, now and on the sending
            // thread, and not again when the link drops.
            pending.remove(requestId);
            Log.d(TAG, config.getBzId() + " - send " + bean.command() + " failed: " + e.getMessage());
            if (callback != null) {
                callback.onFailed(PikeConstant.ERROR_CODE_TUNNEL_CLOSED, e.getMessage());
            }
        }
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
                    // The success info holds only the bzId entry.
                    Map<String, String> info = new HashMap<>();
                    info.put("bzId", config.getBzId());
                    listener.onAuthSuccess(info);
                } else {
                    listener.onAuthFailure(PikeConstant.ERROR_CODE_BIZ_AUTH_FAIL, msg);
                }
            }
        });
    }

    private void onMessage(MessageDownReplyBean down) {
        final PikeRecvMessage message = new PikeRecvMessage();
        message.setBzId(down.bizId);
        message.setMessageId(down.messageId);
        message.setMessage(down.message);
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

    private static final class PendingReply {
        final Class<? extends BaseReplyBean> replyClass;
        final CommonCallback callback;

        PendingReply(Class<? extends BaseReplyBean> replyClass, CommonCallback callback) {
            this.replyClass = replyClass;
            this.callback = callback;
        }
    }

    /**
     * Entries without a callback are dropped silently; removing while walking the key set is
     * allowed for a ConcurrentHashMap.
     */
    private List<PendingReply> takePending() {
        List<PendingReply> dropped = new ArrayList<>();
        for (String id : pending.keySet()) {
            // remove returns null when the reader thread matched this reply meanwhile, so such a
            // reply is not failed as well.
            PendingReply request = pending.remove(id);
            if (request != null && request.callback != null) {
                dropped.add(request);
            }
        }
        return dropped;
    }

    private static void failPending(List<PendingReply> dropped) {
        for (PendingReply request : dropped) {
            // No null check needed, as takePending keeps only entries that have a callback.
            request.callback.onFailed(PikeConstant.ERROR_CODE_TUNNEL_CLOSED, "connection closed");
        }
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
