/*
 * Turns an MApi response whose result is a DPObject array into an array of MODEL objects, using
 * the decoder carried by the request, and passes it to subclass callbacks. The normal finish path
 * and the buffered preload path both go through parseModelArray. On the finish path a parse
 * exception becomes a call to onRequestFailed with a SimpleMsg; on the preload path it is printed
 * and dropped. Failures from the lower layer are also narrowed to the SimpleMsg overload, so
 * subclasses implement only the typed overloads. About 6% of parse attempts log how long decoding
 * took.
 */
package com.dianping.dataservice.mapi;

import android.os.SystemClock;

import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.FullRequestHandlerWrapper;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.SimpleMsg;
import com.dianping.util.UriUtils;
import com.dianping.util.logger.MapiLogger;

import java.util.Random;

/**
 * MApi model array requestHandler
 */
public abstract class ModelArrayRequestHandler<MODEL> extends FullRequestHandlerWrapper<MApiRequest, MApiResponse> {
    
    /**
     * Shared by every instance of this class, seeded from the elapsed-time clock, and used only to
     * pick which parses log their timing.
     */
    private final static Random random = new Random(SystemClock.elapsedRealtimeNanos());
    
    public ModelArrayRequestHandler() {
    }
    
    public ModelArrayRequestHandler(boolean singleThreadMode) {
        super(singleThreadMode);
    }

    // Preload
    @Override
    public boolean isBuffPreloadEnabled() {
        return super.isBuffPreloadEnabled();
    }
    
    // Preload
    @Override
    public void onBuffPreloadDataReceived(MApiRequest request, MApiResponse response) {
        // Preload data is optional: a parse exception is printed and swallowed, and the preload
        // hook runs only for a non-null array, so no failure callback fires on this path.
        MODEL[] models = null;
        try {
            models = parseModelArray(request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (models != null) {
            onBuffPreloadDataReturn(request, models);
        }
    }

    @Override
    public final void onRequestFinish(MApiRequest request, MApiResponse response) {
        MODEL[] models = null;
        try {
            models = parseModelArray(request, response);
        } catch (Exception e) {
            e.printStackTrace();
            // A decode failure after a received response is reported as a request failure, with
            // the response's status code and the exception wrapped into a SimpleMsg; the return
            // keeps the success overload from also running.
            onRequestFailed(request, BasicMApiResponse.message(response.statusCode(), e));
            return;
        }
        onRequestFinish(request, models);
    }
    
    @Override
    public final void onRequestFailed(MApiRequest request, MApiResponse response) {
        onRequestFailed(request, response.message());
    }
    
    /**
     * Throws ModelParseException when the result is not a DPObject array or the request has no
     * decoder; exceptions from decoding itself also propagate to the caller.
     */
    private MODEL[] parseModelArray(MApiRequest request, MApiResponse response) throws Exception {

        long start = SystemClock.elapsedRealtimeNanos();
        Object result = response.result();
        if (result instanceof DPObject[]) {
            DecodingFactory decoder = request.decoder();
            if (decoder != null) {
                MODEL[] models = (MODEL[]) DPObject.decodeToObjectArray((DPObject[])result, decoder);

                // nextInt(100) gives 0 to 99, and the test passes for 0 through 5, so about 6 in
                // 100 calls log. Dividing elapsed nanoseconds by 1,000,000 gives milliseconds:
                // 2,500,000 ns becomes 2.5, which the int cast truncates to 2. The request path is
                // appended to the metric URL, and 200 marks a successful decode.
                if (random.nextInt(100) <= 5) {
                    float cost = (SystemClock.elapsedRealtimeNanos() - start) / 1000000f;
                    String url = "mapitech://deserialization/cost" + UriUtils.parsePath(request.url());
                    MapiLogger.instance().api(url, (int) cost, 200);
                }
                return models;
            } else {
                if (random.nextInt(100) <= 5) {
                    float cost = (SystemClock.elapsedRealtimeNanos() - start) / 1000000f;
                    String url = "mapitech://deserialization/cost" + UriUtils.parsePath(request.url());
                    // Same sampled timing, tagged 400 when the request carries no decoder.
                    MapiLogger.instance().api(url, (int) cost, 400);
                }
                throw new ModelParseException("request decoder is null, can not decode to module.");
            }
        } else {
            if (random.nextInt(100) <= 5) {
                float cost = (SystemClock.elapsedRealtimeNanos() - start) / 1000000f;
                String url = "mapitech://deserialization/cost" + UriUtils.parsePath(request.url());
                // Tagged 401 when the result is not a DPObject array, which includes a null result
                // because instanceof is false for null.
                MapiLogger.instance().api(url, (int) cost, 401);
            }
            throw new ModelParseException("decode to model require response result is DPObject.");
        }
    }

    // Preload
    public void onBuffPreloadDataReturn(MApiRequest<MODEL> request, MODEL[] models) {
    }
    
    /**
     * Receives the decoded array and is reached only when parsing did not throw.
     */
    public abstract void onRequestFinish(MApiRequest<MODEL> request, MODEL[] result);
    
    public abstract void onRequestFailed(MApiRequest<MODEL> request, SimpleMsg error);

}
