/*
 * DefaultMApiService logs each token event, then forwards the token to its listener.
 */
package com.dianping.dataservice.mapi.impl;

public interface UpdateNewTokenListener {
    void updateNewToken(String newToken);
}
