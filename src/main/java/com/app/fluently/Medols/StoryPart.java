package com.app.fluently.Medols;

public class StoryPart {
    private int id, start_second;
    private String part_text;
    /**
     * Not stored: how many words of this part the reading test has already matched.
     */
    private int after;

    public StoryPart(int id, String part_text, int start_second) {
        this.id = id;
        this.part_text = part_text;
        this.start_second = start_second;
    }

    public int getId() {
        return id;
    }

    public String getPart_text() {
        return part_text;
    }

    public int getStart_second() {
        return start_second;
    }

    public int getAfter() {
        return after;
    }

    public void setAfter(int after) {
        this.after = after;
    }
}
