/*
 * Drives the store screen, opened from the home drawer. Each test fills BillingManager's prices
 * and purchases maps itself. These maps and SubscriptionSupport are singletons, so tearDown
 * empties the maps and drops the monthly subscription; otherwise a purchase would carry into the
 * next test. An offer with no purchase behind it is refused. A restored purchase counts only while
 * its expiry lies in the future. A valid restore makes the account premium in the app and, once
 * home is reached again, on the server as well.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.core.AppUtils;
import billing.ServerAccountSupport;
import billing.SubscriptionSupport;
import gameserver.World;
import playbilling.BillingManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the whole drawer in view
public class StoreActivityTest {

    /**
     * The product id used both as a price key and as a purchase key.
     */
    private static final String MONTHLY = "com.chesstime.premium.m1";
    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    @After
    public void tearDown() {
        BillingManager.getInstance().prices.clear();
        BillingManager.getInstance().purchases.clear();
        SubscriptionSupport.instance.removeSubscription(MONTHLY);
    }

    private StoreActivity openStore() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "Store");
        return StandIn.next(main);
    }

    @Test
    public void storeShowsThePricesRefusesAnUnpaidPurchaseAndOpensPrivacyAndDisclaimer() throws Exception {
        BillingManager.getInstance().prices.put(MONTHLY, "$2.99");
        BillingManager.getInstance().prices.put("com.chesstime.m12", "$24.99");
        StoreActivity store = openStore();
        // Both prices are shown per period, and the yearly one is awaited because the list fills
        // only after the screen opens.
        StandIn.waitFor(() -> StandIn.shown(store).contains("$24.99 / year"));

        StandIn.tap(store, "$2.99 / month");
        assertEquals("Purchase of " + MONTHLY + " not completed: it was not paid.", ShadowToast.getTextOfLatestToast());
        // The refused purchase leaves the account free in the app and at level 0 on the server.
        assertTrue(ServerAccountSupport.instance.isFree());
        assertEquals(0, world.user("alice").accountLevel);

        StandIn.tap(store, "Privacy policy");
        Intent privacy = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().startsWith("http"));
        StandIn.tap(store, "Disclaimer");
        StandIn.started(store, DisclaimerActivity.class);
    }

    @Test
    public void restoredPurchaseIsUploadedAndMakesTheAccountPremiumUnlessExpired() throws Exception {
        StoreActivity store = openStore();
        // The store shows a toast while it opens, and the test waits for it before any purchase is
        // added.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // This purchase expired a minute ago, so restoring it leaves the account free.
        BillingManager.getInstance().purchases.put(MONTHLY, new Date(System.currentTimeMillis() - 60000));
        StandIn.tap(store, "Restore purchases");
        assertTrue(ServerAccountSupport.instance.isFree());

        // Thirty days is 30 * 86400000 = 2592000000 ms, which is above the largest int of
        // 2147483647, so the sum is done in long.
        long expiry = System.currentTimeMillis() + 30L * 86400000L;
        BillingManager.getInstance().purchases.put(MONTHLY, new Date(expiry));
        StandIn.tap(store, "Restore purchases");
        assertTrue(ServerAccountSupport.instance.isPremium());
        // Premium accounts are shown no ads.
        assertFalse(AppUtils.isAdsAllowed());

        // The server's copy of the user is checked only after home is reached again: level 20, the
        // same expiry in milliseconds, and a token built from the product id.
        StandIn.home("alice");
        World.User alice = world.user("alice");
        assertEquals(20, alice.accountLevel);
        assertEquals(expiry, alice.accountExpiry);
        assertEquals("a.token." + MONTHLY, alice.subscription);
    }
}
