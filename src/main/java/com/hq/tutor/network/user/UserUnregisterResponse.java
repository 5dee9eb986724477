/*
 * Payload of unregisterUser, carrying one string field, qrCode.
 */
package com.hq.tutor.network.user;

public class UserUnregisterResponse {
    public String qrCode;   // 用户注销二维码
}
