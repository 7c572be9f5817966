/*
 * Static helpers used across the app. They cover typed readers for the maps in server replies,
 * settings in the default shared preferences and in PrefsStore, age and ad gates, and small screen
 * actions that start RequestTask requests or intents. They also cover formatting, theme and board
 * drawing, and logging. init or setupApp must run first, because every member without a Context
 * reads preferences through the stored application context. The only other shared state is the map
 * of game type names, which applyGameTypes replaces and formatGameType reads.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.callback.ApiRequest;
import app.callback.DownloadPgnRequest;
import app.callback.HideGameRequest;
import app.callback.InviteRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.game.Game;
import app.util.Splitter;

import billing.ServerAccountSupport;
import config.AppConfig;

import com.weldania.chesstime.MainApplication;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.activity.InviteOptionsActivity;
import com.weldania.reversi.core.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the whole app: readers for the server's JSON maps, the settings kept in
 * the default shared preferences (and, for properties, in PrefsStore), formatting, screen checks,
 * small screen actions and logging. Members without a context use the application context that
 * init stores.
 */
public abstract class AppUtils {

    /**
     * Tag used only by logEvent; the other log helpers take their own tag.
     */
    private static final String TAG = "ChessTime";

    /** Square colours used when no tile image or custom colour is set. */
    private static final int DEFAULT_LIGHT = 0xFFF0D9B5;
    private static final int DEFAULT_DARK = 0xFFB58863;

    /**
     * Null until init runs; the members that read preferences through it throw before then.
     */
    private static Context appContext = null;

    /** Game type names from the game list's "gt" entries, by type id. */
    private static Map gameTypes = new HashMap();

    // ---------------------------------------------------------------- application context

