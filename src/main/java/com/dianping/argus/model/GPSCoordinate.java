/*
 * Holds a coordinate and two city ids as strings, each empty by default.
 */
package com.dianping.argus.model;

public class GPSCoordinate {
	public String lat = "";
	public String lng = "";
	public String cityId = "";
	public String locateCityId = "";

}
