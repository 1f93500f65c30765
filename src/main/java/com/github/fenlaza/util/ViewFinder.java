/*
 * Finds a view by id, cast to the View type the caller expects.
 */
package com.github.fenlaza.util;

import android.view.View;

public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }
}
