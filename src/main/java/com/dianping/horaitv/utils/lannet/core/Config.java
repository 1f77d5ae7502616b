package com.dianping.horaitv.utils.lannet.core;

/**
 * Config  LengthFieldBasedFrameDecoder 的协议配置信息(该解码器解决TCP粘包问题)
 */
public class Config {

    // 数据包最大长度
    public static final int MAX_FRAME_LENGTH = 1024 * 1024;

    //相对于最开始位置的偏移量
    public static final int LENGTH_FIELD_OFFSET = 12;

    // 长度字段字节数 (代表包长度字节数)
    public static final int LENGTH_FIELD_LENGTH = 4;

    // 长度字段的偏差
    public static final int LENGTH_ADJUSTMENT = 0;

    // 丢弃的起始字节数
    public static final int INITIAL_BYTES_TO_STRIP = 0;

}
