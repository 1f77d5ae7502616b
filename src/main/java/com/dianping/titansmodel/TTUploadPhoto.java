/*
 * Photo-upload result; it adds no fields of its own to TTResult.
 */
package com.dianping.titansmodel;

public class TTUploadPhoto extends TTResult {
}
