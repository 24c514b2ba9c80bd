/*
 * Holds a payment result: a nested response object plus a sign value and a sign type, all
 * serializable. The nested response carries ten string fields, among them code, msg, trade
 * numbers, timestamp and total amount. Each can be read directly or through its getter and setter.
 */
package com.elvera.dictation.bean.payment;

import java.io.Serializable;

public class AliPayResult implements Serializable {
    /**
     * Stored by reference as given to the setter, and null until set.
     */
    private AliPayResponse alipay_trade_app_pay_response;
    private String sign;
    private String sign_type;

    public AliPayResponse getAlipayTradeAppPayResponse() {
        return alipay_trade_app_pay_response;
    }

    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return sign_type;
    }

    public void setAlipayTradeAppPayResponse(AliPayResponse alipay_trade_app_pay_response) {
        this.alipay_trade_app_pay_response = alipay_trade_app_pay_response;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignType(String sign_type) {
        this.sign_type = sign_type;
    }

    /**
     * Not static, so each AliPayResponse is bound to an enclosing AliPayResult. Constructing one
     * needs an outer instance, as in outer.new AliPayResponse(), and Java serialization writes
     * that outer object along with it.
     */
    public class AliPayResponse implements Serializable {
        /**
         * The fields are public and also have accessors, so writing a field directly and calling
         * its setter have the same effect.
         */
        public String app_id;
        public String auth_app_id;
        public String charset;
        public String code;
        public String msg;
        public String out_trade_no;
        public String seller_id;
        public String timestamp;
        /**
         * The amount is kept as text exactly as set; nothing here parses it or checks it as a
         * number.
         */
        public String total_amount;
        public String trade_no;

        public String getAppId() {
            return app_id;
        }

        public String getAuthAppId() {
            return auth_app_id;
        }

        public String getCharset() {
            return charset;
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getOutTradeNo() {
            return out_trade_no;
        }

        public String getSellerId() {
            return seller_id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getTotalAmount() {
            return total_amount;
        }

        public String getTradeNo() {
            return trade_no;
        }

        public void setAppId(String app_id) {
            this.app_id = app_id;
        }

        public void setAuthAppId(String auth_app_id) {
            this.auth_app_id = auth_app_id;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setOutTradeNo(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public void setSellerId(String seller_id) {
            this.seller_id = seller_id;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setTotalAmount(String total_amount) {
            this.total_amount = total_amount;
        }

        public void setTradeNo(String trade_no) {
            this.trade_no = trade_no;
        }
    }
}
