/*
 * Names one group of course previews. setText keeps a reference to the caller's list instead of
 * copying it, so later changes to that list show through getText.
 */
package com.elvera.dictation.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ChineseBookSubModel implements Serializable {
    private String name;
    private ArrayList<CoursePreviewModel> text;

    public String getName() {
        return name;
    }

    public ArrayList<CoursePreviewModel> getText() {
        return text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(ArrayList<CoursePreviewModel> text) {
        this.text = text;
    }
}
