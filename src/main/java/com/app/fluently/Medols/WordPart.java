/*
 * Holds one word together with its own id, the part_id it is grouped under and an integer
 * start_second, all exposed through plain getters and setters. The no-argument constructor leaves
 * the ints at 0 and word null.
 */
package com.app.fluently.Medols;

public class WordPart {
    private int id,part_id,start_second;
    private String word;

    public WordPart() {
    }

    public WordPart(int id, int part_id, String word, int start_second) {
        this.id = id;
        this.part_id = part_id;
        this.word = word;
        this.start_second = start_second;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPart_id() {
        return part_id;
    }

    public void setPart_id(int part_id) {
        this.part_id = part_id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * start_second is an int, so a fractional start time cannot be stored here.
     */
    public int getStart_second() {
        return start_second;
    }

    public void setStart_second(int start_second) {
        this.start_second = start_second;
    }
}
