/*
 * City-info result that holds just TTResult's result, errorMsg, status and errorCode.
 */
package com.dianping.titansmodel;

public class TTCityInfo extends TTResult {
}
