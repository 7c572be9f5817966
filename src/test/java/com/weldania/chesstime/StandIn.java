package com.weldania.chesstime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.weldania.reversi.core.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.adapters.ListItem;
import app.core.ChessClient;
import app.core.KeyCache;
import app.core.PrefsStore;
import app.game.Game;
import app.game.Invitation;
import billing.ServerAccountSupport;
import cache.CacheStats;
import gameserver.GameServer;
import gameserver.World;

/**
 * Test support: the stand-in game server, the app pointed at it, and waiting for the app's
 * background threads. Each test starts from the server's first state and a logged-out app.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts (once) and resets the stand-in server, and points a fresh, logged-out, free app at it. */
    public static World start() throws Exception {
        // GameServer.start is also called by login; reset returns the server's world to its first
        // state.
        GameServer server = GameServer.start();
        server.reset();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the domain is stored before any later step reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_domain", server.domain()).commit();
        // Replaces the singletons with fresh instances by reflection, dropping any session token
        // or stored values from the previous test.
        renew(ChessClient.class);
        renew(PrefsStore.class);
        KeyCache.getInstance().clear();
        // Both server account values are reset to 0 so no account state from an earlier test
        // remains.
        ServerAccountSupport.instance.setServerAccount(0, 0);
        return server.world();
    }

    /** Logs the app in through its own client, as the login screen does. */
    public static void login(String name) throws Exception {
        World.User user = GameServer.start().world().user(name);
        Context app = RuntimeEnvironment.getApplication();
        // Logs in through the real client, which then holds the token and user id copied into the
        // preferences below.
        ChessClient.getInstance().login(name, user.password, app);
        PrefsStore prefs = PrefsStore.getInstance();
        // Stored as the login screen keeps them, so screens started afterwards see a logged-in
        // user.
        prefs.setString(app, "username", name);
        prefs.setString(app, "token", ChessClient.getInstance().getToken());
        prefs.setLong(app, "userid", ChessClient.getInstance().getUserId());
    }

    /** A game as GameActivity loads it: fetched through the app's client and kept in its game cache. */
    public static Game game(long id) {
        // Needs a logged-in client; the game is built from the response map and stored so screens
        // find it in the cache.
        Game game = new Game(ChessClient.getInstance().sendGetWithRetry("/jgame/game/" + id).getMap());
        CacheStats.storeGame(game);
        return game;
    }

    /** Starts a screen as the app does when it names only its class. */
    public static <T extends Activity> T open(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts a screen about one game as the game screen does: the game goes in the "game" extra. */
    public static <T extends Activity> T open(Class<T> type, long gameId) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("game", game(gameId)));
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 15000 ms; the condition is checked after each looper pass, about
        // every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs everything posted to the main looper, including results that background threads
            // posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a condition that is already true returns after one pass;
            // waitFor(() -> true) is used elsewhere as a single idle.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the pause is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts a screen as Android does: created, then started and resumed unless it finished
     * while it was created.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // A screen that finishes in onCreate is destroyed instead of started; callers check
        // isFinishing and follow it with next.
        if (controller.get().isFinishing()) {
            return controller.destroy().get();
        }
        // Otherwise it goes through the rest of the lifecycle up to visible, so its window is
        // attached and its views can be found and clicked.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The screen the activity started last, launched. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Consumes the intent, so a second call sees a later one or fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        // Launched with the same intent, so extras set by the starting screen arrive too.
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Waits until the screen has started a screen of the type (the last one started), and takes its intent. */
    public static Intent started(Activity from, Class<?> type) {
        waitFor(() -> {
            // Peeks without consuming, so intents that don't match yet stay queued; only the final
            // get removes the matching one.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Leaves no screen in front, as when the app is in the background (screens of earlier tests stay resumed). */
    public static void noScreenInFront() throws Exception {
        // A private static field of BaseActivity; with it null, a push is posted as a
        // notification, as GCMReceiverTest shows.
        Field field = com.weldania.chesstime.activity.BaseActivity.class.getDeclaredField("current");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Logs the user in and starts the app as its launcher does, with the game list loaded
     * (notifications allowed, so that no permission request comes between the screens).
     */
    public static ChessTimeMain home(String user) throws Exception {
        login(user);
        // Granted before launch so the list does not stop for a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ChessTimeMain main = launch(ChessTimeMain.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Returns only after the first load finished, so listItems is filled.
        waitFor(() -> !main.loadingShown);
        return main;
    }

    /**
     * Clicks the view that shows the text (or starts with it and a space): the view itself, its
     * nearest clickable parent (a drawer row) or, in a list, its row.
     */
    public static void tap(Activity activity, String text) {
        View view = row(activity, text);
        // Rows inside a list are clicked through the list, so its item-click listener gets the
        // position and id.
        if (view.getParent() instanceof AdapterView) {
            AdapterView list = (AdapterView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The row of the game or invitation in the game list, -1 when the list lacks it. */
    public static int position(ChessTimeMain main, long id) {
        // Games and invitations are searched together by id; the first match wins if a game and an
        // invitation share an id.
        for (int i = 0; i < main.listItems.size(); i++) {
            Object payload = ((ListItem) main.listItems.get(i)).getPayload();
            if (payload instanceof Game && ((Game) payload).getId() == id
                    || payload instanceof Invitation && ((Invitation) payload).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of the game list. */
    public static void tapRow(ChessTimeMain main, int position) {
        ListView list = main.findViewById(R.id.gameList);
        // The row view is made fresh by the adapter rather than taken from the screen, and the
        // position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // An always-true condition idles the looper once, running work the click posted.
        waitFor(() -> true);
    }

    /** Long-presses the list row that shows the text. */
    public static void press(Activity activity, String text) {
        row(activity, text).performLongClick();
    }

    /** The text of every visible view of the screen, one per line. */
    public static String shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity.getWindow().getDecorView());
    }

    /** The screen's toolbar title. */
    public static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar2)).getTitle());
    }

    /** The message of the alert shown last, null when none was shown. */
    public static String message() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE ...) of the alert in front and lets its work run. */
    public static void answer(int button) {
        // Waits until an alert is showing, since posted work from the previous step may create it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        waitFor(() -> true);
    }

    /** Touches a board on the square's cell (e.g. "E2"), white at the bottom unless flipped. */
    public static void touch(View board, String square, boolean flipped, int... actions) {
        // Cells are square and sized from the shorter side: an 800x1000 board gives cell 100.
        int cell = Math.min(board.getWidth(), board.getHeight()) / 8;
        // Files A to H become columns 0 to 7 and ranks 8 to 1 become rows 0 to 7 from the top;
        // "E2" gives column 4, row 6.
        int file = square.charAt(0) - 'A', row = '8' - square.charAt(1);
        if (flipped) {
            // A flipped board mirrors both axes, so "E2" becomes column 3, row 1.
            file = 7 - file;
            row = 7 - row;
        }
        // Only the horizontal axis is centred, with integer division: width 1000 and height 800
        // give cell 100 and offset 100, so "E2" unflipped lands at x = 100 + 400 + 50 = 550, y = 6
        // * 100 + 50 = 650.
        float x = (board.getWidth() - 8 * cell) / 2 + file * cell + cell / 2f, y = row * cell + cell / 2f;
        long now = SystemClock.uptimeMillis();
        // Each action, such as ACTION_DOWN then ACTION_UP, is sent at the same point and time, in
        // the order given.
        for (int action : actions) {
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** What the view draws, as Robolectric's legacy graphics record it. */
    public static ShadowCanvas drawn(View view) {
        // The canvas takes the view's current size, so the view is drawn as it is laid out now.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static View row(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idled first so views added by posted work are present before the search.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        // Climbs until a view with a click listener, a row directly inside a list, or the root; a
        // label inside a drawer row goes up to the row.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView) {
            String shows = ((TextView) view).getText().toString();
            // Matches the exact text or the text followed by a space, so "About" finds "About
            // Chess Time" but not "Abouts".
            if (shows.equals(text) || shows.startsWith(text + " ")) {
                return view;
            }
        }
        // Depth-first in child order and the first match wins; visibility is not checked here, so
        // a hidden view can match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of every visible TextView under the view, one per line, as the screen shows it. */
    public static String text(View view) {
        // A hidden or gone view drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons and other TextViews end the descent here; their own text makes one line.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void renew(Class<?> type) throws Exception {
        // The class needs a static field named instance and a no-argument constructor; the private
        // constructor is opened to build the new instance.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        field.set(null, c.newInstance());
    }
}
