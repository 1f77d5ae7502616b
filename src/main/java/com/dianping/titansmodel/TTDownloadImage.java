/*
 * Image-download result; it uses TTResult's Parcel and JSON handling unchanged.
 */
package com.dianping.titansmodel;

public class TTDownloadImage extends TTResult {
}
