/*
 * Serializable record of a coupon price, a name, a profile photo and an int round. It has
 * CouponHelper's fields plus round, but keeps coupon_price as a String, so callers must turn it
 * into a number themselves, for example "5" into 5.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class ShareHelpModel implements Serializable {
    private String coupon_price;
    private String net_name;
    private String profile_photo;
    private int round;

    public String getCouponPrice() {
        return coupon_price;
    }

    public String getNetName() {
        return net_name;
    }

    public String getProfilePhoto() {
        return profile_photo;
    }

    public int getRound() {
        return round;
    }

    public void setCouponPrice(String coupon_price) {
        this.coupon_price = coupon_price;
    }

    public void setNetName(String net_name) {
        this.net_name = net_name;
    }

    public void setProfilePhoto(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public void setRound(int round) {
        this.round = round;
    }
}
