/*
 * An HTTP request: method, optional body stream, headers and timeout on top of its URL.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request;

import java.io.InputStream;
import java.util.List;

public interface HttpRequest extends Request {
    String method();

    InputStream input();

    List<NameValuePair> headers();

    long timeout();
}
