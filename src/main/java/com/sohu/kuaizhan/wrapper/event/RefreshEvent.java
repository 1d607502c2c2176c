package com.sohu.kuaizhan.wrapper.event;

/**
 * 发帖成功后刷新社区页面
 */
public class RefreshEvent {
}
