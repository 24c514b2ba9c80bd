/*
 * Pairs a Chinese text with its English counterpart as a Serializable bean. Both fields are null
 * until set.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;

// 一个字实体类
public class Word implements Serializable {
    private String chinese;
    private String english;

    public String getChinese() {
        return chinese;
    }

    public String getEnglish() {
        return english;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;

    }

    public void setEnglish(String english) {
        this.english = english;

    }
}
