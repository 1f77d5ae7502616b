package com.meituan.met.mercury.load.core;

/**
 * Extra parameters of a load request; the requests of this build pass none.
 */
public class DDLoadParams {
}
