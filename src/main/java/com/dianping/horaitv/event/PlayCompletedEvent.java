package com.dianping.horaitv.event;

/**
 * 一次视频播放循环完成
 */
public class PlayCompletedEvent {
}
