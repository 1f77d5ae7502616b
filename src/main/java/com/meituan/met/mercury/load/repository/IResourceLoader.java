/*
 * Loader contract with one asynchronous entry point per request kind.
 */
package com.meituan.met.mercury.load.repository;

public interface IResourceLoader {

    void asyncLoad(CheckResourceRequest request);

    void asyncFetch(FetchResourceRequest request);

}
