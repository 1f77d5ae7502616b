/*
 * Routes each raw call to one of two delegate factories, an OkHttp3-backed one or an NV network
 * one, based on a single boolean flag. The flag starts false, so requests go through OkHttp3 until
 * switchTunnel or setUseNVNetwork turns it on. Because get reads the flag on every request,
 * switching affects only calls created afterwards.
 */
package com.sankuai.meituan.retrofit2.callfactory.ok3nv;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

public class Ok3NvCallFactory implements RawCall.SwitchableFactory {

    /**
     * Default false selects the OkHttp3 path.
     */
    private boolean useNVNetwork = false;
    private OkHttp3CallFactory okHttpCallFactory;
    private NVNetworkCallFactory nvNetworkCallFactory;

    public static Ok3NvCallFactory create(OkHttpClient okHttpClient, NVNetworkService nvNetworkService) {
        return new Ok3NvCallFactory(okHttpClient, nvNetworkService);
    }

    public static Ok3NvCallFactory create(OkHttp3CallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        return new Ok3NvCallFactory(okHttpCallFactory, nvNetworkCallFactory);
    }

    protected Ok3NvCallFactory() {
    }

    /**
     * Builds both delegates from the raw clients so either transport can serve any request.
     */
    private Ok3NvCallFactory(OkHttpClient okHttpClient, NVNetworkService nvNetworkService) {
        this.okHttpCallFactory = OkHttp3CallFactory.create(okHttpClient);
        this.nvNetworkCallFactory = NVNetworkCallFactory.create(nvNetworkService);
    }

    /**
     * Uses the given delegates as they are.
     */
    private Ok3NvCallFactory(OkHttp3CallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        this.okHttpCallFactory = okHttpCallFactory;
        this.nvNetworkCallFactory = nvNetworkCallFactory;
    }

    public OkHttp3CallFactory getOkHttpCallFactory() {
        return okHttpCallFactory;
    }

    public NVNetworkCallFactory getNvNetworkCallFactory() {
        return nvNetworkCallFactory;
    }


    /**
     * Writes the same flag as switchTunnel.
     */
    @Deprecated
    public void setUseNVNetwork(boolean useNVNetwork) {
        this.useNVNetwork = useNVNetwork;
    }

    /**
     * True selects the NV network factory and false selects the OkHttp3 one.
     */
    @Override
    public void switchTunnel(boolean alternative) {
        this.useNVNetwork = alternative;
    }


    @Override
    public RawCall get(Request request) {
        // A call already returned keeps whichever factory created it, even after a later switch.
        if (useNVNetwork) {
            return nvNetworkCallFactory.get(request);
        }

        return okHttpCallFactory.get(request);
    }

}
