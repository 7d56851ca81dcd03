/*
 * A ListItem built from one text string whose getType reports 0, setting it apart from the other
 * item kinds.
 */
package com.belvitro.user.models;

import items.ListItem;

public class CenterItem extends ListItem {

    public CenterItem(String text) {
        super(text);
    }

    @Override
    public int getType() {
        return 0;
    }
}