    /**
     * Remembers the application context for the members that take none.
     */
    public static void init(Context context) {
        // Keeps the application context rather than the caller's activity, so the stored reference
        // does not hold on to any one screen.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Start of the app from the launcher: remembers the context and restores the saved session.
     */
    public static void setupApp(Context context) {
        // This runs on each launch; calling init again just stores the same application context.
        init(context);
        ChessClient.getInstance().init(context);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---------------------------------------------------------------- readers for server maps

    /**
     * Value at a dotted path such as "black.name", or null.
     */
    private static Object valueAt(Map map, String path) {
        // A null map counts as missing, so every reader below returns its default for it.
        if (map == null) {
            return null;
        }
        return JsonPath.resolvePath(map, path);
    }

    public static String getString(Map map, String path) {
        Object v = valueAt(map, path);
        // Values that are not strings are turned into text, so the number 5 gives "5"; only a
        // missing value gives null.
        return v == null ? null : String.valueOf(v);
    }

    /** 0 when absent. */
    public static int getInt(Map map, String path) {
        // The long is cast down to an int, so a value outside the int range keeps only its low 32
        // bits.
        return (int) getLongOrDefault(map, path, 0);
    }

    /** 0 when absent. */
    public static long getLong(Map map, String path) {
        return getLongOrDefault(map, path, 0);
    }

    /**
     * Numbers and numeric strings are read; an absent value gives the default.
     */
    public static long getLongOrDefault(Map map, String path, long defaultValue) {
        Object v = valueAt(map, path);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && ((String) v).length() > 0) {
            // Strings go through Double.parseDouble and are cut toward zero, so "12.7" gives 12
            // and "-3.9" gives -3. A non-numeric string throws NumberFormatException instead of
            // giving the default.
            return (long) Double.parseDouble((String) v);
        }
        // Null, an empty string, and any other type such as a map or a boolean all give the
        // default.
        return defaultValue;
    }

    /** false when absent. */
    public static boolean getBoolean(Map map, String path) {
        Object v = valueAt(map, path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // A number is true when its int value is not 0. So the number 2 gives true, while the
            // string "2" gives false through parseBoolean.
            return ((Number) v).intValue() != 0;
        }
        // Any other non-null value is judged by its text.
        return v != null && parseBoolean(String.valueOf(v));
    }

    /**
     * Dates are epoch milliseconds, as a number or a numeric string; null when absent.
     */
    public static Date getDate(Map map, String path) {
        Object v = valueAt(map, path);
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        if (v instanceof String && ((String) v).length() > 0) {
            // Unlike getLong, a string here must be a whole number; "1.5" throws
            // NumberFormatException in parseDate.
            return parseDate((String) v);
        }
        return null;
    }

    /** Accepts Y/N, true/false and 1/0 in any case; anything else is false. */
    public static boolean parseBoolean(String s) {
        if (s == null) {
            return false;
        }
        // The string is trimmed first, so " y " counts as true.
        s = s.trim();
        return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true") || s.equals("1");
    }

    /** Epoch milliseconds written as a decimal string. */
    public static Date parseDate(String s) {
        // A value that is not a whole number throws NumberFormatException, and null throws
        // NullPointerException.
        return new Date(Long.parseLong(s.trim()));
    }

    /** Splits at every c and keeps empty fields: "e2-e4--" gives [e2, e4, , ]. */
    public static List splitChar(String s, char c) {
        return Splitter.on(c).split(s);
    }

    // ---------------------------------------------------------------- preferences

    public static String getStringPref(String key, String defaultValue) {
        // Reads through appContext, so this and the other context-free settings below need init to
        // have run.
        return prefs(appContext).getString(key, defaultValue);
    }

    public static void setStringPref(String key, String value) {
        prefs(appContext).edit().putString(key, value).apply();
    }

    public static int getPrefInt(String key, int defaultValue) {
        return prefs(appContext).getInt(key, defaultValue);
    }

    public static void setPrefInt(String key, int value) {
        prefs(appContext).edit().putInt(key, value).apply();
    }

    /** A value kept in PrefsStore (props.txt). */
    public static String getProperty(String key, String defaultValue) {
        // PrefsStore keeps its values apart from the default preferences, so a key here and the
        // same key in getStringPref are separate values.
        return PrefsStore.getInstance().getString(appContext, key, defaultValue);
    }

    public static void setProperty(String key, String value) {
        PrefsStore.getInstance().setString(appContext, key, value);
    }

    /** Shown until the welcome pages are finished. */
    public static boolean isFirstRun() {
        // Defaults to true until setShowWelcome(false) is stored, so a fresh install counts as a
        // first run.
        return prefs(appContext).getBoolean("showWelcome", true);
    }

    public static void setShowWelcome(boolean show) {
        prefs(appContext).edit().putBoolean("showWelcome", show).apply();
    }

    /** The welcome pages were left without any login ever stored. */
    public static boolean isLoginSkipped(Context context) {
        return !isFirstRun() && ChessClient.getInstance().getSavedUsername(context).length() == 0;
    }

    public static boolean isLoggedIn(Context context) {
        // The client's init runs before the check, as in setupApp, so the answer does not rely on
        // setupApp having run.
        ChessClient.getInstance().init(context);
        return ChessClient.getInstance().isLoggedIn();
    }


    public static void setLoginStage(int stage) {
        prefs(appContext).edit().putInt("loginStage", stage).apply();
    }

    public static boolean isGuestLogin() {
        // Read from PrefsStore, not from the default preferences.
        return PrefsStore.getInstance().getBoolean(appContext, "isguest", false);
    }


    /** Guest play is offered unless a real account is stored on this device. */
    public static boolean isGuestAllowed(Context context) {
        // When a username is stored, guest play stays allowed only if PrefsStore's "isguest" flag
        // is true.
        return ChessClient.getInstance().getSavedUsername(context).length() == 0 || isGuestLogin();
    }

    /** Accounts managed outside the app cannot edit their details here. */
    public static boolean isExternalAccount(Context context) {
        return prefs(context).getBoolean("externalAccount", false);
    }

    public static boolean hasPendingReturn() {
        return prefs(appContext).getBoolean("pendingReturn", false);
    }

    public static void setPendingReturn(boolean pending) {
        prefs(appContext).edit().putBoolean("pendingReturn", pending).apply();
    }

    public static void saveGlobalId(String globalId) {
        prefs(appContext).edit().putString("globalId", globalId).apply();
    }

    public static void saveUserInfo(String username, long userId) {
        // The username is stored through the client, and the id both in PrefsStore and in the
        // client's memory, so later reads from either place agree.
        ChessClient.getInstance().setUsername(appContext, username);
        PrefsStore.getInstance().setLong(appContext, "userid", userId);
        ChessClient.getInstance().setUserId(userId);
    }

    public static void setUserCountry(String countryCode) {
        prefs(appContext).edit().putString("userCountry", countryCode).apply();
    }

    /**
     * The user's country from the server, else the network country, else the locale's.
     */
    public static String getAppliedCountryCode() {
        // Each source is used only when the one before it is null or empty. For example, with no
        // stored country and no network country, the code falls through to the locale, which may
        // itself give an empty string.
        String cc = prefs(appContext).getString("userCountry", "");
        if (cc == null || cc.length() == 0) {
            cc = MainApplication.getCountryCode();
        }
        if (cc == null || cc.length() == 0) {
            cc = Locale.getDefault().getCountry();
        }
        return cc;
    }

    public static List getCountryCodes() {
        // Wrapped in a new ArrayList so callers can add to or remove from it; a list from
        // Arrays.asList alone has a fixed size.
        return new ArrayList(Arrays.asList(Locale.getISOCountries()));
    }

    public static void setMyRating(int rating) {
        prefs(appContext).edit().putInt("myRating", rating).apply();
    }

    /**
     * Tells the user when the rating differs from the one last stored, then stores it.
     */
    public static void showRatingNotice(int rating) {
        int old = prefs(appContext).getInt("myRating", 0);
        // A stored 0 means no rating was kept yet, so the first rating is stored without a notice.
        // For example, a stored 1500 and a new 1520 show a toast with both numbers, and then 1520
        // is stored.
        if (old > 0 && old != rating) {
            showToast(appContext, appContext.getString(R.string.utils_rating_notice, old, rating));
        }
        setMyRating(rating);
    }

    public static boolean isCycleCheckEnabled() {
        return prefs(appContext).getBoolean("cycleCheck", true);
    }

    // ---------------------------------------------------------------- birth date and age gate

    public static void setBirthDate(int year, int month, int day) {
        // The month is kept as passed; getUserAge reads it as 1 to 12.
        prefs(appContext).edit().putInt("birthYear", year).putInt("birthMonth", month)
                .putInt("birthDay", day).apply();
    }

    /** 0 when unknown. */
    public static int getBirthYear() {
        return prefs(appContext).getInt("birthYear", 0);
    }

    public static int getMaxBirthYear() {
        // The current calendar year in the default time zone.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean needsBirthDate() {
        // A birth year of 0 or below counts as unknown.
        return getBirthYear() <= 0;
    }

    /** Age in years with its fraction; 0 while no birth date is known. */
    public static double getUserAge() {
        if (needsBirthDate()) {
            return 0;
        }
        SharedPreferences sp = prefs(appContext);
        Calendar birth = Calendar.getInstance();
        // clear() drops every field, so the birth moment is midnight of that day and not today's
        // time of day.
        birth.clear();
        // Stored months run from 1 to 12 and Calendar's from 0 to 11. A missing month or day
        // defaults to January or the 1st.
        birth.set(sp.getInt("birthYear", 0), sp.getInt("birthMonth", 1) - 1, sp.getInt("birthDay", 1));
        // Divides the elapsed milliseconds by an average Gregorian year of 365.2425 days. For
        // example, a birth 17 years and 6 months ago gives about 17.5.
        double years = (System.currentTimeMillis() - birth.getTimeInMillis()) / (365.2425 * 24 * 3600 * 1000);
        return years;
    }

    /** Minors may not buy. */
    public static boolean isAgeRestricted() {
        // An unknown birth date never restricts. An age of 17.9 is restricted; 18.0 is not.
        return !needsBirthDate() && getUserAge() < 18;
    }

    /** Forgets the birth date, so the age question is asked again. */
    public static void resetAgeGate() {
        prefs(appContext).edit().remove("birthYear").remove("birthMonth").remove("birthDay").apply();
    }

    // ---------------------------------------------------------------- account and ads

    /**
     * This build is the paid Pro edition (the free edition carries ads and sells premium).
     */
    public static boolean isProAccount() {
        return !AppConfig.current.isFree();
    }

    /** Ads are shown only to free accounts, and only while the ad switch is on. */
    public static boolean isAdsAllowed() {
        // Both conditions must hold: ServerAccountSupport reports the account as free, and the
        // "ac_smimg" preference is not turned off.
        return ServerAccountSupport.instance.isFree() && !isAdsDisabled(appContext);
    }

    /** The ad switch "ac_smimg" is off. */
    public static boolean isAdsDisabled(Context context) {
        // Only the exact value "Y" keeps ads on, and a missing key reads as "Y".
        return !"Y".equals(prefs(context).getString("ac_smimg", "Y"));
    }

    /** The ad history tools are for debuggable builds. */
    public static boolean isAdHistoryAllowed(Context context) {
        // Reads the debuggable flag of the installed application, so builds without it give false.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    /**
     * Asks the server for news; true when an entry is newer than the last one NewsActivity showed
     * (preference "newsLastId"). Runs off the UI thread.
     */
    public static boolean hasNews(Context context) {
        // Without a session there is nothing to ask, so no request is sent.
        if (!ChessClient.getInstance().isLoggedIn()) {
            return false;
        }
        // A blocking network call with retries. A failed reply, or one without a list, counts as
        // no news.
        ServerResponse response = ChessClient.getInstance().sendGetWithRetry("/juser/news");
        if (!response.isOk() || response.getList() == null) {
            return false;
        }
        // With the default of 0, any positive id counts as new until NewsActivity stores an id.
        long lastSeen = prefs(context).getLong("newsLastId", 0);
        for (Iterator it = response.getList().iterator(); it.hasNext(); ) {
            // Returns at the first newer entry, so the order of the list does not matter.
            if (getLong((Map) it.next(), "id") > lastSeen) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- server, device, network

    /** Host name (with an optional port) that the server calls go to. */
    public static String getDomain() {
        // The "server_domain" preference overrides the built-in default host.
        return prefs(appContext).getString("server_domain", "chesstimelive.com");
    }

    public static String getAppVersion(Context context) {
        try {
            // Any lookup failure, or a build without a version name, gives an empty string instead
            // of an exception.
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppNameVersion(Context context) {
        return context.getString(R.string.chess_title) + " " + getAppVersion(context);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDebugInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " API " + Build.VERSION.SDK_INT + " v"
                + getAppVersion(appContext);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The device has no usable network. */
    public static boolean isOffline() {
        return !isNetworkAvailable(appContext);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- games and invites

    /**
     * Hides the game from the user's lists on the server, then hands the reply to the listener.
     */
    public static void archiveGame(BaseActivity activity, ResultListener listener, long gameId) {
        // start() puts the request on its own thread; the listener later runs on the UI thread.
        new RequestTask(activity, new HideGameRequest(gameId), listener).start();
    }

    /**
     * Opens the open-invite screen, or with chooseOptions false posts an open invite at once with
     * the last chosen time per move (rated, analyzer allowed, like the screen's defaults).
     */
    public static void sendOpenInvite(BaseActivity activity, ResultListener listener, boolean chooseOptions) {
        if (chooseOptions) {
            Intent intent = new Intent(activity, InviteOptionsActivity.class);
            intent.putExtra("m", 0);
            activity.startActivity(intent);
            return;
        }
        List options = MoveTimeLimit.getOptions(false);
        // Starts from the first option's seconds, or 0 when there are no options, in case the
        // saved name matches nothing.
        int sec = options.isEmpty() ? 0 : ((MoveTimeLimit) options.get(0)).getSeconds();
        String last = getStringPref("last_time_set_str", "");
        for (Iterator it = options.iterator(); it.hasNext(); ) {
            MoveTimeLimit mt = (MoveTimeLimit) it.next();
            // The saved value is a display name in the current language, so it is compared with
            // each option's name, not its seconds. The loop does not stop at a match, so the last
            // matching option wins.
            if (mt.getName(activity).equals(last)) {
                sec = mt.getSeconds();
            }
        }
        new RequestTask(activity, new InviteRequest(sec, false, true, false, true, false), listener).start();
    }

    /**
     * Opens the open-invite screen with the shortest time per move chosen.
     */
    public static void openFastGames(Activity activity) {
        MoveTimeLimit fastest = null;
        for (Iterator it = MoveTimeLimit.getOptions(false).iterator(); it.hasNext(); ) {
            MoveTimeLimit mt = (MoveTimeLimit) it.next();
            // Options with 0 seconds are skipped. When two times are equal, the first one found is
            // kept.
            if (mt.getSeconds() > 0 && (fastest == null || mt.getSeconds() < fastest.getSeconds())) {
                fastest = mt;
            }
        }
        if (fastest != null) {
            // Stored under the same key that sendOpenInvite reads.
            setStringPref("last_time_set_str", fastest.getName(activity));
        }
        Intent intent = new Intent(activity, InviteOptionsActivity.class);
        intent.putExtra("m", 0);
        activity.startActivity(intent);
    }

    /**
     * Lets the user send a friend an invitation to the app with any mail or message app.
     */
    public static void inviteByEmail(Activity activity) {
        String username = ChessClient.getInstance().getSavedUsername(activity);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.utils_invite_subject));
        // The text gets the saved username and an https address built from getDomain.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.utils_invite_text, username, "https://" + getDomain()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.utils_invite_subject)));
    }

    /**
     * Downloads the game's PGN, then offers it to a mail app.
     */
    public static void emailGame(final BaseActivity activity, final Game game) {
        new RequestTask(activity, new DownloadPgnRequest(game), new ResultListener() {
            @Override
            public void onResponse(ServerResponse response, ApiRequest request) {
                // A failed download is not handled here, because RequestTask has already shown the
                // server's message.
                if (response.isOk()) {
                    String subject = activity.getString(R.string.utils_email_game_subject, game.getWhiteName(), game.getBlackName());
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, response.getResultString());
                    activity.startActivity(Intent.createChooser(intent, subject));
                }
            }
        }).start();
    }

    /**
     * Keeps the game type names of the game list's "gt" entries ({id, name}).
     */
    public static void applyGameTypes(List types, Context context) {
        // Builds a new map and swaps it in at the end. Names from an earlier list do not survive,
        // and a null list empties the map.
        Map names = new HashMap();
        if (types != null) {
            for (Iterator it = types.iterator(); it.hasNext(); ) {
                Map item = (Map) it.next();
                // Keys are Integer objects boxed from getInt. formatGameType boxes its int the
                // same way, so lookups match; a Long key would never be found.
                names.put(getInt(item, "id"), getString(item, "name"));
            }
        }
        gameTypes = names;
    }

    public static void playMoveSound(Context context) {
        MediaPlayerManager.getInstance().playRawResource(R.raw.move_sound, context);
    }

    public static void playCaptureSound(Context context) {
        MediaPlayerManager.getInstance().playRawResource(R.raw.capture_sound, context);
    }



    // ---------------------------------------------------------------- formatting

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // Uses the medium date style of the default locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /** Date and time of a chat line. */
    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    /**
     * Time left from now until end, e.g. "2d 5h", "5h 12m" or "12m"; seconds are added when the
     * time per move (limitSeconds) is under an hour. An end in the past gives zero.
     */
    public static String formatTimeRemaining(Date now, Date end, long limitSeconds) {
        // Seconds left, never negative. For example, 191520 s is 2 days, 5 hours and 12 minutes,
        // which gives "2d 5h".
        long left = Math.max(0, end.getTime() - now.getTime()) / 1000;
        long days = left / 86400;
        // The modulo keeps only the part below a day; the next line keeps only the part below an
        // hour.
        long hours = (left % 86400) / 3600;
        long minutes = (left % 3600) / 60;
        if (days > 0) {
            return days + "d " + hours + "h";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        // Seconds are shown only for an end under an hour away. For example, 750 s left gives "12m
        // 30s" with a 300 s limit and "12m" with a 3600 s limit.
        if (limitSeconds < 3600) {
            return minutes + "m " + (left % 60) + "s";
        }
        return minutes + "m";
    }

    /** Ply index from 0: 0 gives "1. ", 1 gives "1... ", 2 gives "2. ". */
    public static String formatMoveNumber(int index) {
        return (index / 2 + 1) + (index % 2 == 0 ? ". " : "... ");
    }

    public static String formatRank(int rank) {
        return "#" + rank;
    }

    /** The name from the last "gt" list, or "" for an unknown type. */
    public static String formatGameType(int gameType) {
        Object name = gameTypes.get(gameType);
        return name == null ? "" : name.toString();
    }


    /** Rounded percentage of part in total. */
    public static int percent(int part, int total) {
        // Divides as floats before rounding, so 1 of 3 gives 33 and 2 of 3 gives 67.
        return Math.round(part * 100f / total);
    }

    public static String getRatedText(boolean rated, Context context) {
        return context.getString(rated ? R.string.utils_game_rated : R.string.utils_game_unrated);
    }

    public static String getAnalyzerText(boolean allowed, Context context) {
        return context.getString(allowed ? R.string.utils_analyzer_allowed : R.string.utils_analyzer_not_allowed);
    }

    public static boolean isLanguage(Context context, String language) {
        // Compares only the language of the configuration's locale, so "de" matches both de-DE and
        // de-AT.
        return context.getResources().getConfiguration().locale.getLanguage().equals(language);
    }

    // ---------------------------------------------------------------- theme, colours, screen

    public static boolean isDarkTheme(Context context) {
        return prefs(context).getBoolean("darkTheme", false);
    }

    /** Switches the screen to the dark theme when it is chosen; call before setContentView. */
    public static void applyTheme(Activity activity) {
        if (isDarkTheme(activity)) {
            // Only the dark theme is set; otherwise the activity keeps the theme it already has.
            activity.setTheme(R.style.AppTheme_Dark);
        }
    }

    /** The white icon on the dark theme, the black one otherwise. */
    public static int pickThemeIcon(Context context, int whiteRes, int blackRes) {
        return isDarkTheme(context) ? whiteRes : blackRes;
    }

    /**
     * A colour resource, or a colour attribute of the current theme.
     */
    public static int resolveColor(Context context, int id) {
        // The resource type name tells a theme attribute id apart from a colour resource id; every
        // other id goes straight to ContextCompat.getColor.
        if ("attr".equals(context.getResources().getResourceTypeName(id))) {
            TypedValue tv = new TypedValue();
            context.getTheme().resolveAttribute(id, tv, true);
            // A theme attribute may hold a colour literal, which is used directly, or a reference
            // to a colour resource, which is looked up next.
            if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return tv.data;
            }
            return ContextCompat.getColor(context, tv.resourceId);
        }
        return ContextCompat.getColor(context, id);
    }

    /** Gives the view the colour or drawable that a theme attribute names. */
    public static void applyThemeBackground(Context context, View view, int attr) {
        if (view == null) {
            return;
        }
        TypedValue tv = new TypedValue();
        // An attribute the theme does not define leaves the view unchanged.
        if (!context.getTheme().resolveAttribute(attr, tv, true)) {
            return;
        }
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(tv.data);
        } else if (tv.resourceId != 0) {
            view.setBackgroundResource(tv.resourceId);
        }
    }

    /** Gives a dialog the window colour of the theme. */
    public static void styleDialog(Dialog dialog, Context context) {
        TypedValue tv = new TypedValue();
        // Skipped when the dialog has no window yet or the theme's background is not a plain
        // colour.
        if (dialog.getWindow() != null && context.getTheme().resolveAttribute(android.R.attr.colorBackground, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(tv.data));
        }
    }

    public static boolean hasCustomBoardColors(Context context) {
        return prefs(context).getBoolean("show_custom_colors", false);
    }

    public static int getCustomLightColor(Context context) {
        // Without a picked colour, this falls back to the same light colour that drawDefaultTile
        // uses.
        return prefs(context).getInt("custom_colors_light", DEFAULT_LIGHT);
    }

    public static int getCustomDarkColor(Context context) {
        return prefs(context).getInt("custom_colors_dark", DEFAULT_DARK);
    }

    public static boolean isDarkenBackground(Context context) {
        return prefs(context).getBoolean("darken_background", false);
    }

    public static boolean isInlineChatEnabled(Context context) {
        return prefs(context).getBoolean("inlineChat", true);
    }

    /**
     * Darkens the window background when "darken background" is on.
     */
    public static void applyScreenSettings(Activity activity) {
        Drawable bg = activity.getWindow().getDecorView().getBackground();
        if (bg == null) {
            return;
        }
        // mutate() gives this window its own drawable state, so the filter does not reach other
        // users of the same resource.
        bg = bg.mutate();
        if (isDarkenBackground(activity)) {
            bg.setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Clearing the filter undoes an earlier darkening after the option has been turned
            // off.
            bg.clearColorFilter();
        }
    }

    /**
     * Shows the custom light and dark colours on the board setup's two colour buttons.
     */
    public static void applyColorScheme(Activity activity) {
        View light = activity.findViewById(R.id.lightColor);
        // Either button may be absent from a screen, and a null view is skipped.
        if (light != null) {
            light.setBackgroundColor(getCustomLightColor(activity));
        }
        View dark = activity.findViewById(R.id.darkColor);
        if (dark != null) {
            dark.setBackgroundColor(getCustomDarkColor(activity));
        }
        // The window background follows the darkening setting on these screens as well.
        applyScreenSettings(activity);
    }

    public static boolean isSmallScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Small and normal layouts both count as small here, while isLargeScreen takes large and
        // above, so no screen is both. A layout of undefined size counts as small.
        return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without the service, or without a view to take the window token from.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the country as its code on a small plate; no code clears the image.
     */
    public static void setFlagImage(Context context, ImageView view, String countryCode) {
        if (view == null) {
            return;
        }
        if (countryCode == null || countryCode.length() == 0) {
            view.setImageDrawable(null);
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // The plate is 32 by 20 dp; at density 2 that is 64 by 40 px, with 24 px text.
        int w = Math.round(32 * density), h = Math.round(20 * density);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint plate = new Paint(Paint.ANTI_ALIAS_FLAG);
        plate.setColor(0xFFDDDDDD);
        canvas.drawRoundRect(new RectF(0, 0, w, h), 3 * density, 3 * density, plate);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(12 * density);
        text.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit centred on the plate's middle.
        canvas.drawText(countryCode.toUpperCase(Locale.US), w / 2f, h / 2f - (text.ascent() + text.descent()) / 2, text);
        view.setImageBitmap(bmp);
    }

    /** The premium badge for a premium level above 0, nothing otherwise. */
    public static void showPremiumIcon(int premiumType, ImageView view) {
        if (view == null) {
            return;
        }
        // A level of 0 or below hides the view with GONE, so it takes no space.
        if (premiumType > 0) {
            view.setImageResource(R.drawable.premium_badge);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setImageDrawable(null);
            view.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- board drawing

    public static Paint copyPaint(Paint paint) {
        return new Paint(paint);
    }

    /** A plain square for when the tile image is missing. */
    public static void drawDefaultTile(Canvas canvas, boolean dark, int offsetX, int dx, int dy, int cellSize) {
        Paint paint = new Paint();
        paint.setColor(dark ? DEFAULT_DARK : DEFAULT_LIGHT);
        // The square starts at offsetX + dx across and dy down, and is cellSize pixels on each
        // side.
        canvas.drawRect(new Rect(offsetX + dx, dy, offsetX + dx + cellSize, dy + cellSize), paint);
    }

    /** Sets the text size so that text is width pixels wide. */
    public static void fitText(Paint paint, int width, String text) {
        // Measures the text at size 100 and then scales, because text width grows in proportion to
        // size. For example, 250 px at size 100 with a width of 50 gives size 20.
        paint.setTextSize(100);
        float measured = paint.measureText(text);
        // Empty text measures 0, so the size stays at 100 instead of being divided by zero.
        if (measured > 0) {
            paint.setTextSize(100 * width / measured);
        }
    }

    // ---------------------------------------------------------------- messages and logging

    /** A toast; may be called from any thread. */
    public static void showToast(final Context context, final String message) {
        // Posting to the main looper lets worker threads call this. The toast appears once the
        // main thread reaches the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void logTrace(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logMessage(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logThrowable(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void logEvent(String message) {
        Log.i(TAG, message);
    }

    /** The text of each alert or question a screen shows. */
    public static void recordDialogMessage(String message) {
        // Joining with "" turns a null message into the text "null".
        Log.i("Dialog", "" + message);
    }
}
