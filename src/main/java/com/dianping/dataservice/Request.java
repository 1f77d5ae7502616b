/*
 * Minimal request shape: anything that can name the URL it targets.
 */
package com.dianping.dataservice;

public interface Request {
    String url();
}
