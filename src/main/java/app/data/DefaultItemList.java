/*
 * Wraps a given list as an ItemList and returns that same list.
 */
package app.data;

import java.util.List;

final class DefaultItemList extends ItemList {
    private final List items;

    DefaultItemList(List items) {
        this.items = items;
    }

    @Override
    public List getItems() {
        return items;
    }
}
