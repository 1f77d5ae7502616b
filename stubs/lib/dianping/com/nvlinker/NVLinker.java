// Stand-in for the NV linker bridge (dianping.com.nvlinker.NVLinker): the host app hands the
// network SDKs its context, app id and union id through it. Nothing in this app initialises it,
// so it answers "not initialised": no context, app id 0, empty union id.
package dianping.com.nvlinker;

import android.content.Context;

public class NVLinker {

    public static boolean isLinkerInit() {
        return false;
    }

    public static Context getContext() {
        return null;
    }

    public static int getAppID() {
        return 0;
    }

    public static String getUnionID() {
        return "";
    }
}
