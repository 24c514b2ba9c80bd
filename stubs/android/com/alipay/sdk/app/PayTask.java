// STAND-IN for Alipay's SDK (com.alipay.sdk PayTask), which no registry serves.
// Billing: no payment can be made here, so payV2 always answers UNPAID: no resultStatus
// (never "9000", Alipay's success), an empty result and a memo saying why.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask
    {
        public PayTask(Activity activity)
            {
            }
        
        public Map<String, String> payV2(String orderInfo, boolean showLoading)
            {
                Map<String, String> result = new HashMap<>();
                result.put("resultStatus", "");
                result.put("result", "");
                result.put("memo", "支付宝不可用（替身）：未支付");
                return result;
            }
    }
