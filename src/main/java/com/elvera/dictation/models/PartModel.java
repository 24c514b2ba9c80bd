/*
 * Preview record for one item: id, title, author, dynasty and preview text. It has
 * CoursePreviewModel's fields plus dynasty, but the two are unrelated types, so one cannot be
 * passed where the other is expected.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class PartModel implements Serializable {
    private String author;
    private String dynasty;
    private int id;
    private String preview;
    private String title;

    public String getAuthor() {
        return author;
    }

    public String getDynasty() {
        return dynasty;
    }

    public int getId() {
        return id;
    }

    public String getPreview() {
        return preview;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
