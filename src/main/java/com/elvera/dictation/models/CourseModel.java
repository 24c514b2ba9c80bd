/*
 * Holds the content of one course: title, author, a belong string, audio and en_audio strings, two
 * Node values, a list of Text items, and ids for the previous and next course. Nothing is computed
 * here; every getter returns its field exactly as set.
 */
package com.elvera.dictation.models;

import com.elvera.dictation.bean.Node;
import com.elvera.dictation.bean.Text;

import java.io.Serializable;
import java.util.List;

public class CourseModel implements Serializable {
    private String audio;
    private String author;
    private String belong;
    private String en_audio;
    private Node en_nodes;
    /**
     * Defaults to "chinese", so a course whose language is never set still reports one.
     * setLanguage accepts any string, including null.
     */
    private String language = "chinese";
    private List<Text> list;
    /**
     * A boxed Integer rather than int, so it can hold null as well as an id. Unboxing a null into
     * an int throws NullPointerException, so callers need a null check first.
     */
    private Integer next_id;
    private Node nodes;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int page_type;
    /**
     * Nullable in the same way as next_id, with the same need for a null check before unboxing.
     */
    private Integer prev_id;
    private String title;

    public String getAudio() {
        return audio;
    }

    public String getAuthor() {
        return author;
    }

    public String getBelong() {
        return belong;
    }

    public String getEnAudio() {
        return en_audio;
    }

    public Node getEnNodes() {
        return en_nodes;
    }

    public String getLanguage() {
        return language;
    }

    public List<Text> getList() {
        return list;
    }

    public Integer getNextId() {
        return next_id;
    }

    public Node getNodes() {
        return nodes;
    }

    public int getPageType() {
        return page_type;
    }

    public Integer getPrevId() {
        return prev_id;
    }

    public String getTitle() {
        return title;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setEnAudio(String en_audio) {
        this.en_audio = en_audio;
    }

    public void setEnNodes(Node en_nodes) {
        this.en_nodes = en_nodes;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setList(List<Text> list) {
        this.list = list;
    }

    public void setNextId(Integer next_id) {
        this.next_id = next_id;
    }

    public void setNodes(Node nodes) {
        this.nodes = nodes;
    }

    public void setPageType(int page_type) {
        this.page_type = page_type;
    }

    public void setPrevId(Integer prev_id) {
        this.prev_id = prev_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
