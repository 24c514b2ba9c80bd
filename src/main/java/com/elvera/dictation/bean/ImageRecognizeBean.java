/*
 * Holds an image recognition result: an integer code and a list of recognized strings. The list is
 * stored and returned by reference, so no copy is made.
 */
package com.elvera.dictation.bean;

import java.util.ArrayList;

// 图片识别结果的bean
public class ImageRecognizeBean {
    private int code;
    private ArrayList<String> distinguish_result;

    public int getCode() {
        return code;
    }

    public ArrayList<String> getDistinguishResult() {
        return distinguish_result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDistinguishResult(ArrayList<String> res) {
        distinguish_result = res;
    }
}
