package com.hq.tutor.common.pay;

/**
 * One pay method of the pay dialog: its key (1 WeChat, 2 Alipay, 5 phone bill), name and icon.
 */
public class PayInfo {
    public int id;
    public String name;
    public int resId;

    public PayInfo(int id, String name, int resId) {
        this.id = id;
        this.name = name;
        this.resId = resId;
    }
}
