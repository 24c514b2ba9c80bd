/*
 * One part of a book entry, an int id and a name. OutsideClassModel holds these in its book_part
 * ArrayList, which keeps the order they were added in.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class OutsideClassPartModel implements Serializable {
    private int part_id;
    private String part_name;

    public int getPartId() {
        return part_id;
    }

    public String getPartName() {
        return part_name;
    }

    public void setPartId(int part_id) {
        this.part_id = part_id;
    }

    public void setPartName(String part_name) {
        this.part_name = part_name;
    }
}
