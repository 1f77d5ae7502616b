/*
 * User-info result that holds only TTResult's four fields.
 */
package com.dianping.titansmodel;

public class TTUserInfo extends TTResult {
}
