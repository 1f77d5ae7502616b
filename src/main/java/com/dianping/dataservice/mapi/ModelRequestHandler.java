/*
 * Decodes a response whose result is a single DPObject into a MODEL with the request's decoder and
 * sends it to subclass callbacks. The finish and preload paths both call parseModel. On the finish
 * path a parse exception is turned into a SimpleMsg failure; on the preload path it is printed and
 * ignored. Lower-layer failures are forwarded by message, so subclasses implement only the typed
 * overloads, and about 6% of parses log their decode time.
 */
package com.dianping.dataservice.mapi;

import android.os.SystemClock;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandlerWrapper;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.SimpleMsg;
import com.dianping.util.UriUtils;
import com.dianping.util.logger.MapiLogger;

import java.util.Random;

/**
 * MApi model requestHandler
 */
public abstract class ModelRequestHandler<MODEL> extends FullRequestHandlerWrapper<MApiRequest, MApiResponse> {
    /**
     * Class-wide sampler seeded from the elapsed-time clock; it decides only whether a parse logs
     * its timing.
     */
    private final static Random random = new Random(SystemClock.elapsedRealtimeNanos());
    public ModelRequestHandler() {
    }
    public ModelRequestHandler(boolean singleThreadMode) {
        super(singleThreadMode);
    }

    // Preload
    @Override
    public boolean isBuffPreloadEnabled() {
        return super.isBuffPreloadEnabled();
    }
    
    // Preload
    @Override
    public final void onBuffPreloadDataReceived(MApiRequest request, MApiResponse response) {
        // A failed or null preload decode is silently skipped; onBuffPreloadDataReturn runs only
        // with a non-null model.
        MODEL model = null;
        try {
            model = parseModel(request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (model != null) {
            onBuffPreloadDataReturn(request, model);
        }
    }

    @Override
    public final void onRequestFinish(MApiRequest request, MApiResponse response) {
        MODEL model = null;
        try {
            model = parseModel(request, response);
        } catch (Exception e) {
            e.printStackTrace();
            // Decode errors are reported through the failure overload using the response's status
            // code plus the exception, and the early return prevents the success overload from
            // also being called.
            onRequestFailed(request, BasicMApiResponse.message(response.statusCode(), e));
            return;
        }
        onRequestFinish(request, model);
    }
    
    @Override
    public final void onRequestFailed(MApiRequest request, MApiResponse response) {
        onRequestFailed(request, response.message());
    }
    
    /**
     * Throws ModelParseException when the result is not a DPObject or no decoder is set; decoding
     * exceptions pass through unchanged.
     */
    private MODEL parseModel(MApiRequest request, MApiResponse response) throws Exception {
        MODEL model;
        long start = SystemClock.elapsedRealtimeNanos();
        Object result = response.result();
        if (result instanceof DPObject) {
            if (request.decoder() != null) {
                model = (MODEL) ((DPObject) result).decodeToObject(request.decoder());
                // The sample hits when the draw is 0 to 5, six values out of 100. The cost is
                // milliseconds: for example 12,345,678 ns gives 12.345678, logged as 12. Status
                // 200 marks a completed decode.
                if (random.nextInt(100) <= 5) {
                    float cost = (SystemClock.elapsedRealtimeNanos() - start) / 1000000f;
                    String url = "mapitech://deserialization/cost" + UriUtils.parsePath(request.url());
                    MapiLogger.instance().api(url, (int) cost, 200);
                }
                return model;
            } else {
                if (random.nextInt(100) <= 5) {
                    float cost = (SystemClock.elapsedRealtimeNanos() - start) / 1000000f;
                    String url = "mapitech://deserialization/cost" + UriUtils.parsePath(request.url());
                    // Sampled timing tagged 400 for a request without a decoder.
                    MapiLogger.instance().api(url, (int) cost, 400);
                }
                throw new ModelParseException("request decoder is null, can not decode to module.");
            }
        } else {
            if (random.nextInt(100) <= 5) {
                float cost = (SystemClock.elapsedRealtimeNanos() - start) / 1000000f;
                String url = "mapitech://deserialization/cost" + UriUtils.parsePath(request.url());
                // Sampled timing tagged 401 for a result that is not a DPObject, null included.
                MapiLogger.instance().api(url, (int) cost, 401);
            }
            throw new ModelParseException("decode to model require response result is DPObject.");
        }
    }

    // Preload
    public void onBuffPreloadDataReturn(MApiRequest<MODEL> request, MODEL model) {
    }
    
    /**
     * Called with the decoded model only after parseModel returned without throwing.
     */
    public abstract void onRequestFinish(MApiRequest<MODEL> request, MODEL result);
    
    public abstract void onRequestFailed(MApiRequest<MODEL> request, SimpleMsg error);

}
