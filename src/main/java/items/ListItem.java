package items;

import java.util.ArrayList;

/**
 * One cell of the seat map: a seat with its number, or an empty cell. {@link #getType()} tells
 * the seat adapter which view the cell gets.
 */
public abstract class ListItem {

    private String text;
    private ArrayList list;

    public ListItem(String text) {
        this.text = text;
    }

    public ListItem(ArrayList list) {
        this.list = list;
    }

    public abstract int getType();
}
