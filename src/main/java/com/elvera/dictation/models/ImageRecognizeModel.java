/*
 * Wraps one ImageRecognizeBean result with two gateway values, a boolean cache flag and an int
 * code. Nothing here links the code to the result; callers read them separately, and the result is
 * null until set.
 */
package com.elvera.dictation.models;

import com.elvera.dictation.bean.ImageRecognizeBean;

import java.io.Serializable;

public class ImageRecognizeModel implements Serializable {
    private boolean gateway_cache;
    private int gateway_code;
    private ImageRecognizeBean result;

    public int getGatewayCode() {
        return gateway_code;
    }

    public ImageRecognizeBean getResult() {
        return result;
    }

    public boolean isGatewayCache() {
        return gateway_cache;
    }

    public void setGatewayCache(boolean gateway_cache) {
        this.gateway_cache = gateway_cache;
    }

    public void setGatewayCode(int gateway_code) {
        this.gateway_code = gateway_code;
    }

    public void setResult(ImageRecognizeBean result) {
        this.result = result;
    }
}
