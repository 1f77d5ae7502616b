package com.dianping.horaitv.utils.lannet.core;

/**
 * 编码: the frame layout of the NBConnect encoder (16-byte header of big-endian ints, then UTF-8 data).
 */
public class CustomEncoder extends com.meituan.diancan.nbconnect.lannet.netty.CustomEncoder {
}
