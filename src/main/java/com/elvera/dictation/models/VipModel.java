/*
 * Holds VIP-related state: flags for VIP, bought, experience and whether a VIP button is
 * displayed, plus an expiry time string and an int count of days left. Each value is set on its
 * own, and nothing here ties left_days or expiration_time to is_vip.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class VipModel implements Serializable {
    private String expiration_time;
    private boolean display_vip_button;
    private boolean is_buy;
    private boolean is_experience;
    private boolean is_vip;
    private int left_days;

    public String getExpirationTime() {
        return expiration_time;
    }

    public int getLeftDays() {
        return left_days;
    }

    public boolean isDisplayVipButton() {
        return display_vip_button;
    }

    public boolean isBuy() {
        return is_buy;
    }

    public boolean isExperience() {
        return is_experience;
    }

    public boolean isVip() {
        return is_vip;
    }

    public void setDisplayVipButton(boolean display_vip_button) {
        this.display_vip_button = display_vip_button;
    }

    public void setExpirationTime(String expiration_time) {
        this.expiration_time = expiration_time;
    }

    /**
     * The accessor names drop the is_ prefix: setBuy writes is_buy and isBuy reads it. Experience
     * and vip follow the same pattern.
     */
    public void setBuy(boolean is_buy) {
        this.is_buy = is_buy;
    }

    public void setExperience(boolean is_experience) {
        this.is_experience = is_experience;
    }

    public void setVip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public void setLeftDays(int left_days) {
        this.left_days = left_days;
    }
}
