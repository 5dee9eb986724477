package standin;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Pay types and orders. Billing here never marks an order paid nor a user VIP on its own.
 * The seed's "payTypes" is the pay_type_list (status 0: off); orders go to "orders", unpaid.
 * A phone-bill order needs the code that sendPaySms sent to its mobile (kept in "paySms").
 */
class PayRoutes {
    static final int REFUSED = 10001;
    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        s.route("GET", "/hf/mobile/coursePackage/config/getPayTypes", req -> {
            JsonObject types = new JsonObject();
            types.add("pay_type_list", s.array("payTypes"));
            return types;
        });
        s.route("POST", "/hf/mobile/coursePackage/order/sendPaySms", req -> {
            s.requireUser(req);
            String mobile = req.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new StandInServer.Fail(REFUSED, "请输入正确的手机号");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            sms(s).addProperty(mobile, code);
            // No text message is sent here: the code is only kept in paySms and printed on the
            // server console, where whoever runs the server reads it.
            System.out.println("[stand-in] pay SMS code for " + mobile + ": " + code);
            return null;
        });
        s.route("POST", "/hf/mobile/coursePackage/order/create", req -> createOrder(s, req));
    }

    private static JsonObject sms(StandInServer s) {
        if (!s.data.has("paySms")) {
            s.data.add("paySms", new JsonObject());
        }
        return s.data.getAsJsonObject("paySms");
    }

    private static Object createOrder(StandInServer s, StandInServer.Req req) throws StandInServer.Fail {
        JsonObject user = s.requireUser(req);
        String payType = req.param("pay_type");
        JsonObject type = s.find("payTypes", "key", String.valueOf(payType));
        if (type == null || type.get("status").getAsInt() == 0) {
            throw new StandInServer.Fail(REFUSED, "该支付方式暂不可用");
        }
        String proCode = req.param("pro_code");
        if (proCode == null || proCode.isEmpty() || "null".equals(proCode)) {
            throw new StandInServer.Fail(REFUSED, "请选择要购买的商品");
        }
        String mobile = req.param("mobile");
        if ("5".equals(payType)) {
            String sent = mobile == null || !sms(s).has(mobile) ? null : sms(s).get(mobile).getAsString();
            if (sent == null || !sent.equals(req.param("verify_code"))) {
                throw new StandInServer.Fail(REFUSED, "验证码错误");
            }
            sms(s).remove(mobile);
        }
        String sn = "HQ" + System.currentTimeMillis() + s.array("orders").size();
        JsonObject order = new JsonObject();
        order.addProperty("order_sn", sn);
        order.addProperty("userId", user.get("userId").getAsString());
        order.addProperty("pay_type", payType);
        order.addProperty("pro_code", proCode);
        order.addProperty("pro_spec_id", req.param("pro_spec_id"));
        order.addProperty("mobile", mobile);
        order.addProperty("status", "unpaid");
        s.array("orders").add(order);
        if ("5".equals(payType)) {
            // The carrier's billing answers unpaid: the order stays as it is.
            throw new StandInServer.Fail(REFUSED, "话费支付未成功，订单未支付");
        }
        JsonObject payInfo = new JsonObject();
        if ("1".equals(payType)) {
            payInfo.addProperty("appid", "YOUR_WX_APP_ID");
            payInfo.addProperty("partnerid", "1900000109");
            payInfo.addProperty("prepayid", "wx" + sn);
            payInfo.addProperty("noncestr", Long.toHexString(RANDOM.nextLong()));
            payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            payInfo.addProperty("method", "alipay.trade.app.pay");
            payInfo.addProperty("version", "1.0");
            payInfo.addProperty("query_str", "method=alipay.trade.app.pay&out_trade_no=" + sn + "&subject=" + proCode + "&version=1.0");
        }
        // The sign is the hex of the JSON text's Java hashCode, not a signature made with a
        // merchant key as WeChat Pay and Alipay require, so a real payment built from this info
        // would be refused.
        payInfo.addProperty("sign", Integer.toHexString(payInfo.toString().hashCode()));
        JsonObject result = new JsonObject();
        result.add("order_info", order);
        result.add("create_pay_info", payInfo);
        return result;
    }
}
