/*
 * Fingerprint result that holds nothing beyond the four shared TTResult fields.
 */
package com.dianping.titansmodel;

public class TTFingerprint extends TTResult {
}
