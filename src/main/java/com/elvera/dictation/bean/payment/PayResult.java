/*
 * Reads the "resultStatus" and "result" entries of a payment result map once, at construction; an
 * absent key makes its getter return null.
 */
package com.elvera.dictation.bean.payment;

import java.util.Map;

/**
 * Alipay's payV2 result map: resultStatus ("9000" = paid) and result (the signed response JSON).
 */
public class PayResult
    {
        private final String resultStatus;
        private final String result;

        public PayResult(Map<String, String> rawResult)
            {
                resultStatus = rawResult.get("resultStatus");
                result = rawResult.get("result");
            }

        public String getResultStatus()
            {
                return resultStatus;
            }

        public String getResult()
            {
                return result;
            }
    }
