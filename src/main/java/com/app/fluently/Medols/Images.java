package com.app.fluently.Medols;

/**
 * One image of a story, by its file name under assets/images/story/.
 */
public class Images {
    private String img;

    public Images(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
