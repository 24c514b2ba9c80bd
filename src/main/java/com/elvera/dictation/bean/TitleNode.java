/*
 * Pairs an integer index with a title string. Node holds a list of these for a lesson.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;

// 一课之中不同时间加标题的Bean
public class TitleNode implements Serializable {
    private int index;
    private String title;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
