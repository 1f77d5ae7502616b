package com.dianping.dataservice.mapi.impl;

import com.dianping.model.SimpleMsg;

/**
 * Told when the server refuses the current login token, so the app can drop it.
 */
public interface DismissTokenListener {
    void dismissToken(SimpleMsg message);
}
