/*
 * Serializable pair of an order id and an order payload. Despite the getter name getOrderString,
 * the payload is a WxPayBean object, not text.
 */
package com.elvera.dictation.bean.payment;

import com.elvera.dictation.bean.WxPayBean;

import java.io.Serializable;

public class WePayOrder implements Serializable {
    private String order_id;
    private WxPayBean order_string;

    public String getOrderId() {
        return order_id;
    }

    public WxPayBean getOrderString() {
        return order_string;
    }

    public void setOrderId(String order_id) {
        this.order_id = order_id;
    }

    public void setOrderString(WxPayBean order_string) {
        this.order_string = order_string;
    }
}
