/*
 * Holds one sentence record: phrase, pronounce, string, title and word texts plus an integer type.
 * Each field has a plain getter and setter with no checks, so the strings stay null and type stays
 * 0 until set. The class is Serializable, so whole records can go through Java serialization.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;

// 一句话实体类
public class Text implements Serializable {
    private String phrase;
    private String pronounce;
    private String string;
    private String title;
    private int type;
    private String word;

    public String getPhrase() {
        return phrase;
    }

    public String getPronounce() {
        return pronounce;
    }

    public String getString() {
        return string;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getWord() {
        return word;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public void setPronounce(String pronounce) {
        this.pronounce = pronounce;
    }

    public void setString(String string) {
        this.string = string;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
