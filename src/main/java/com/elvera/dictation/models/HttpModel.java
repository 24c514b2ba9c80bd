/*
 * Generic response envelope carrying one payload of type T, with an int code, a message and an
 * Integer state. Implementing Serializable does not make T serializable: if the payload object is
 * not, serializing the envelope throws NotSerializableException.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class HttpModel<T> implements Serializable {
    private int code;
    private String message;
    private Integer state;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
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

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
