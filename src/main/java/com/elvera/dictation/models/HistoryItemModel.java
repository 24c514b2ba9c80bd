/*
 * Pairs an image path with a list of Text items, both serializable. setList stores the caller's
 * list reference without copying, so later changes to that list show here.
 */
package com.elvera.dictation.models;

import com.elvera.dictation.bean.Text;

import java.io.Serializable;
import java.util.List;

public class HistoryItemModel implements Serializable {
    private String image_path;
    private List<Text> list;

    public String getImagePath() {
        return image_path;
    }

    public List<Text> getList() {
        return list;
    }

    public void setImagePath(String image_path) {
        this.image_path = image_path;
    }

    public void setList(List<Text> list) {
        this.list = list;
    }
}
