package com.weldania.chesstime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.core.ChessClient;
import app.core.KeyCache;
import app.core.PrefsStore;
import app.game.Game;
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

    /** Starts (once) and resets the stand-in server, and points a fresh, logged-out app at it. */
    public static World start() throws Exception {
        GameServer server = GameServer.start();
        server.reset();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_domain", server.domain()).commit();
        renew(ChessClient.class);
        renew(PrefsStore.class);
        KeyCache.getInstance().clear();
        return server.world();
    }

    /** Logs the app in through its own client, as the login screen does. */
    public static void login(String name) throws Exception {
        World.User user = GameServer.start().world().user(name);
        Context app = RuntimeEnvironment.getApplication();
        ChessClient.getInstance().login(name, user.password, app);
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.getString(app, "username", "");
        prefs.setString(app, "username", name);
        prefs.setString(app, "token", ChessClient.getInstance().getToken());
        prefs.setLong(app, "userid", ChessClient.getInstance().getUserId());
    }

    /** A game as GameActivity loads it: fetched through the app's client and kept in its game cache. */
    public static Game game(long id) {
        Game game = new Game(ChessClient.getInstance().sendGetWithRetry("/jgame/game/" + id).getMap());
        CacheStats.storeGame(game);
        return game;
    }

    /** Starts a screen about one game as the game screen does: the game goes in the "game" extra. */
    public static <T extends Activity> T open(Class<T> type, long gameId) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("game", game(gameId)));
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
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
        if (controller.get().isFinishing()) {
            return controller.destroy().get();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The screen the activity started last, launched. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Leaves no screen in front, as when the app is in the background (screens of earlier tests stay resumed). */
    public static void noScreenInFront() throws Exception {
        Field field = com.weldania.chesstime.activity.ASyncActivity.class.getDeclaredField("currentActivity");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Logs the user in and starts the app as its launcher does, with the game list loaded
     * (notifications allowed, so that no permission request comes between the screens).
     */
    public static ChessTimeMain home(String user) throws Exception {
        login(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ChessTimeMain main = launch(ChessTimeMain.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> !main.loadingShown);
        return main;
    }

    /**
     * Clicks the view that shows the text (or starts with it and a space): the view itself, its
     * nearest clickable parent (a drawer row) or, in a list, its row.
     */
    public static void tap(Activity activity, String text) {
        View view = row(activity, text);
        if (view.getParent() instanceof AdapterView) {
            AdapterView list = (AdapterView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** Long-presses the list row that shows the text. */
    public static void press(Activity activity, String text) {
        row(activity, text).performLongClick();
    }

    /** The text of every visible view of the screen, one per line. */
    public static String shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static View row(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView) {
            String shows = ((TextView) view).getText().toString();
            if (shows.equals(text) || shows.startsWith(text + " ")) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The text of every visible TextView under the view, one per line, as the screen shows it. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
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
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        field.set(null, c.newInstance());
    }
}
