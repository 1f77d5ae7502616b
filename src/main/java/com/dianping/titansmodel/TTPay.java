/*
 * Payment result; it serialises only the fields inherited from TTResult.
 */
package com.dianping.titansmodel;

public class TTPay extends TTResult {
}
