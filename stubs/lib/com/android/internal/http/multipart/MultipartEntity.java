// Stand-in for Android's hidden multipart request body (com.android.internal.http.multipart.MultipartEntity):
// an Apache HTTP entity whose parts write themselves; the risk signer only tests for it and reads it.
package com.android.internal.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

public abstract class MultipartEntity extends AbstractHttpEntity {
}
