// Stand-in for the Horn remote-config SDK's push hook (com.meituan.android.common.horn.extra.sharkpush).
package com.meituan.android.common.horn.extra.sharkpush;

public interface ISharkPushService {
}
