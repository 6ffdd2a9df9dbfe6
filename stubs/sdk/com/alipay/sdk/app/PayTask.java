// Stand-in for the Alipay payment SDK, which no registry serves: there is no payment app behind
// it, so every payment answers "6001" (cancelled) and nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "没有可用的支付宝应用，未支付 / no payment app available, nothing was paid");
        return result;
    }
}
