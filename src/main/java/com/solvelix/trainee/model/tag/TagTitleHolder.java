/*
 * Immutable pair of a tag string and a title string, both fixed at construction, either possibly
 * null.
 */
package com.solvelix.trainee.model.tag;

public class TagTitleHolder {

    private String tag = null;
    private String title = null;

    public TagTitleHolder(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
