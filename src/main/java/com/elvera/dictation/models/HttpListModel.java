/*
 * Generic response envelope whose payload is a List<T>, alongside an int code, a message and an
 * Integer state. It matches HttpModel except for the list payload. code reads 0 when unset, while
 * state and data read null.
 */
package com.elvera.dictation.models;

import java.io.Serializable;
import java.util.List;

public class HttpListModel<T> implements Serializable {
    private int code;
    private String message;
    private Integer state;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Integer getState() {
        return state;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
