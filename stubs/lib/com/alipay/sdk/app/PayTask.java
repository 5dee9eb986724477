package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for the Alipay SDK: no payment can be made here, so payV2 always answers
 * unpaid, as a cancelled payment (resultStatus 6001). Only a test's own call to setAnswer may set
 * another answer.
 */
public class PayTask {
    private static Map<String, String> sAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setAnswer(Map<String, String> answer) {
        sAnswer = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (sAnswer != null) {
            return new HashMap<>(sAnswer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
