/*
 * Exposes force-signing settings and the signing call through one shared instance. The path
 * blacklist and the on/off switch are stored in MapiConfig, and forceSignRequest delegates to
 * RequestSignUtils with the handler it is given. It also holds a stream wrapper that buffers a
 * byte stream so its content can be read again.
 */
package com.dianping.dataservice.mapi;

import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.dataservice.mapi.utils.RequestSignUtils;
import com.dianping.nvnetwork.Request;
import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import okio.Buffer;

/**
 * 强制签名帮助类
 */
@Deprecated
public class RequestForceSignHelper {
    private RequestForceSignHelper() {
    }
    
    /**
     * Holder idiom: the JVM initializes this nested class, and with it the instance, once, on the
     * first call to instance().
     */
    private static final class SingletonHolder {
        private static final RequestForceSignHelper instance = new RequestForceSignHelper();
    }
    
    public static RequestForceSignHelper instance() {
        return SingletonHolder.instance;
    }

    /**
     * 注册强制签名黑名单列表
     *
     * @param forceSignPathBlackList 强制签名黑名单列表
     */
    public void registerForceSignBlackList(Set<String> forceSignPathBlackList) {
        // A null set is ignored, which leaves in place whatever blacklist MapiConfig already
        // holds.
        if (forceSignPathBlackList != null) {
            MapiConfig.get().setForceSignPathBlackList(forceSignPathBlackList);
        }
    }

    /**
     * 命令强制签名
     *
     * @param enable true 表示支持强制签名, false 表示不支持
     */
    public void toggleForceSign(boolean enable) {
        MapiConfig.get().setEnableForceSign(enable);
    }

    @Deprecated
    public void registerMtGuardSignatureHandler(BasicMApiRequest.ProcessRequestHandler processRequestHandler) {
    }

    /**
     * 强制签名
     *
     * @param request              请求对象
     * @param processRequestHandler 强制签名
     * @return 返回签名后的请求对象
     */
    public Request forceSignRequest(Request request, BasicMApiRequest.ProcessRequestHandler processRequestHandler){
        // Returns whatever RequestSignUtils produces for this request and handler.
        return RequestSignUtils.forceSignRequest(request,processRequestHandler);
    }

    @Deprecated
    public void registerMtGuardSiuaProvider(BasicMApiRequest.SiuaProvider provider) {
    }

    @Deprecated
    public static class WrappedByteArrayInputStream extends WrapInputStream {

        final private byte[] actualBytes;

        /**
         * Drains the entire source stream into memory through an okio Buffer at construction, so
         * the source ends up at its end and read errors surface here.
         */
        WrappedByteArrayInputStream(final ByteArrayInputStream byteArrayInputStream) throws Exception {
            Buffer buffer = new Buffer();
            buffer.readFrom(byteArrayInputStream);
            actualBytes = buffer.readByteArray();
        }

        @Override
        protected InputStream wrappedInputStream() throws IOException {
            // Each call returns a new stream positioned at the first buffered byte, so the same
            // content can be read any number of times.
            return new ByteArrayInputStream(actualBytes);
        }
    }
}
