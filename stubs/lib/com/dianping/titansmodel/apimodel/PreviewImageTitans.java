// Stand-in for the KNB/Titans web bridge's parameter model com.dianping.titansmodel.apimodel.PreviewImageTitans.
package com.dianping.titansmodel.apimodel;

public class PreviewImageTitans {
}
