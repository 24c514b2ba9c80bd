/*
 * Records a course for the last-read entry: its id, an integer type, a title and a millisecond
 * value held as a long. Each field has a plain getter and setter and keeps Java's default of 0 or
 * null until set. The class is Serializable, so a whole record can go through Java serialization.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;

public class LastReadCourse implements Serializable {
    private int id;
    private int type;
    private long millisecond;
    private String title;

    public int getId() {
        return id;
    }

    public long getMillisecond() {
        return millisecond;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMillisecond(long millisecond) {
        this.millisecond = millisecond;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
