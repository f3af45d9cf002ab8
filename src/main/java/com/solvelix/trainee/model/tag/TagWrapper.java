/*
 * Holds one tag string set at construction, with the same shape as TagHolder.
 */
package com.solvelix.trainee.model.tag;

public class TagWrapper {

    private String tag = null;

    public TagWrapper(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
