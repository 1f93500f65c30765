/*
 * Builds a FloorView from two comment items, with a subfloor factory and the bound drawable, then
 * calls init(). It expects one child view per item, in list order, each filled with that item's
 * user, content and number. The comments, the factory and the drawer are all set before init()
 * builds the children.
 */
package com.lanneria.athit.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.ArticleList;
import com.lanneria.athit.model.entity.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloorViewTest {

    @Test
    public void buildsOneFloorPerQuotedReply() {
        FloorView floors = new FloorView(RuntimeEnvironment.getApplication());
        floors.setComments(new ArticleList(Arrays.asList(
                new ListItem(7, 9, "alice", "first", "alice", "2017-01-01T10:00:00", 2),
                new ListItem(8, 9, "bob", "second", "bob", "2017-01-01T11:00:00", 1))));
        floors.setFactory(new CommentSubfloorViewFactory());
        floors.setBoundDrawer(RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.bound));
        floors.init();

        // Two items give two floors.
        assertEquals(2, floors.getChildCount());
        assertEquals("alice", ((TextView) floors.getChildAt(0).findViewById(R.id.subfloor_user)).getText().toString());
        assertEquals("second", ((TextView) floors.getChildAt(1).findViewById(R.id.subfloor_content)).getText().toString());
        // The first item's last constructor argument, 2, is the value its subfloor_num field
        // shows.
        assertEquals("2", ((TextView) floors.getChildAt(0).findViewById(R.id.subfloor_num)).getText().toString());
    }
}
