/*
 * Event object carrying one page title, set through its constructor.
 */
package com.sohu.kuaizhan.wrapper.event;

public class ReceiveTitleEvent {

    public String title;

    public ReceiveTitleEvent(String title) {
        this.title = title;
    }
}
