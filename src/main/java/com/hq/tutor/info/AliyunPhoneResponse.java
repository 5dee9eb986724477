/*
 * Carries one mobile phone number as a plain response data holder.
 */
package com.hq.tutor.info;

public class AliyunPhoneResponse {
    public String mobile;//手机号码
}
