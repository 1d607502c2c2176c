/*
 * Event that pairs the url to open after a push click with that push's id.
 */
package com.sohu.kuaizhan.wrapper.push.event;

/**
 * 点击推送后要打开的地址
 */
public class SendPushUrlEvent {

    public String url;
    public String pushId;

    public SendPushUrlEvent(String url, String pushId) {
        this.url = url;
        this.pushId = pushId;
    }
}
