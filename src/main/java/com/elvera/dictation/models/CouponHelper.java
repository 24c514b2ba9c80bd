package com.elvera.dictation.models;

import java.io.Serializable;

/**
 * Serializable record of a coupon price with a name and a profile photo string. The price is an
 * int here, while CouponModel keeps a float and ShareHelpModel a String, so moving values between
 * them needs a conversion.
 */
public class CouponHelper implements Serializable {
    private int coupon_price;
    private String net_name;
    private String profile_photo;

    public int getCouponPrice() {
        return coupon_price;
    }

    public String getNetName() {
        return net_name;
    }

    public String getProfilePhoto() {
        return profile_photo;
    }

    public void setCouponPrice(int coupon_price) {
        this.coupon_price = coupon_price;
    }

    public void setNetName(String net_name) {
        this.net_name = net_name;
    }

    public void setProfilePhoto(String profile_photo) {
        this.profile_photo = profile_photo;
    }
}
