package com.lanneria.athit.model.entity;

/**
 * A menu row: its text and its icon (drawable resource).
 */
public class Option {
    public CharSequence label;
    public int value;
}
