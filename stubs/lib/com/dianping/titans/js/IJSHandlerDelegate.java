// Stand-in for the KNB/Titans web bridge's com.dianping.titans.js.IJSHandlerDelegate: hands a
// bridge call's result back to the page.
package com.dianping.titans.js;

public interface IJSHandlerDelegate<T> {
}
