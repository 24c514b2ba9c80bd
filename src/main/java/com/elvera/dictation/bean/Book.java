/*
 * Holds one book's numeric id, name and publisher name as a Serializable bean with plain getters
 * and setters. Publisher keeps a list of these for each publisher.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;

// 单词书信息的Bean
public class Book implements Serializable {
    private int id;
    private String name;
    private String publisher;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
}
