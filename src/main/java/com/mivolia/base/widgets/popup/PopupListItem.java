/*
 * Immutable holder for the text of one popup list row.
 */
package com.mivolia.base.widgets.popup;

/**
 * One row of a PopupListWindow.
 */
public class PopupListItem {

    private final String text;

    public PopupListItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
