// Stand-in for the NV linker bridge (dianping.com.nvlinker): builder of an IResponse.
package dianping.com.nvlinker.stub;

public interface IResponseBuilder {
    IResponse build();
}
