/*
 * Checks that XScrollView asks for more content once when scrolled to the end, and asks again only
 * after stopLoadMore. Ten views of 100 px go into a view 300 px high. Scrolling to 200 loads
 * nothing, and scrolling to 5000 loads once. Scrolling back up and down again while that load is
 * still open changes nothing. After stopLoadMore, the same round trip loads a second time.
 */
package com.lanneria.athit.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XScrollViewTest {

    @Test
    public void scrollingToTheEndLoadsMoreOnceUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        XScrollView view = new XScrollView(context);
        final int[] loads = {0};
        // Both switches are on; the test relies on a scroll alone, with no pull gesture, to start
        // the load.
        view.setPullLoadEnable(true);
        view.setAutoLoadEnable(true);
        view.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        for (int i = 0; i < 10; i++) {
            View item = new View(context);
            item.setMinimumHeight(100);
            view.setView(item);
        }
        // Measure and layout give the view its 300 px height, so the scroll positions below are
        // measured against real content.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 300);

        view.scrollTo(0, 200);
        assertEquals(0, loads[0]);
        // 5000 is far beyond any scroll extent the content can have, so this reaches the end.
        view.scrollTo(0, 5000);
        assertEquals(1, loads[0]);
        view.scrollTo(0, 0);
        view.scrollTo(0, 5000);
        assertEquals(1, loads[0]);

        // Ends the running load; only after this can reaching the end count again.
        view.stopLoadMore();
        view.scrollTo(0, 0);
        view.scrollTo(0, 5000);
        assertEquals(2, loads[0]);
    }
}
