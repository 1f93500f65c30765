package com.lanneria.athit.model.entity;

import java.util.List;

/**
 * The quoted floors of one comment, oldest first, as FloorView draws them.
 */
public class ArticleList {
    private final List<ListItem> items;

    public ArticleList(List<ListItem> items) {
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public ListItem get(int index) {
        return items.get(index);
    }
}
