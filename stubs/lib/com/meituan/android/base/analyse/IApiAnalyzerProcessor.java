// Stands in for the host base library's analyse hook (com.meituan.android.base.analyse.IApiAnalyzerProcessor):
// the processor that adds the app's analysis parameters to a request URL.
package com.meituan.android.base.analyse;

public interface IApiAnalyzerProcessor {
    String appendAnalyzeParams(String url);
}
