/*
 * Holds a user's profile and membership state: name, token, mobile number, student id, remaining
 * days, expiration time and several flags. Each field has one setter and one reader, and the
 * snake_case fields are exposed under camelCase accessor names. The class is Serializable, so the
 * whole record can go through Java serialization.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;

// 用户信息实体类
public class User implements Serializable {
    private String name;
    private String token;
    private String mobile;
    /**
     * Read by both isVip() and isVipStatus(), which therefore always return the same value. It and
     * is_experience start false, while display_vip_button and is_buy start at Java's default of
     * false too.
     */
    private boolean isVip = false;
    private String student_id;
    private int left_days;
    /**
     * Kept as the string given, with no date parsing in this class.
     */
    private String expiration_time;
    private boolean display_vip_button;
    private boolean is_buy;
    private boolean is_experience = false;

    public String getExpirationTime() {
        return expiration_time;
    }

    /**
     * Returns 0 until setLeftDays is called.
     */
    public int getLeftDays() {
        return left_days;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getStudentId() {
        return student_id;
    }

    public String getToken() {
        return token;
    }

    public boolean isVip() {
        return isVip;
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

    public boolean isVipStatus() {
        return isVip;
    }

    public void setDisplayVipButton(boolean displayVipButton) {
        display_vip_button = displayVipButton;
    }

    public void setExpirationTime(String expirationTime) {
        expiration_time = expirationTime;
    }

    public void setBuy(boolean isBuy) {
        is_buy = isBuy;
    }

    public void setExperience(boolean isExperience) {
        is_experience = isExperience;
    }

    public void setLeftDays(int leftDays) {
        left_days = leftDays;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStudentId(String student_id) {
        this.student_id = student_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
