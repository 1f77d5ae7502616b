// Stand-in for the NV linker bridge (dianping.com.nvlinker): the response view other SDKs read.
package dianping.com.nvlinker.stub;

import java.util.HashMap;

public interface IResponse {
    int statusCode();

    HashMap<String, String> headers();

    boolean isSuccess();

    byte[] result();

    Object error();
}
