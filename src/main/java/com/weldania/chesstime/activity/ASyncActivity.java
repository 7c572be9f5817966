/*
 * Each screen instance keeps two flags. loaded is set by a good reply or by a cached reply
 * replayed in onCreate. resumed decides whether processResult schedules the next refresh. The
 * refresher is removed on pause and at the start of every reload, so at most one is pending. For a
 * first load, onCreate, onResume, reload, load and processResult run in that order, and only load
 * runs on the loader thread.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weldania.reversi.core.R;

import java.util.HashMap;
import java.util.Map;

import app.core.AppUtils;
import app.core.KeyCache;
import app.core.ServerResponse;
import app.listener.ChatFetchThread;

/**
 * Base for screens that show data from the server. createFallbackData runs on a ChatFetchThread
 * and processData gets its reply on the UI thread. After a good load the screen's cache key goes
 * into KeyCache; a resume loads again only when the key was removed since. Screens that
 * shouldRefresh load again every REFRESH_MS while they are in front. The last good reply is kept
 * under the offline key, and shown when the server cannot be reached; screens with the cache
 * enabled also keep it in memory under their cache tag and version.
 */
public abstract class ASyncActivity extends BaseActivity {

    private static final long REFRESH_MS = 60 * 1000;
    /**
     * Static, so a reply cached by one screen instance is reused by the next instance with the
     * same slot; a tag T with version 2 gives the slot "T#2".
     */
    private static final Map<String, ServerResponse> cachedReplies = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresher = new Runnable() {
        public void run() {
            reload(false);
        }
    };
    private ChatFetchThread loader;
    /**
     * Once true, a reload without restart does not show the loading view.
     */
    private boolean loaded = false;
    private boolean resumed = false;

    public abstract ServerResponse createFallbackData();

    public abstract void processData(ServerResponse response);

    /**
     * Null while no ASyncActivity is resumed; callers must handle null.
     */
    public static ASyncActivity getCurrentActivity() {
        BaseActivity current = getCurrent();
        return current instanceof ASyncActivity ? (ASyncActivity) current : null;
    }

    public String getScreenTitle() {
        return null;
    }

    public String getCacheKey() {
        return null;
    }

    public String getCacheTag() {
        return getCacheKey();
    }

    public int getCacheVersion() {
        return 0;
    }

    public String getOfflineKey() {
        return null;
    }

    public boolean shouldRefresh() {
        return false;
    }

    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getCacheKey();
        // Screens that leave isCacheEnabled false never read or write cachedReplies.
        ServerResponse cached = isCacheEnabled() ? cachedReplies.get(cacheSlot()) : null;
        // A new screen whose data is still current in memory skips its first load.
        if (cached != null && key != null && KeyCache.getInstance().contains(key)) {
            loaded = true;
            final ServerResponse reply = cached;
            // Posted rather than called at once, so processData runs after the subclass's onCreate
            // has set up its views.
            handler.post(new Runnable() {
                public void run() {
                    processData(reply);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        String title = getScreenTitle();
        if (title != null) {
            setActionBarTitle(title);
        }
        String key = getCacheKey();
        // Example: a screen with a null cache key loads on every resume, while one whose key is
        // still in KeyCache only schedules its next refresh.
        if (!loaded || key == null || !KeyCache.getInstance().contains(key)) {
            reload(false);
        } else if (shouldRefresh()) {
            handler.postDelayed(refresher, REFRESH_MS);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Removing the refresher stops reloads while another screen is in front.
        handler.removeCallbacks(refresher);
        super.onPause();
    }

    /**
     * Starts a load unless one is running. A restart drops the screen's cache key first and shows
     * the loading view, as the first load does.
     */
    public synchronized void reload(boolean restart) {
        handler.removeCallbacks(refresher);
        // The key is dropped before the running-load check, so a restart during a load still makes
        // the next resume load again.
        if (restart && getCacheKey() != null) {
            KeyCache.getInstance().remove(getCacheKey());
        }
        // At most one loader runs; a call made while it is alive starts nothing and shows no
        // loading view.
        if (loader != null && loader.isAlive()) {
            return;
        }
        if (restart || !loaded) {
            showLoadingView(getString(R.string.loading));
        }
        loader = new ChatFetchThread(this);
        loader.start();
    }

    /**
     * Called on the loader thread.
     */
    public ServerResponse load() {
        ServerResponse response = createFallbackData();
        String offlineKey = getOfflineKey();
        if (offlineKey != null) {
            if (response.isOk()) {
                // Only a good reply replaces the stored copy. The stored copy replaces a failed
                // reply only for this one result code, and only when a copy exists; any other
                // failure is returned as it is.
                AppUtils.setStringPref(offlineKey, response.getRawResponse());
            } else if (response.getResultCode() == -9901 && AppUtils.getStringPref(offlineKey, null) != null) {
                response = new ServerResponse(AppUtils.getStringPref(offlineKey, null));
            }
        }
        return response;
    }

    /**
     * Hands the reply of load to processData on the UI thread; a failed reply shows its message
     * and leaves the screen as it was.
     */
    public void processResult(final ServerResponse response) {
        runOnUiThread(new Runnable() {
            public void run() {
                removeLoadingView();
                // The loading view is removed before this check, so a finishing screen loses it
                // but skips processData.
                if (isFinishing()) {
                    return;
                }
                if (response.isOk()) {
                    loaded = true;
                    if (getCacheKey() != null) {
                        KeyCache.getInstance().add(getCacheKey());
                    }
                    if (isCacheEnabled()) {
                        cachedReplies.put(cacheSlot(), response);
                    }
                    processData(response);
                } else {
                    showAlertMessage(response.getMessage());
                }
                // Also reached after a failed reply, so a refreshing screen tries again every
                // minute while it is resumed.
                if (resumed && shouldRefresh()) {
                    handler.postDelayed(refresher, REFRESH_MS);
                }
            }
        });
    }

    /**
     * A push message or an error asks the screen in front to load again from the start.
     */
    public void retryLoad(String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                reload(true);
            }
        });
    }

    public void onPushMessage(Bundle extras, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                showToast(message);
            }
        });
        // retryLoad does not use the message; only the toast shows it.
        retryLoad(message);
    }

    private String cacheSlot() {
        return getCacheTag() + "#" + getCacheVersion();
    }
}
