/*
 * A ListItem built from a raw ArrayList rather than text, with getType reporting 2.
 */
package com.belvitro.user.models;

import java.util.ArrayList;

import items.ListItem;

public class EmptyItem extends ListItem {
    public EmptyItem(ArrayList list) {
        super(list);
    }

    @Override
    public int getType() {
        return 2;
    }
}
