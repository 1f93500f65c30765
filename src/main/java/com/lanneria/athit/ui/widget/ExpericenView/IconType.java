package com.lanneria.athit.ui.widget.ExpericenView;

/**
 * Kinds of on/off icon sets of the experience view.
 */
public enum IconType {
    Heart
}
