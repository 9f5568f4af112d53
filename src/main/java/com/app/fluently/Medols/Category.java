package com.app.fluently.Medols;

/**
 * A story category. Passed between screens as JSON, so the field names are part of that format.
 */
public class Category {
    private int id;
    private String name, image;

    public Category(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
