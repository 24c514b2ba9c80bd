/*
 * Holds one Chinese word with its pinyin and a list of example phrases. The phrases list is stored
 * and returned by reference, not copied, and every field is null until set.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;
import java.util.List;

// 中文一个词的实体类
public class WordChinese implements Serializable {
    private List<String> phrases;
    private String pinyin;
    private String word;

    public List<String> getPhrases() {
        return phrases;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getWord() {
        return word;
    }

    public void setPhrases(List<String> phrases) {
        this.phrases = phrases;

    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;

    }

    public void setWord(String word) {
        this.word = word;

    }
}
