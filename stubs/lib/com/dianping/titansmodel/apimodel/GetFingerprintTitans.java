// Stand-in for the KNB/Titans web bridge's parameter model com.dianping.titansmodel.apimodel.GetFingerprintTitans.
package com.dianping.titansmodel.apimodel;

public class GetFingerprintTitans {
}
