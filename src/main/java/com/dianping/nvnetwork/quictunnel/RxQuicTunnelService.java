/*
 * Exposes a QUIC tunnel as an RxHttpService. exec wraps each Request in an Observable. On
 * subscription it converts the request to a TunnelRequest and sends it with a QuSession that holds
 * the subscriber. createSession stores the request on that same session object. dispatchDone
 * converts the TunnelResponse into a Response and emits it once through the session, followed by
 * onCompleted. The static initializer starts one background HandlerThread shared by every instance
 * for scheduled runnables, loads the native library, and records in isQuicOk whether sending is
 * possible.
 */
package com.dianping.nvnetwork.quictunnel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class RxQuicTunnelService extends QuicTunnel implements RxHttpService {

    /**
     * Shared by every instance: scheduleRun and unscheduleRun post to and remove from this single
     * looper thread.
     */
    private static Handler handler;
    /**
     * Written only by the static initializer; while false, send fails every request instead of
     * passing it to the base tunnel.
     */
    private static boolean isQuicOk = false;

    static {
        // The thread is created and started whether or not the library loads, and nothing here
        // quits it, so scheduling always has a live looper.
        HandlerThread handlerThread = new HandlerThread("quic_tunnel_handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        try {
            // Catching Throwable is needed because a failed native load raises
            // UnsatisfiedLinkError, an Error and not an Exception.
            System.loadLibrary("net-quic");
            isQuicOk = true;
            if (NVGlobal.monitorService() != null) {
                // The 200 passed here marks a successful load, and the -200 in the catch branch
                // marks a failed one.
                NVGlobal.monitorService().pv4(0, "quic_load", NVGlobal.networHelper().getNetworkType(), 5, 200, 0, 0, 0, null, "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            isQuicOk = false;
            if (NVGlobal.monitorService() != null) {
                NVGlobal.monitorService().pv4(0, "quic_load", NVGlobal.networHelper().getNetworkType(), 5, -200, 0, 0, 0, null, "");
            }
        }
    }


    public RxQuicTunnelService(Context context) {
        super(context);
    }

    @Override
    public void send(TunnelRequest rundata, int clientTimeout, Object callback) {
        // Without the native library nothing is sent, and the session's subscriber receives an
        // error.
        if (!isQuicOk) {
            // Only a QuSession callback can be told of the failure; any other callback type gets
            // no notification at all.
            if (callback instanceof QuSession) {
                Subscriber<? super Response> subscriber = ((QuSession) callback).subscriber;
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.onError(new IllegalStateException("quic library not loaded"));
                }
            }
            return;
        }
        super.send(rundata, clientTimeout, callback);
    }

    @Override
    public Session createSession(TunnelRequest rundata, Object callback) {
        // The callback must be the QuSession built by exec, or this cast throws
        // ClassCastException; storing the request lets post and dispatchDone read its id and url.
        QuSession quSession = (QuSession) callback;
        quSession.request = rundata;
        return quSession;
    }

    @Override
    public void scheduleRun(Runnable runnable, long timeout) {
        handler.postDelayed(runnable, timeout);
    }

    @Override
    public void unscheduleRun(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void dispatchDone(Session session) {
        // A missing response or a status of zero or below takes the error path. Example: a null
        // resp gives status -150 with error "null", and a resp with status 0 gives the converted
        // response with success false. Both paths set source 1 and the peer ip before posting.
        QuSession qsession = (QuSession) session;
        String ip = null;
        InetSocketAddress inetSocketAddress = getQuicAddress();
        if (inetSocketAddress != null) {
            // ip stays null when getQuicAddress returns null, and the Response carries that null.
            ip = inetSocketAddress.getAddress().getHostAddress();
        }
        if (qsession.resp == null || qsession.resp.statusCode <= 0) {
            Response httpResponse;
            if (qsession.resp == null) {
                httpResponse = new Response.Builder().statusCode(-150).error("null").build();
            } else {
                httpResponse = transferResponse(qsession.resp);
            }
            httpResponse.source = 1;
            httpResponse.ip = ip;
            qsession.post(httpResponse);
        } else {
            // An oversized response body is only reported to the monitor; it is still converted
            // and delivered like any other.
            if (qsession.resp.body != null && qsession.resp.body.length > NVGlobalConfig.instance().getMaxbodylength()) {
                if (NVGlobal.monitorService() != null) {
                    NVGlobal.monitorService().pv4(0, "tunnel_big_request", NVGlobal.networHelper().getNetworkType(), 5, 200, 0, qsession.resp.body.length, (int) (timestamp() - qsession.startTime), null, qsession.request.url);
                }
            }
            final Response httpResponse = transferResponse(qsession.resp);
            httpResponse.source = 1;
            httpResponse.ip = ip;
            qsession.post(httpResponse);
        }
    }

    private Response transferResponse(TunnelResponse tunnelResponse) {
        HashMap<String, String> headers = null;
        // Null tunnel headers give null Response headers rather than an empty map; optString turns
        // each value into its string form.
        if (tunnelResponse.headers != null) {
            headers = new HashMap<>();
            Iterator<String> keys = tunnelResponse.headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headers.put(key, tunnelResponse.headers.optString(key));
            }
        }
        // The status alone decides the outcome. Example: 200 gives success true and no error,
        // while 0 or -1 gives success false and error "error".
        final Response httpResponse = new Response.Builder()
                .tunnel(5)
                .statusCode(tunnelResponse.statusCode)
                .result(tunnelResponse.body)
                .headers(headers)
                .error(tunnelResponse.statusCode <= 0 ? "error" : null)
                .success(tunnelResponse.statusCode > 0).build();
        return httpResponse;
    }

    @Override
    public void log(String msg) {
        Log.d("quicTunnelService", msg);
    }

    @Override
    public Observable<Response> exec(final Request req) {
        // Nothing is sent until subscription, and each subscription builds and sends its own
        // tunnel request. If the subscriber is already gone, only a debug log is written.
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    TunnelRequest tunnelData = createRequest(req);
                    tunnelData.isNeedEncrypt = false;
                    QuSession quSession = new QuSession(req, subscriber);
                    RxQuicTunnelService.this.send(tunnelData, defaultClientTimeout(), quSession);
                } else {
                    unsubscribed(400);
                }
            }
        });
    }

    /**
     * Pairs the caller's Request with its subscriber; the inherited request field is filled in by
     * createSession.
     */
    private class QuSession extends Session {
        Request httpReq;
        Subscriber<? super Response> subscriber;

        public QuSession(Request httpReq, Subscriber<? super Response> subscriber) {
            this.httpReq = httpReq;
            this.subscriber = subscriber;
        }

        /**
         * Emits at most one response and then completes. If the subscriber is gone, the tunnel
         * request is aborted by its id instead, which relies on createSession having set request.
         */
        public void post(final Response response) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            } else {
                abort(request.id);
                unsubscribed(200);
            }
        }
    }

    private TunnelRequest createRequest(Request req) {
        InputStream in = req.input();
        final TunnelRequest rundata = new TunnelRequest();
        rundata.id = req.reqId();
        rundata.method = req.method();
        rundata.url = req.url();
        rundata.zip = req.zip();

        // The debug-only header is added before the headers are copied, so it is included in the
        // tunnel headers.
        if (NVGlobal.debug()) {
            req.addHeaders("MKTunnelType", "quic");
        }
        // Read after addHeaders, which puts the header on a new map.
        HashMap<String, String> headers = req.headers();

        if (headers != null) {
            JSONObject jo = new JSONObject();
            try {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    jo.put(e.getKey(), e.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rundata.headers = jo;
        }

        rundata.buffer = transferBody(in);

        // An oversized request body is reported but still sent unchanged.
        if (rundata.buffer != null && rundata.buffer.length > NVGlobalConfig.instance().getMaxbodylength()) {
            if (NVGlobal.monitorService() != null) {
                NVGlobal.monitorService().pv4(0,"tunnel_big_request", NVGlobal.networHelper().getNetworkType(), 5, 400, rundata.buffer.length, 0, 0, null, rundata.url);
            }
        }

        return rundata;
    }

    /**
     * Reads the whole stream into memory. Null input returns null. An exception while reading or
     * resetting is thrown on, so exec fails the request rather than sending it without its body.
     */
    private byte[] transferBody(InputStream in) {
        if (in == null) {
            return null;
        }

        try {
            // Marking with Integer.MAX_VALUE lets the reset after a full read rewind the whole
            // body, so the same input can be read again later.
            if (in.markSupported()) {
                in.mark(Integer.MAX_VALUE);
            }
            int inStreamLen = in.available();
            // available() only sizes the initial buffer. Example: a stream reporting 0 starts at
            // 4096 bytes, and the buffer grows as needed.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(inStreamLen <= 0 ? 4096 : inStreamLen);
            byte[] buff = new byte[4096];
            int len;
            while ((len = in.read(buff)) != -1) {
                bout.write(buff, 0, len);
            }

            if (in.markSupported()) {
                in.reset();
            }

            return bout.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("request body unreadable", e);
        }
    }

    /**
     * Emits an interim Response with status 9999 without completing, so the subscriber can still
     * receive the final response from post.
     */
    @Override
    protected void handlerRequestAlreadySendToServer(Session session) {
        if (session instanceof QuSession){
            QuSession quSession = (QuSession)session;
            if (quSession.subscriber != null && !quSession.subscriber.isUnsubscribed()) {
                quSession.subscriber.onNext(new Response.Builder().statusCode(9999).build());
            }
        }
    }

    /**
     * type only tells call sites apart in the debug log: 400 comes from exec, and 200 comes from
     * post.
     */
    private void unsubscribed(int type) {
        if (NVGlobal.debug()) {
            log("quic_tunnel_unsubscribed" + type);
        }
    }
}
