package com.lanneria.athit.model.entity;

/**
 * A picture folder of the picture picker: name holds the first picture's path, color the folder
 * name and order the number of pictures.
 */
public class Tag {
    private String name;
    private String color;
    private int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
