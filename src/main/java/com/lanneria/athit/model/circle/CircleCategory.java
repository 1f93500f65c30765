package com.lanneria.athit.model.circle;

/**
 * A circle group (Gson; the field names are the JSON keys). selected is the screen's own state.
 */
public class CircleCategory {
    private int id;
    private String name;
    private String description;
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
