package com.sohu.kuaizhan.wrapper.event;

/**
 * 社区页面为V1版本时发出
 */
public class ClubV1Event {
}
