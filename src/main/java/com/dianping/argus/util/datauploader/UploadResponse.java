package com.dianping.argus.util.datauploader;

import com.dianping.argus.model.Response;

/**
 * What a reporter got back from the collector: the status code and body of a Response.
 */
public class UploadResponse extends Response {
}
