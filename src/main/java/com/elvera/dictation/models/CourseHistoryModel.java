/*
 * Serializable record of one finished course: finish time, image path and title, all strings.
 * Nothing parses them, so the finish time keeps whatever format it was set with.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class CourseHistoryModel implements Serializable {
    private String finish_time;
    private String image_path;
    private String title;

    public String getFinishTime() {
        return finish_time;
    }

    public String getImagePath() {
        return image_path;
    }

    public String getTitle() {
        return title;
    }

    public void setFinishTime(String finish_time) {
        this.finish_time = finish_time;
    }

    public void setImagePath(String image_path) {
        this.image_path = image_path;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
