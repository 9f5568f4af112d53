/*
 * Holds one story record as plain mutable fields, with a no-argument constructor, several
 * constructors that each fill a different subset of fields, and a getter and setter per field.
 * Fields that the chosen constructor does not take keep their Java defaults: 0 for the ints and
 * null for the strings. Callers therefore need to allow for null before using any string that
 * constructor skipped. No method validates or transforms a value, so each getter returns exactly
 * what was last stored.
 */
package com.app.fluently.Medols;

public class Story {
    /**
     * None of the constructors sets sort_num, so it stays 0 until setSort_num is called.
     */
    private int id,status,cat_id,sort_num;
    /**
     * avg and timer are held as strings rather than numbers, so a caller doing arithmetic on them
     * has to parse them first.
     */
    private String name,sound,full_text,my_sound,avg,html_text,timer,img_story,title_sound,sub_cat_name,result_html;

    /**
     * Leaves every field at its default so that it can be filled through the setters.
     */
    public Story() {
    }

    /**
     * Fills every field except sort_num, and the shorter constructors below each leave more of
     * these fields unset.
     */
    public Story(int id, String name, String sound, String full_text, String my_sound, String avg, int status, int cat_id, String html_text, String timer, String img_story, String title_sound, String sub_cat_name, String result_html) {
        this.id = id;
        this.name = name;
        this.sound = sound;
        this.full_text = full_text;
        this.my_sound = my_sound;
        this.avg = avg;
        this.status = status;
        this.cat_id = cat_id;
        this.html_text = html_text;
        this.timer = timer;
        this.img_story = img_story;
        this.title_sound = title_sound;
        this.sub_cat_name = sub_cat_name;
        this.result_html = result_html;
    }


    /**
     * Matches the full constructor minus timer, img_story, title_sound, sub_cat_name and
     * result_html, which stay null.
     */
    public Story(int id, String name, String sound, String full_text, String my_sound, String avg, int status, int cat_id, String html_text) {
        this.id = id;
        this.name = name;
        this.sound = sound;
        this.full_text = full_text;
        this.my_sound = my_sound;
        this.avg = avg;
        this.status = status;
        this.cat_id = cat_id;
        this.html_text = html_text;
    }

    /**
     * Also leaves html_text null, on top of the fields the previous constructor skips.
     */
    public Story(int id, String name, String sound, String full_text, String my_sound, String avg, int status, int cat_id) {
        this.id = id;
        this.name = name;
        this.sound = sound;
        this.full_text = full_text;
        this.my_sound = my_sound;
        this.avg = avg;
        this.status = status;
        this.cat_id = cat_id;
    }

    /**
     * Sets only id, name and full_text, so status and cat_id stay 0 and every other string stays
     * null.
     */
    public Story(int id, String name, String full_text) {
        this.id = id;
        this.name = name;
        this.full_text = full_text;
    }

    public Story(int id, String name, String full_text, String html_text) {
        this.id = id;
        this.name = name;
        this.full_text = full_text;
        this.html_text = html_text;
    }

    /**
     * Sets the text, image and sub-category fields but not sound, my_sound, avg, status or cat_id.
     */
    public Story(int id, String name, String full_text, String html_text, String img_story, String sub_cat_name) {
        this.id = id;
        this.name = name;
        this.full_text = full_text;
        this.html_text = html_text;
        this.img_story = img_story;
        this.sub_cat_name = sub_cat_name;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getFull_text() {
        return full_text;
    }

    public void setFull_text(String full_text) {
        this.full_text = full_text;
    }

    public String getMy_sound() {
        return my_sound;
    }

    public void setMy_sound(String my_sound) {
        this.my_sound = my_sound;
    }

    public String getAvg() {
        return avg;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getHtml_text() {
        return html_text;
    }

    public void setHtml_text(String html_text) {
        this.html_text = html_text;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getImg_story() {
        return img_story;
    }

    public void setImg_story(String img_story) {
        this.img_story = img_story;
    }

    public String getTitle_sound() {
        return title_sound;
    }

    public void setTitle_sound(String title_sound) {
        this.title_sound = title_sound;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public String getResult_html() {
        return result_html;
    }

    public void setResult_html(String result_html) {
        this.result_html = result_html;
    }

    /**
     * Returns 0 unless setSort_num has been called, because no constructor assigns this field.
     */
    public int getSort_num() {
        return sort_num;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }
}
