/*
 * Bind result that carries only the four fields TTResult reads and writes.
 */
package com.dianping.titansmodel;

public class TTBind extends TTResult {
}
