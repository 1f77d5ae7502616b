/*
 * Contract for turning bytes pulled from a DataReader into RPackage objects appended to a list.
 */
package com.dianping.nvtunnelkit.decode;

import com.dianping.nvtunnelkit.kit.RPackage;

import java.util.List;

public interface RPackageDecode {

  void decode(DataReader reader, List<RPackage> out) throws Throwable;
}
