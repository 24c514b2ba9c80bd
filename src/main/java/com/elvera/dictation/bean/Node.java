/*
 * Holds a lesson's title nodes and a list of float wav lengths. setNode copies the given elements
 * into the list created in the constructor, and getNode returns that same list. The lengths list
 * is kept by reference and stays null until set.
 */
package com.elvera.dictation.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 一节课NODE的实体类
public class Node implements Serializable {
    private List<TitleNode> node;
    private List<Float> wav_lengths;

    public Node() {
        node = new ArrayList<>();
    }

    public List<TitleNode> getNode() {
        return node;
    }

    public List<Float> getWavLengths() {
        return wav_lengths;
    }

    public void setNode(List<TitleNode> node) {
        this.node.clear();
        this.node.addAll(node);
    }

    public void setWavLengths(List<Float> wavLengths) {
        wav_lengths = wavLengths;
    }
}
