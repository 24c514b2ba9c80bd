/*
 * Groups one publisher's name and version string with its list of Book entries. The books list is
 * kept by reference, so changes made through getBooks show up in this object. Every field is null
 * until set.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;
import java.util.List;

// 出版社及其书目的实体类
public class Publisher implements Serializable {
    private String version;
    private String publisher;
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getVersion() {
        return version;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
