/*
 * Holds one order's id and its order string as a serializable pair, with snake_case fields behind
 * camelCase accessors.
 */
package com.elvera.dictation.bean.payment;

import java.io.Serializable;

public class AliPayOrder implements Serializable {
    private String order_id;
    private String order_string;

    public String getOrderId() {
        return order_id;
    }

    public String getOrderString() {
        return order_string;
    }

    public void setOrderId(String order_id) {
        this.order_id = order_id;
    }

    public void setOrderString(String order_string) {
        this.order_string = order_string;
    }
}
