/*
 * Summary of one uploaded course: id, title, preview, language and creation time. Unlike most
 * models here, it does not implement Serializable, so it cannot be written to a Java serialization
 * stream as is. Its language also has no default, unlike CourseModel's.
 */
package com.elvera.dictation.models;

public class UploadCourseModel {
    private String create_time;
    private int id;
    private String language;
    private String preview;
    private String title;

    public String getCreateTime() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getPreview() {
        return preview;
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(String create_time) {
        this.create_time = create_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
