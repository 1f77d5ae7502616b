/*
 * DefaultMApiService logs each message, then forwards it to its DismissTokenListener.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.model.SimpleMsg;

public interface ResponseUnauthorizedListener {
    void responseUnauthorized(SimpleMsg message);
}
