/*
 * Runs one tunnel connection over a QuicClient, turning tunnel requests into framed protocol
 * packets and rebuilding framed packets read from QUIC streams into responses for the owning
 * QuicTunnel. The caller calls connect, which creates the client with quicEventCallback. The
 * client then reports error, writable, closed, read, crypto-complete and migration events through
 * processQuicEvent, which updates this object's state and notifies the tunnel. Client setup,
 * writes and closing are serialized on quicObject, while waitConn and the writable event meet on
 * waitObject. Incoming bytes go through a resumable parser whose fields persist between read
 * events, so a frame split across callbacks is finished later.
 */
package com.dianping.nvnetwork.quictunnel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.netquic.QuicConfigSetting;
import com.dianping.netquic.QuicEventCallback;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class QuicTunnelConnection {
    private static final String TAG = "QuicTunnelConnection";
    /**
     * Upper bound on each read request and on the initial content buffer; larger bodies are read
     * in several chunks and the buffer grows as needed.
     */
    private static final int READ_CHUNK_SIZE = 8 * 1024;
    /**
     * Lock guarding mQuicClient and mQuicAddr in connect, write and closeConnection.
     */
    private Object quicObject = new Object();
    private QuicClient mQuicClient;
    /**
     * Value from getQuicClientAddr after startConnection; zero means connect has not produced one,
     * and write and closeConnection test it before using mQuicClient.
     */
    private long                mQuicAddr;
    private SocketAddress address;
    private QuicTunnel tunnel;
    private SocketSecureManager secureManager;
    /**
     * Set true by connectFailed and by the closed event, and false again by connectSuccess;
     * closeConnection returns early while it is true.
     */
    private boolean closed = false;
    private long connectStartTime = 0;
    /**
     * Becomes true on the writable event and false on connection error or close; read by
     * isWritable.
     */
    private boolean mCanWrite = false;
    /**
     * Stays -1 unless a server packet records -160 or -167 before the close; connectionClosed
     * substitutes -152 when it is still -1.
     */
    private int failCode = -1;
    private Context context;
    private Object waitObject = new Object();
    /**
     * Atomic, so concurrent increments through the counter methods are not lost.
     */
    private AtomicInteger ack_timeout_times = new AtomicInteger(0);

    public QuicTunnelConnection(SocketAddress address,QuicTunnel tunnel, Context context){
        this.address = address;
        this.tunnel = tunnel;
        this.context = context;
        // A secure manager is created per connection and configured from the global signing
        // setting before any packet is built.
        this.secureManager = SocketSecureManager.newInstance();
        secureManager.enableSignB2key(NVGlobalConfig.instance().isSignB2key());
    }
    public SocketAddress getAddress(){
        return address;
    }

    /**
     * Yields an empty string when the address is null or not an InetSocketAddress, so monitor
     * reports get a string either way.
     */
    private String getIp(){
        if(address != null && address instanceof InetSocketAddress){
            return ((InetSocketAddress)address).getAddress().getHostAddress();
        }
        return "";
    }
    /**
     * Packs method, headers, url, id and, only when positive, timeout into a short-keyed JSON
     * header, then sends it with the request body as an HTTP_REQUEST packet. Null headers become
     * an empty object so the h key is always present.
     */
    public void send(TunnelRequest request) throws JSONException {
        JSONObject secureObj = new JSONObject();
        secureObj.put("m",request.method);
        secureObj.put("h", request.headers == null ? new JSONObject() : request.headers);
        secureObj.put("u",request.url);
        secureObj.put("i",request.id);
        if(request.timeout > 0 ){
            secureObj.put("t",request.timeout);
        }
        SecureProtocolData dataPacket = new SecureProtocolData();
        dataPacket.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
        dataPacket.securePayload = secureObj.toString();
        // The JSON header goes unencrypted; the body travels as source together with the request's
        // zip setting.
        dataPacket.isSecure = false;
        dataPacket.id = request.id;
        dataPacket.source = request.buffer;
        dataPacket.zip = request.zip;
        write(dataPacket);
    }


    /**
     * Only asks the client to close; closed and mCanWrite are updated by processConnClosed when
     * the closed event arrives.
     */
    public  void closeConnection(){
        Logan.w("client close quic conn",4);

        if(closed)
            return;

        try {
            synchronized(quicObject) {
                // Skipped when connect has not stored a client address.
                if(mQuicAddr != 0) {
                    mQuicClient.closeConn();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the break to the tunnel with the recorded fail code, then sends a monitor record
     * whose duration is the time since connect started.
     */
    private void connectionClosed(){
        if(failCode == -1)
            failCode = -152;
        tunnel.postBroke(this,failCode);
        try {
            // If this report throws, the same record is sent again with status -200.
            NVGlobal.monitorService().pv3(0, "quic_conn_closed", 0, 5, 200, 0, 0, (int)(this.timestamp() - connectStartTime), getIp(), 100);
        } catch (Exception e) {
            NVGlobal.monitorService().pv3(0, "quic_conn_closed", 0, 5, -200, 0, 0, (int)(this.timestamp() - connectStartTime), getIp(), 100);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the crypto-complete event: reports success with the elapsed connect time, clears
     * closed and informs the tunnel.
     */
    public void connectSuccess(){
        uploadConnectResult(true,this.timestamp() - connectStartTime);
        closed = false;
        tunnel.connectSuccess();
    }

    /**
     * Runs on the error event: reports failure, marks the connection closed so closeConnection
     * returns early, and informs the tunnel.
     */
    public void connectFailed(){
        uploadConnectResult(false,this.timestamp() - connectStartTime);
        closed = true;
        tunnel.connectFailed();
    }

    public boolean isWritable(){
        return mCanWrite;
    }

    /**
     * Sends a shark_connect record with status 200 or -200 and the connect time, and logs the
     * outcome, adding the network type on success. Exceptions are caught and printed, so reporting
     * cannot break the event flow.
     */
    private void uploadConnectResult(boolean success, long connTime){
        if(address instanceof InetSocketAddress) {
            int status = success ? 200 : -200;
            try{
                if(NVGlobal.monitorService() != null && this.address != null && this.address instanceof InetSocketAddress){
                    String ip = ((InetSocketAddress)address).getAddress().getHostAddress();
                    NVGlobal.monitorService().pv3(0, "shark_connect", 0, 5, status, 0, 0, (int)connTime, ip, 100);
                }
                if(status > 0){
                    Logan.w("connect to quic :" + this.address.toString() + " success in "+connTime + "ms.network:"+NVGlobal.networHelper().getDetailNetworkType()+"\n",4);
                }else{
                    Logan.w("connect to quic :"+this.address.toString()+" failed.",4);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Returns the count after incrementing, e.g. 1 on the first call after a reset.
     */
    public int addAckTimeoutTimesAndGet(){
        return ack_timeout_times.incrementAndGet();
    }

    public int getAckTimeoutTimes(){
        return ack_timeout_times.get();
    }

    public void resetAckTimeoutTimes(){
        ack_timeout_times.set(0);
    }
    /**
     * Milliseconds from the monotonic nanoTime clock, so durations ignore wall-clock changes;
     * values only mean something as differences such as timestamp() - connectStartTime.
     */
    public long timestamp() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Records the start time that every later duration report subtracts, then starts the
     * connection under quicObject.
     */
    public void connect(String host,int port){
        connectStartTime = timestamp();
        synchronized(quicObject) {
            // A client is built only while no address is stored; later calls restart the existing
            // client.
            if(mQuicAddr == 0) {
                QuicConfigSetting quicConfigSetting = new QuicConfigSetting(-1,0);
                mQuicClient = new QuicClient(host, port, quicEventCallback,quicConfigSetting);
            }
            mQuicClient.startConnection();
            // This value is what write and closeConnection compare against zero.
            mQuicAddr = mQuicClient.getQuicClientAddr();
        }
    }


    /**
     * Frames the packet through the secure manager and passes the whole backing array to the
     * client. Nothing is sent unless a client address is stored and the client reports it can
     * write, and the caller is not told which happened.
     */
    private void write(SecureProtocolData dataPacket){
        synchronized(quicObject) {
            if(mQuicAddr != 0 && mQuicClient.canWrite()) {
                ByteBuffer buffer = secureManager.getProtocolData(dataPacket);
                byte[] buf = buffer.array();
                mQuicClient.writeData(buf, buf.length);
                Log.d(TAG, "quic write length " + buf.length);
                Logan.w("quic write length "+buf.length,4);
            }
        }
    }

    /**
     * Event 0: failure reporting runs before writes are disabled.
     */
    private void processConnError(){
        connectFailed();
        mCanWrite = false;
    }

    /**
     * Blocks the caller for up to timeout milliseconds or until processConnWritable notifies; a
     * timeout of 0 waits with no limit, as Object.wait defines. It returns the same way in both
     * cases, and isWritable tells them apart.
     */
    public void waitConn(long timeout){
        synchronized (waitObject) {
            try {
                waitObject.wait(timeout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Event 1: reports the time to writability and sets mCanWrite before notifying, so a woken
     * waitConn caller sees it true.
     */
    private void processConnWritable(){
        NVGlobal.monitorService().pv3(0, "quic_conn_writable", 0, 5, 0, 0, 0, (int)(this.timestamp() - connectStartTime), getIp(), 100);
        mCanWrite = true;
        // notify wakes one thread blocked in waitConn and requires holding the monitor, which this
        // block provides.
        synchronized (waitObject) {
            try {
                waitObject.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Event 2: marks the connection closed and unwritable before reporting the break to the
     * tunnel.
     */
    private void processConnClosed(){
        closed = true;
        mCanWrite = false;
        connectionClosed();
    }

    private void processReadData(int ch){
        readDataFromQuicChannel(ch);
    }

    /**
     * Event 4: handshake completion is what counts as a successful connect here.
     */
    private void processCryptoComplete() {
        connectSuccess();
        NVGlobal.monitorService().pv3(0, "quic_crypto_complete", 0, 5, 0, 0, 0, (int)(this.timestamp() - connectStartTime), getIp(), 100);
    }

    private  void processConnMigration() {
        NVGlobal.monitorService().pv3(0, "quic_migrate", 0, 5, 0, 0, 0, 0, getIp(), 100);
    }

    /**
     * Maps event ids 0 to 5 to the handlers, with each id's name printed in its case; other ids
     * are ignored. cn is used only by read events, as the stream number.
     */
    QuicEventCallback quicEventCallback = new QuicEventCallback() {
        public void log(String logEvent) {
            Log.e("quicTunnel", logEvent);
        }

        @Override
        public void processQuicEvent(int eventId, int cn) {
            log("quic processQuicEvent thread# " + Thread.currentThread().getName());
            switch (eventId) {
                case 0:
                    Log.d(TAG, "QUIC_EVENT_CONN_ERROR " + eventId);
                    processConnError();
                    break;
                case 1:
                    Log.d(TAG, "QUIC_EVENT_CONN_WRITABLE " + eventId);
                    processConnWritable();
                    break;
                case 2:
                    Log.d(TAG, "QUIC_EVENT_CONN_CLOSED " + eventId);
                    processConnClosed();
                    break;
                case 3:
                    Log.d(TAG, "QUIC_EVENT_READ_DATA " + eventId);
                    processReadData(cn);
                    break;
                case 4:
                    Log.d(TAG, "QUIC_EVENT_CRYPTO_COMPLETE " + eventId);
                    processCryptoComplete();
                    break;
                case 5:
                    Log.d(TAG, "QUIC_EVENT_CONN_MIGRATE" + eventId);
                    processConnMigration();
                    break;
            }
        }
    };



    /**
     * Holds the 8-byte frame header: version, device type, flag, secure byte and a 4-byte content
     * length read in ByteBuffer's default big-endian order.
     */
    private  ByteBuffer headBuffer = java.nio.ByteBuffer.allocate(8);
    /**
     * Body of the frame being read; null between frames.
     */
    private ByteBuffer contentBuffer = null;
    /**
     * -1 until a full header is in, then the body length taken from the header.
     */
    private int contentLength = -1;
    /**
     * True once the 0xFF start marker of the current frame has been seen.
     */
    private boolean startRead = false;
    private SecureProtocolData dataPacket;
    /**
     * Runs for each read event on stream cn and advances a three-step parse: find the marker, fill
     * the header, fill the body. Any step may stop when the stream has no more bytes, and the
     * saved fields let the next event resume there. Any exception closes the connection.
     */
    private void readDataFromQuicChannel(int cn) {
        try {
            if (!mQuicClient.canRead(cn))
                return;

            Log.d(TAG, "READ DATA FROM QUIC STREAM " + cn);

            // skip zero bytes until the 0xFF start marker; any other byte closes the connection
            if (headBuffer.position() == 0 && !startRead) {
                byte[] rb = new byte[1];
                while (mQuicClient.readData(cn, rb, 1) == 1) {
                    int flag = rb[0] & 0xFF;
                    if (flag == 0) {
                        continue;
                    }
                    if (flag == 0xFF) {
                        startRead = true;
                        break;
                    }
                    closeConnection();
                    return;
                }
            }


            // Header bytes may arrive across events; hasReadHeadLen counts how many of the 8 are
            // in headBuffer, e.g. 3 now and the other 5 on a later event.
            if (contentLength < 0 && startRead) {
                byte[] readBuf = new byte[8 - hasReadHeadLen];
                int read = mQuicClient.readData(cn, readBuf, 8 - hasReadHeadLen);
                headBuffer.put(readBuf, 0, read);
                Log.d(TAG, "STREAM " + cn + "try read hlen " + (8 - hasReadHeadLen) + " real read " + read);
                hasReadHeadLen += read;
                if (!headBuffer.hasRemaining()) {
                    headBuffer.flip();
                    dataPacket = new SecureProtocolData();
                    dataPacket.version = headBuffer.get();
                    dataPacket.deviceType = headBuffer.get();
                    // The flag is read unsigned, and only a secure byte of exactly 1 marks the
                    // packet secure.
                    dataPacket.flag = headBuffer.get() & 0xFF;
                    dataPacket.isSecure = headBuffer.get() == 1 ? true : false;
                    contentLength = headBuffer.getInt();
                    // The first buffer is capped at READ_CHUNK_SIZE; a 20000-byte body starts with
                    // 8192 bytes and grows through ensureContentCapacity.
                    contentBuffer = java.nio.ByteBuffer.allocate(Math.min(contentLength, READ_CHUNK_SIZE));
                    hasReadHeadLen = 0;
                }
            }

            if (contentLength > 0 && startRead) {
                while (hasReadContentLen < contentLength) {
                    // Each request asks for at most one chunk; with 20000 bytes left the first
                    // asks for 8192.
                    int toRead = Math.min(contentLength - hasReadContentLen, READ_CHUNK_SIZE);
                    byte[] readBuf = new byte[toRead];
                    int read = mQuicClient.readData(cn, readBuf, toRead);

                    ensureContentCapacity(read);
                    contentBuffer.put(readBuf, 0, read);
                    Log.d(TAG, "STREAM " + cn + "try read clen " + (contentLength - hasReadContentLen) + " real read " + read);
                    hasReadContentLen += read;
                    // A short read means the stream has nothing more for now, so the loop stops
                    // and a later read event continues from hasReadContentLen.
                    if (read < toRead) {
                        break;
                    }
                }
                if (hasReadContentLen == contentLength) {
                    contentBuffer.flip();
                    // Body layout: a 2-byte length, that many bytes of JSON payload text, then the
                    // rest of the body as the binary array.
                    short dataLength = contentBuffer.getShort();
                    if (dataLength > 0) {
                        byte[] dataBuf = new byte[dataLength];
                        contentBuffer.get(dataBuf, 0, dataLength);
                        dataPacket.noSecureLength = dataLength;
                        dataPacket.payload = new String(dataBuf);
                        if (dataPacket.noSecureLength > 0) {
                            try {
                                // An optional z key in the payload sets the packet's zip value
                                // used when the array is parsed.
                                JSONObject jsonObject = new JSONObject(dataPacket.payload);
                                if (jsonObject.has("z")) {
                                    dataPacket.zip = jsonObject.getInt("z");
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // What follows the length field and payload, e.g. contentLength 100 with
                    // dataLength 30 leaves 100 - 30 - 2 = 68 bytes.
                    int arrayLength = contentLength - dataLength - 2;
                    if (arrayLength > 0) {
                        byte[] arrayBuf = new byte[arrayLength];
                        contentBuffer.get(arrayBuf, 0, arrayLength);
                        dataPacket.array = arrayBuf;
                    }
                    // State is reset only after processing returns; if processing throws, the
                    // catch closes the connection.
                    processDataPacket(dataPacket);
                    headBuffer.clear();
                    contentBuffer.clear();
                    contentBuffer = null;
                    startRead = false;
                    contentLength = -1;
                    hasReadContentLen = 0;
                }
            }
        } catch (Exception e) {
            com.dianping.nvnetwork.util.Log.d("read data thrown exception and start close this connection.");
            closeConnection();
        }

    }


    /**
     * Body bytes read for the current frame; back to 0 after each complete frame.
     */
    int hasReadContentLen = 0;

    /**
     * Header bytes read for the current frame; back to 0 once the header is complete.
     */
    int hasReadHeadLen = 0;

    /**
     * Grows contentBuffer so the next additional bytes fit, copying what is already read. The new
     * capacity is the larger of the required size and double the old capacity capped at
     * contentLength: for contentLength 20000 with a full 8192 buffer, 8192 more gives max(16384,
     * min(20000, 16384)) = 16384, then a final 3616 gives max(20000, min(20000, 32768)) = 20000.
     */
    private void ensureContentCapacity(int additional) {
        if (additional <= contentBuffer.remaining()) {
            return;
        }
        int required = contentBuffer.position() + additional;
        int newCapacity = Math.max(required, Math.min(contentLength, contentBuffer.capacity() * 2));
        ByteBuffer grown = ByteBuffer.allocate(newCapacity);
        contentBuffer.flip();
        grown.put(contentBuffer);
        contentBuffer = grown;
    }

    /**
     * Decrypts secure packets in place, then routes by flag: secure-protocol flags only record
     * encryptFlag, flag 69 goes to handlerDateType69, and every other flag to
     * handlerDataPacketProtocol. Exceptions propagate to readDataFromQuicChannel, which closes the
     * connection.
     */
    private void processDataPacket(SecureProtocolData dataPacket) throws Exception {
        if (dataPacket.isSecure) {//如果是安全数据包，先对数据进行解密
            JSONObject jsonObj = new JSONObject(dataPacket.payload);
            // Decryption runs only when b and t are both present and non-empty, otherwise the
            // array stays as received; an empty key lookup throws.
            if (jsonObj.has("b") && jsonObj.has("t")) {
                String b2 = jsonObj.getString("b");
                String tid = jsonObj.getString("t");
                if (!SecureTools.isEmpty(b2) && !SecureTools.isEmpty(tid)) {
                    String b2key = secureManager.getB2keyByB2(tid, b2);
                    if (SecureTools.isEmpty(b2key)) {
                        throw new Exception("encrypt error");
                    }
                    dataPacket.array = secureManager.decryptData(dataPacket.array, b2key);
                }
            }
        }

        if (SecureProtocol.DataPacketType.isSecureProtocol(dataPacket.flag)) {
            dataPacket.encryptFlag = dataPacket.flag;
        } else if (dataPacket.flag == 69) {
            handlerDateType69(dataPacket);
        } else {
            handlerDataPacketProtocol(dataPacket);
        }
    }

    /**
     * Flags 3 and 6 record a fail code and throw, which closes the connection so connectionClosed
     * reports that code. Flag 103 with an array is a response, flag 70 is handled only when
     * receipt failover is enabled, flags 2 and 83 take no action, and other flags are logged.
     */
    private void handlerDataPacketProtocol(SecureProtocolData dataPacket) throws Exception {
            if (dataPacket.flag == 2) {
            } else if (dataPacket.flag == 3) {
                failCode = -160;
                throw new Exception("tunnel server register fail");
            } else if (dataPacket.flag == 6) {
                failCode = -167;
                throw new Exception("tunnel server has been full");
            } else if (dataPacket.flag == 83) {
            } else if (dataPacket.flag == 103) {
                if (dataPacket.array != null) {
                    handlerResponse(dataPacket);
                }
            } else if (dataPacket.flag == 70) {
                if (NVGlobalConfig.instance().getUseReceiptFailover()) {
                    handlerServerMiddleStatus(dataPacket);
                }
            } else {
                com.dianping.nvnetwork.util.Log.d("unsupported tunnel type " + dataPacket.flag);
            }
    }

    /**
     * Parses the array as JSON with s (default 0) and i. The tunnel always receives the status,
     * and a negative s with an id also answers that request with -162. Parse errors are printed
     * and swallowed.
     */
    private void handlerServerMiddleStatus(SecureProtocolData dataPacket) {
        try {
            JSONObject jsonObj = new JSONObject(new String(dataPacket.array));
            int s = jsonObj.optInt("s", 0);
            String tid = jsonObj.optString("i", null);
            tunnel.postServerMiddleStatus(this, s, tid);
            if (!TextUtils.isEmpty(tid)) {
                if (s < 0) {
                    TunnelResponse response = new TunnelResponse();
                    response.id = tid;
                    response.statusCode = -162;
                    postResponse(response);
                }
                tunnel.getSession(tid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the possibly compressed array into a JSON header and body, then posts the response.
     * If parsing fails after the id was read, that request is answered with -148 instead.
     */
    private void handlerResponse(SecureProtocolData dataPacket) {
        TunnelResponse response = new TunnelResponse();
        try {
            SecureTools.ParseData parseData = SecureTools.parseData(dataPacket.zip, dataPacket.array);
            JSONObject jsonObj = new JSONObject(parseData.secureLoad);
            response.id = jsonObj.getString("i");
            response.statusCode = jsonObj.getInt("c");
            response.headers = jsonObj.optJSONObject("h");
            response.body = parseData.rsp;
            // -1 when the s key is absent.
            dataPacket.encryptFlag = jsonObj.optInt("s", -1);
            postResponse(response);
            SecureProtocol.DataPacketType.isSecureException(dataPacket.encryptFlag);
        } catch (Exception e) {
            e.printStackTrace();
            if (response.id != null) {
                response.statusCode = -148;
                postResponse(response);
            }
        }

    }


    /**
     * Flag 69 carries an error status for a request; returns early when the payload text or the
     * parsed secure load is empty, and any JSON error is swallowed.
     */
    private void handlerDateType69(SecureProtocolData dataPacket) {

        if (SecureTools.isEmpty(dataPacket.payload)) {
            return;
        }

        SecureTools.ParseData parseData = SecureTools.parseData(dataPacket.zip, dataPacket.array);
        if (SecureTools.isEmpty(parseData.secureLoad)) {
            return;
        }

        try {
            JSONObject secureObj = new JSONObject(parseData.secureLoad);
            JSONObject payloadObj = SecureTools.isEmpty(dataPacket.payload) ? null : new JSONObject(dataPacket.payload);
            if (secureObj.has("s")) {
                dataPacket.encryptFlag = secureObj.getInt("s");
            }
            handlerErrorStatus(secureObj, payloadObj);
        } catch (Exception e) {
        }
    }

    /**
     * Maps s from the secure load to a status from -140 to -143 and posts it only when the payload
     * carried an id; an s matching none leaves statusCode unset here. Without s, the status is
     * -144 and the response is posted whether or not it has an id.
     */
    private void handlerErrorStatus(JSONObject secureObj, JSONObject payloadObj) throws Exception {
        TunnelResponse response = new TunnelResponse();
        if (payloadObj != null && payloadObj.has("i")) {
            response.id = payloadObj.getString("i");
        }
        if (secureObj.has("s")) {
            int s = secureObj.getInt("s");
            if (s == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType()) {
                response.statusCode = -140;
            } else if (s == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType()) {
                response.statusCode = -141;
            } else if (s == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType()) {
                response.statusCode = -142;
            } else if (s == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE.getType()) {
                response.statusCode = -143;
            }
            if (!TextUtils.isEmpty(response.id)) {
                postResponse(response);
            }
        } else {
            response.statusCode = -144;
            postResponse(response);
        }
    }

    /**
     * Every response reaches the tunnel; the id check only guards the session lookup.
     */
    private void postResponse(TunnelResponse response) {
        if (!TextUtils.isEmpty(response.id)) {
            TunnelRequest request = tunnel.getSession(response.id);
            if (request != null) {
                if (response.statusCode > 0 && response.body != null) {
                    int length = response.body == null ? 0 : response.body.length;
                    int header_len = response.headers == null ? 0 : response.headers.toString().length();
                }
            }
        }
        tunnel.postResponse(response);
    }
}
