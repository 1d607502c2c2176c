/*
 * Plain holder for an error reply: a numeric code and its message text.
 */
package com.sohu.kuaizhan.wrapper.community.service;

/**
 * 接口错误应答
 */
public class ResponsResult {
    public int code;
    public String msg;
}
