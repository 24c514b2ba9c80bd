/*
 * Short description of one course as listed inside a book: id, title, author and a preview string.
 * The id is a primitive int, so an unset id reads 0 rather than null.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class CoursePreviewModel implements Serializable {
    private String author;
    private int id;
    private String preview;
    private String title;

    public String getAuthor() {
        return author;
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
