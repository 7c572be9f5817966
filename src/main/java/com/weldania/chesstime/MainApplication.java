/*
 * Screens report their lifecycle to this class. onActivityChanged records creation times for one
 * screen class at a time, onActivityResumed empties that record, and isInCycle and isFastCycle
 * read the latest times. startBackgroundTimer posts a one-shot check on the main looper and
 * stopBackgroundTimer cancels it. inBackground is set only by that check, and it is read and
 * cleared on the next resume. onCreate runs before any screen, and it creates the handler that the
 * timer methods use.
 */
package com.weldania.chesstime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.core.AppUtils;
import app.core.KeyCache;

import java.util.LinkedList;
import java.util.Locale;

/**
 * The application. It keeps the network country seen at start, notices a screen that is created
 * over and over without ever resuming (a restart loop), and marks the app as gone to the background
 * when no screen resumes within a minute of a pause; on the next resume the data caches are
 * dropped, so the screens load fresh data.
 */
public class MainApplication extends Application {

    /** Number of games waiting for the user's move, as last loaded. */
    public static int myMoveCount = 0;

    /**
     * Stays "" when there is no telephony service or the network country is null.
     */
    private static String countryCode = "";

    /** Once set, ChessTimeMain asks no more for the notification permission in this process. */
    public boolean notificationPermissionAsked = false;

    /** Creations of one screen within this many milliseconds, with no resume between, are a loop. */
    private static final int CYCLE_COUNT = 10;
    private static final long CYCLE_MILLIS = 1000;
    private static final long FAST_CYCLE_MILLIS = 100;
    private static final long BACKGROUND_MILLIS = 60 * 1000;

    private String cycleScreen = null;
    private final LinkedList<Long> cycleTimes = new LinkedList<Long>();

    private Handler handler;
    private boolean inBackground = false;
    /**
     * Runs on the main thread through handler and only sets the flag; the caches are cleared
     * later, in onActivityResumed.
     */
    private final Runnable backgroundCheck = new Runnable() {
        public void run() {
            inBackground = true;
        }
    };

    public static MainApplication fromActivity(Activity activity) {
        Application app = activity.getApplication();
        // Null when the Application is of another class, so callers must check the result.
        return app instanceof MainApplication ? (MainApplication) app : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        handler = new Handler(Looper.getMainLooper());
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        if (iso != null) {
            // Upper-cased with Locale.US so that the device language cannot change the letters.
            countryCode = iso.toUpperCase(Locale.US);
        }
    }

    /** The network's country when the app started, "" when unknown. */
    public static String getCountryCode() {
        return countryCode;
    }

    /** Called as each screen is created. */
    public void onActivityChanged(Activity activity) {
        String name = activity.getClass().getName();
        if (!name.equals(cycleScreen)) {
            cycleScreen = name;
            cycleTimes.clear();
        }
        cycleTimes.add(System.currentTimeMillis());
        // Keeps only the latest CYCLE_COUNT times, so isInCycle measures the span of the last ten
        // creations.
        while (cycleTimes.size() > CYCLE_COUNT) {
            cycleTimes.removeFirst();
        }
    }

    /** Called as each screen resumes: a screen that resumes ends any suspected loop. */
    public void onActivityResumed(Activity activity) {
        cycleScreen = null;
        cycleTimes.clear();
        if (inBackground) {
            inBackground = false;
            KeyCache.getInstance().clear();
        }
    }

    /** The same screen was created CYCLE_COUNT times within a second without resuming. */
    public boolean isInCycle() {
        // Example: ten creations from 0 ms to 900 ms give a span of 900, which is at most 1000, so
        // this is a loop; a span of 1200 ms is not.
        return cycleTimes.size() >= CYCLE_COUNT
                && cycleTimes.getLast() - cycleTimes.getFirst() <= CYCLE_MILLIS;
    }

    /** The last two creations of the screen came within 100 ms. */
    public boolean isFastCycle() {
        return cycleTimes.size() >= 2
                && cycleTimes.getLast() - cycleTimes.get(cycleTimes.size() - 2) <= FAST_CYCLE_MILLIS;
    }

    /** Called as a screen pauses. */
    public void startBackgroundTimer() {
        // Removing the old check first leaves only one check pending, so the minute counts from
        // the latest pause.
        handler.removeCallbacks(backgroundCheck);
        handler.postDelayed(backgroundCheck, BACKGROUND_MILLIS);
    }

    /** Called as a screen resumes. */
    public void stopBackgroundTimer() {
        handler.removeCallbacks(backgroundCheck);
    }
}
