/*
 * Summary of one history record: id, title, preview, finish time and an is_text value. Every field
 * passes through its accessors unchanged and unchecked.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class HistoryModel implements Serializable {
    private String finish_time;
    private int history_id;
    /**
     * An int, not a boolean, so any integer can be stored. getIsText returns the raw number, and
     * nothing here maps it to true or false.
     */
    private int is_text;
    private String preview;
    private String title;

    public String getFinishTime() {
        return finish_time;
    }

    public int getHistoryId() {
        return history_id;
    }

    public int getIsText() {
        return is_text;
    }

    public String getPreview() {
        return preview;
    }

    public String getTitle() {
        return title;
    }

    public void setFinishTime(String finish_time) {
        this.finish_time = finish_time;
    }

    public void setHistoryId(int history_id) {
        this.history_id = history_id;
    }

    public void setIsText(int is_text) {
        this.is_text = is_text;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
