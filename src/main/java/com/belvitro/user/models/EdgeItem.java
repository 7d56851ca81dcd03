/*
 * A ListItem built from one text string whose getType reports 1.
 */
package com.belvitro.user.models;

import items.ListItem;

public class EdgeItem extends ListItem {

    public EdgeItem(String text) {
        super(text);
    }

    @Override
    public int getType() {
        return 1;
    }
}
