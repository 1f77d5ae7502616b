// Stand-in for the NV linker bridge (dianping.com.nvlinker): receiver of a push command's data.
package dianping.com.nvlinker.stub;

public interface ISharkPushReceiver {
    void onError(String cmd, int errCode, String errMsg);

    void onReceive(String cmd, byte[] data);
}
