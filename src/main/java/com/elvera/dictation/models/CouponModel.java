package com.elvera.dictation.models;

/**
 * Holds one coupon's id, description, price, usage code and expiry text, plus two booleans,
 * selected and selectable, that start false. copy() produces a separate instance, so changing the
 * flags on the copy leaves the original untouched. Unlike most models here, it is not
 * Serializable.
 */
public class CouponModel {
    private boolean selected = false;
    private boolean selectable = false;
    private int coupon_id;
    private String coupon_info;
    /**
     * A float, so a value such as 0.1 is held approximately, and adding several prices can show
     * small rounding differences.
     */
    private float coupon_price;
    private int coupon_usage;
    private String expiration_time;

    /**
     * Builds a new instance through the setters, field by field. The primitives are copied by
     * value and the two Strings are shared references; since String is immutable, neither object
     * can change the other's text. A field added to the class must also be added here, or copies
     * will carry that field's default.
     */
    public CouponModel copy() {
        CouponModel model = new CouponModel();
        model.setSelected(this.selected);
        model.setSelectable(this.selectable);
        model.setCouponId(this.coupon_id);
        model.setCouponInfo(this.coupon_info);
        model.setCouponPrice(this.coupon_price);
        model.setCouponUsage(this.coupon_usage);
        model.setExpirationTime(this.expiration_time);
        return model;
    }

    public int getCouponId() {
        return coupon_id;
    }

    public String getCouponInfo() {
        return coupon_info;
    }

    public float getCouponPrice() {
        return coupon_price;
    }

    public int getCouponUsage() {
        return coupon_usage;
    }

    public String getExpirationTime() {
        return expiration_time;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCouponId(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setCouponInfo(String coupon_info) {
        this.coupon_info = coupon_info;
    }

    public void setCouponPrice(float coupon_price) {
        this.coupon_price = coupon_price;
    }

    public void setCouponUsage(int coupon_usage) {
        this.coupon_usage = coupon_usage;
    }

    public void setExpirationTime(String expiration_time) {
        this.expiration_time = expiration_time;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
