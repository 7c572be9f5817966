/*
 * Opens Help from the main screen's drawer and checks that its web view loads the help page from
 * the server's auth host, then fetches that same URL to see that the page is really served.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the whole drawer in view
public class HelpActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void helpLoadsTheServersHelpPage() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "Help");
        HelpActivity help = StandIn.next(main);
        String url = shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("https://auth." + GameServer.start().domain() + "/help", url);
        // The page is read directly because the web view here only records which URL was loaded.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Chess Time help"));
        }
    }
}
