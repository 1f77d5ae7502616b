// Stand-in for the MTGuard SDK's stream helper (com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.IOUtils).
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
