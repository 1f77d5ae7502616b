/*
 * Share result that carries only the result fields TTResult defines.
 */
package com.dianping.titansmodel;

public class TTShare extends TTResult {
}
