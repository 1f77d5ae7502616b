// Stand-in for the KNB/Titans web bridge's parameter model com.dianping.titansmodel.apimodel.PayTitans.
package com.dianping.titansmodel.apimodel;

public class PayTitans {
}
