/*
 * Describes one book entry: id, image, title, slogan, an int jump_page and a list of
 * OutsideClassPartModel parts. OutsideContentModel groups these entries into its two lists.
 */
package com.elvera.dictation.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OutsideClassModel implements Serializable {
    private int book_id;
    private String book_image;
    /**
     * Kept as the exact ArrayList passed to setBookPart, with no copy and no default, so it is
     * null until set.
     */
    private ArrayList<OutsideClassPartModel> book_part;
    private String book_slogan;
    private String book_title;
    /**
     * A plain int stored as given. Nothing here limits its range, and it reads 0 when unset.
     */
    private int jump_page;

    public int getBookId() {
        return book_id;
    }

    public String getBookImage() {
        return book_image;
    }

    public ArrayList<OutsideClassPartModel> getBookPart() {
        return book_part;
    }

    public String getBookSlogan() {
        return book_slogan;
    }

    public String getBookTitle() {
        return book_title;
    }

    public int getJumpPage() {
        return jump_page;
    }

    public void setBookId(int book_id) {
        this.book_id = book_id;
    }

    public void setBookImage(String book_image) {
        this.book_image = book_image;
    }

    public void setBookPart(ArrayList<OutsideClassPartModel> book_part) {
        this.book_part = book_part;
    }

    public void setBookSlogan(String book_slogan) {
        this.book_slogan = book_slogan;
    }

    public void setBookTitle(String book_title) {
        this.book_title = book_title;
    }

    public void setJumpPage(int jump_page) {
        this.jump_page = jump_page;
    }
}
