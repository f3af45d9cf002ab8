/*
 * Immutable wrapper for one tag string, which may be null.
 */
package com.solvelix.trainee.model.tag;

/**
 * 包装器
 */
public class TagHolder {

    private String tag = null;

    public TagHolder(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
