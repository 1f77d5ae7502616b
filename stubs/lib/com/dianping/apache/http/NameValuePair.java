// Stand-in for the bundled Apache HTTP fork's NameValuePair (com.dianping.apache.http): a header or
// form pair as the mapi SDK passes them.
package com.dianping.apache.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
