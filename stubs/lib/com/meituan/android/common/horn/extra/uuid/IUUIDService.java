// Stand-in for the Horn remote-config SDK's uuid hook (com.meituan.android.common.horn.extra.uuid).
package com.meituan.android.common.horn.extra.uuid;

public interface IUUIDService {
}
