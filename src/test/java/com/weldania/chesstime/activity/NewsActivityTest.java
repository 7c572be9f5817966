/*
 * Checks the news row on the home screen. It becomes visible when the server holds news, and it
 * opens the news screen. Once the welcome item has been shown, hasNews turns false. A further item
 * with a new id is then added straight to the world's news list, and hasNews must report it
 * without the screen being opened again.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.AppUtils;
import gameserver.World;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Test
    public void newsRowOpensTheServersNewsUntilAllWereShown() throws Exception {
        World world = StandIn.start();
        ChessTimeMain main = StandIn.home("alice");
        StandIn.waitFor(() -> main.findViewById(R.id.newsRow).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.newsRow).performClick();
        NewsActivity news = StandIn.next(main);
        StandIn.waitFor(() -> StandIn.shown(news).contains("Welcome to the new season of Chess Time!"));
        assertFalse(AppUtils.hasNews(main));

        // The item uses the keys that the server's news entries carry: id, text and createDate as
        // the current time in milliseconds.
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", 2L);
        item.put("text", "Tournaments start next week.");
        item.put("createDate", System.currentTimeMillis());
        world.news.add(item);
        assertTrue(AppUtils.hasNews(main));
    }
}
