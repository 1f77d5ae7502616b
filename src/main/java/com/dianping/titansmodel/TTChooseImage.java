/*
 * Image-choice result; it adds no fields beyond those TTResult serialises.
 */
package com.dianping.titansmodel;

public class TTChooseImage extends TTResult {
}
