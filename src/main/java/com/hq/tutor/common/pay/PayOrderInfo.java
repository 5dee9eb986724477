/*
 * Holds the order-creation response: the order number, which PayDialog stores, and the payment
 * parameters, the WeChat fields or the Alipay query string, passed to PayUtil.
 */
package com.hq.tutor.common.pay;

public class PayOrderInfo {
    public PayInfo1 create_pay_info;
    public OrderItem order_info;

    public class OrderItem{
        public String order_sn;
    }

    public static class PayInfo1{
        /*微信支付参数*/
        public String appid;             //公众号ID
        public String partnerid;
        public String noncestr;      //随机数
        public String prepayid;    //预支付订单ID
        public String sign;          //签名
        public String timestamp;     //时间戳
       /*支付宝支付参数*/
        public String query_str;
        public String method;
        public String version;
    }
}
