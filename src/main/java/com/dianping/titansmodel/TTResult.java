package com.dianping.titansmodel;

/**
 * Base of the results the web bridge hands back to a page.
 */
public class TTResult {
}
