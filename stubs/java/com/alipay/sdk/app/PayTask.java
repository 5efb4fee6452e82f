/*
 * Stand-in for the Alipay SDK's PayTask (not served by a registry), a billing stand-in: it takes
 * the order and always answers unpaid, the way Alipay answers an order that was not paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Always the answer of an unpaid order: resultStatus 4000 (订单支付失败). */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
