// Stand-in for the LX analytics SDK's network layer
// (com.meituan.android.common.statistics.network.NetworkController). The analytics server isn't
// part of this build, so asking it for the config fails.
package com.meituan.android.common.statistics.network;

import java.io.IOException;
import java.util.Map;

public final class NetworkController {
    private NetworkController() {
    }

    public static String obtainConfig(Map<String, String> options) throws IOException {
        throw new IOException("no analytics config server");
    }
}
