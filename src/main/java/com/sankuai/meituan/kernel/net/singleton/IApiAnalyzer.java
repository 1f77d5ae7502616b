package com.sankuai.meituan.kernel.net.singleton;

import android.net.Uri;

/**
 * Adds the app's statistics parameters to a request url.
 */
public interface IApiAnalyzer {
    Uri.Builder appendAnalyzeParams(Uri uri, boolean https);
}
