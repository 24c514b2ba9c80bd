/*
 * Carries the string fields of an app payment request: app id, nonce string, merchant number,
 * package value, prepay session id, signature and timestamp. Every field is a String, the
 * timestamp included, so values are stored exactly as given with no formatting or validation. Only
 * pkg starts with a value; the rest are null until set.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;

public class WxPayBean implements Serializable {
    // 应用APPID
    private String appid;
    // 随机字符串
    private String noncestr;
    // 商户号
    private String partnerid;
    // package值固定为：Sign=WXPay
    private String pkg = "Sign=WXPay";
    // 预支付交易会话ID
    private String prepayid;
    // 签名
    private String sign;
    // 时间戳
    private String timestamp;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPkg() {
        return pkg;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    /**
     * Overwrites the package value assigned at construction. pkg keeps that default only while
     * this setter is never called.
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
