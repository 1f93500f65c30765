/*
 * Drags the first cell of a DynamicGridView onto the third and checks the result in the adapter
 * and in the drag listener. The grid gets an exact 400x400 measure and layout with 4 columns, so
 * its five cells fill one row of four and start a second. startEditMode(0) picks up cell 0. One
 * ACTION_MOVE at the centre of child 2, followed by ACTION_UP, drops it there. "a" lands at index
 * 2 and "b" and "c" shift left, giving b, c, a, d, e, and the listener reports the move from 0 to
 * 2.
 */
package com.lanneria.athit.ui.widget.DynamicGrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicGridViewTest {

    @Test
    public void draggingACellOverAnotherReordersTheAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        // The 4 given with the list is the same number as setNumColumns below.
        BaseDynamicGridAdapter adapter = new BaseDynamicGridAdapter(context,
                Arrays.asList("a", "b", "c", "d", "e"), 4) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = new TextView(parent.getContext());
                // A minimum height gives each cell real bounds, so the centre of child 2 is a
                // point inside that cell.
                cell.setMinHeight(50);
                cell.setText((String) getItem(position));
                return cell;
            }
        };
        DynamicGridView grid = new DynamicGridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        // A final array, so the anonymous listener can write to it. It stays {0, 0} if the
        // listener is never called, so only the check for 2 proves that a call happened.
        final int[] moved = new int[2];
        grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                moved[0] = oldPosition;
                moved[1] = newPosition;
            }
        });
        // Measure and layout must come before getChildAt, because the grid creates its child views
        // during layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 400);

        grid.startEditMode(0);
        View target = grid.getChildAt(2);
        // The arguments of obtain are downTime, eventTime, action, x, y and metaState. The point
        // is the centre of child 2, the third cell of the first row.
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0));
        // The drop's own coordinates are 0, 0; the target position is the one reached by the
        // preceding move.
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // The order is read back from the adapter, not from the child views, so the check covers
        // the data.
        Object[] order = new Object[adapter.getCount()];
        for (int i = 0; i < order.length; i++) order[i] = adapter.getItem(i);
        assertArrayEquals(new Object[]{"b", "c", "a", "d", "e"}, order);
        assertEquals(0, moved[0]);
        assertEquals(2, moved[1]);
    }
}
