/*
 * Describes one book for preview: image, name, publisher, the list of course previews it contains,
 * and three boolean table flags. The flags start false and stay false unless their setters are
 * called, so an instance built without them reports false for all three.
 */
package com.elvera.dictation.models;

import java.io.Serializable;
import java.util.List;

public class BookPreviewModel implements Serializable {
    private String book_image;
    private String book_name;
    private String publisher_name;
    /**
     * Stored exactly as passed to setTexts, with no copy and no default. It is null until set and
     * afterwards shares the caller's list.
     */
    private List<CoursePreviewModel> texts;
    /**
     * These false initializers match Java's default for boolean fields and only make the starting
     * value explicit.
     */
    private boolean know_table_flag = false;
    private boolean words_table_flag = false;
    private boolean write_table_flag = false;

    public String getBookImage() {
        return book_image;
    }

    public String getBookName() {
        return book_name;
    }

    public String getPublisherName() {
        return publisher_name;
    }

    public List<CoursePreviewModel> getTexts() {
        return texts;
    }

    public boolean isKnowTableFlag() {
        return know_table_flag;
    }

    public boolean isWordsTableFlag() {
        return words_table_flag;
    }

    public boolean isWriteTableFlag() {
        return write_table_flag;
    }
    
    public void setBookImage(String book_image) {
        this.book_image = book_image;
    }

    public void setBookName(String book_name) {
        this.book_name = book_name;
    }

    public void setKnowTableFlag(boolean know_table_flag) {
        this.know_table_flag = know_table_flag;
    }

    public void setPublisherName(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public void setTexts(List<CoursePreviewModel> texts) {
        this.texts = texts;
    }

    public void setWordsTableFlag(boolean words_table_flag) {
        this.words_table_flag = words_table_flag;
    }

    public void setWriteTableFlag(boolean write_table_flag) {
        this.write_table_flag = write_table_flag;
    }
}
