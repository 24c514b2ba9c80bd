package com.elvera.dictation.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Chinese book preview whose text groups are never null. The list is created in an instance
 * initializer and kept for the object's lifetime.
 */
public class ChineseBookPreviewModel implements Serializable {
    private String book_image;
    private String book_name;
    private String publisher_name;
    private ArrayList<ChineseBookSubModel> texts;

    {
        texts = new ArrayList<>();
    }

    public String getBookImage() {
        return book_image;
    }

    public String getBookName() {
        return book_name;
    }

    public String getPublisherName() {
        return publisher_name;
    }

    public ArrayList<ChineseBookSubModel> getTexts() {
        return texts;
    }

    public void setBookImage(String book_image) {
        this.book_image = book_image;
    }

    public void setBookName(String book_name) {
        this.book_name = book_name;
    }

    public void setPublisherName(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    /**
     * Copies into the existing list rather than keeping the caller's list. Later changes to the
     * argument are therefore not reflected. The argument is copied before the list is cleared, so
     * the list from getTexts may be passed back. A null argument throws.
     */
    public void setTexts(ArrayList<ChineseBookSubModel> texts) {
        ArrayList<ChineseBookSubModel> copy = new ArrayList<>(texts);
        this.texts.clear();
        this.texts.addAll(copy);
    }
}
