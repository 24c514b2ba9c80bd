package com.elvera.dictation.bean.payment;

import java.io.Serializable;

/**
 * Serializable pair of an int state and a VIP flag; the flag's accessors are isVip and setVip,
 * while the field is is_vip.
 */
public class PaymentResult implements Serializable {
    private int state;
    private boolean is_vip;

    public int getState() {
        return state;
    }

    public boolean isVip() {
        return is_vip;
    }

    public void setVip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public void setState(int state) {
        this.state = state;
    }
}
