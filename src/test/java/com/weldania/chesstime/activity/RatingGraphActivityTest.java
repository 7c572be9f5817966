/*
 * Opens the rating graph from the account screen and moves through its ranges, chosen either from
 * the menu or by tapping a label: all time, one year, six months, one week, and a calendar year
 * paged with the left and right buttons. The title names the range after each change. points reads
 * the graph's private dataPoints list by reflection to count the ratings in the current range.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import app.graph.GraphView;
import gameserver.World;

/** Job 9: the rating graph draws my rating history and changes its range. */
@RunWith(RobolectricTestRunner.class)
public class RatingGraphActivityTest {

    /** The number of points that the graph is given, after it has drawn them. */
    private static int points(RatingGraphActivity graph) throws Exception {
        // The graph is the first child of the ratearea layout.
        View chart = ((LinearLayout) graph.findViewById(R.id.ratearea)).getChildAt(0);
        Field field = GraphView.class.getDeclaredField("dataPoints");
        field.setAccessible(true);
        // The count is taken before drawing. The view is then laid out and drawn into a 480 by 320
        // bitmap, so every range that is checked also passes through the drawing code.
        int points = ((List) field.get(chart)).size();
        chart.layout(0, 0, 480, 320);
        chart.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        return points;
    }

    @Test
    public void drawsMyRatingHistoryAndChangesTheRange() throws Exception {
        World world = start();
        login("alice");
        AccountActivity account = AccountActivityTest.account();
        tap(account, "Rating graph");
        RatingGraphActivity graph = next(account);
        waitFor(() -> graph.getFieldText(R.id.txtData).length() > 0);
        assertEquals("Current rating: " + world.user("alice").rating, graph.getFieldText(R.id.txtData));
        assertEquals("All time", title(graph));
        // All time holds two ratings, and one year holds only one, so one of the two ratings is
        // older than a year.
        assertEquals(2, points(graph));

        shadowOf(graph).clickMenuItem(R.id.year);
        assertEquals("1 year", title(graph));
        assertEquals(1, points(graph));
        assertEquals("All time", graph.getFieldText(R.id.left));
        tap(graph, "6 months");
        assertEquals("6 months", title(graph));
        shadowOf(graph).clickMenuItem(R.id.oneweek);
        assertEquals("1 week", title(graph));
        tap(graph, "All time");
        assertEquals(2, points(graph));

        // The current calendar year has no later year, so right starts disabled. Pressing left
        // shows the year before and enables right.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        shadowOf(graph).clickMenuItem(R.id.year1);
        assertEquals("Year: " + year, title(graph));
        assertFalse(graph.findViewById(R.id.right).isEnabled());
        graph.findViewById(R.id.left).performClick();
        assertEquals("Year: " + (year - 1), title(graph));
        assertTrue(graph.findViewById(R.id.right).isEnabled());
    }
}
