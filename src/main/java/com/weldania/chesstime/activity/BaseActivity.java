/*
 * Base screen for the app's activities: it builds the toolbar and, where the layout has a
 * navigation panel, the side drawer each time a layout is set through setContentView. The
 * lifecycle hooks share state with other parts of the app. onResume publishes the screen through
 * getCurrent, resumes ads, may take a wake lock and stops the application's background timer.
 * onPause undoes each of those steps. Helpers read and write views by id, show dialogs that are
 * tracked for closeDialogs, and show or hide a loading overlay. Every screen start runs through
 * static checked methods that drop null intents and end in the framework's startActivity.
 */
package com.weldania.chesstime.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppLog;
import app.core.ChessClient;
import app.core.AppUtils;
import app.core.NetworkChecker;
import app.core.ReflectiveClickListener;
import app.core.StoragePermissions;

import app.listener.DataLoadListener;

import app.ads.AdManager;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.MainApplication;
import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import notification.NotificationChannels;
import notification.NotificationHelper;

import nav.NavAdapter;
import nav.NavItem;

import billing.ServerAccountSupport;
import billing.StoreManager;

/**
 * Subclasses tune menus, title, orientation and the wake lock by overriding the boolean and String
 * hooks below, which all have fixed defaults here.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Tag for the messages logged straight through AppLog; logVerbose and logWarning use the
     * running subclass's simple name instead.
     */
    private static final String TAG = "BaseActivity";

    /**
     * Taken in onResume only when keepScreenOn() and the screenWake preference allow it, and
     * released in onPause, so it is held only while the screen is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Orientation seen at the last onResume, refreshed by onConfigurationChanged when the device
     * turns.
     */
    int orientation;
    /**
     * Set in onResume and cleared in onPause. It is volatile because the delayed threads started
     * here and code outside the UI thread may read it through getCurrent, which returns null while
     * no BaseActivity is resumed.
     */
    private static volatile BaseActivity current;

    /**
     * Overlay inflated on the first showLoadingView and then reused. loadingShown records whether
     * it is currently visible, so repeated show or remove calls do nothing.
     */
    public View loadingView = null;
    public View secondaryView = null;
    public boolean loadingShown = false;
    public boolean dismissable = false;
    public boolean birthQuestionShown = false;
    public Object extra1 = null;
    public Object extra2 = null;
    public Object extra3 = null;
    public Object extra4 = null;
    public Object extra5 = null;
    public Object extra6 = null;
    public Object extra7 = null;
    /**
     * Ad views and the pending ad request that app.ads.AdManager puts on the screen it serves.
     */
    public Object maxAdView = null;
    public Object smaatoView = null;
    public Object adMobView = null;
    public Object amazonAdRequest = null;
    /**
     * Passed to NavAdapter together with the drawer items.
     */
    int defaultIcon = R.drawable.ct_256_circle;


    /**
     * Returns the screen between onResume and onPause, or null.
     */
    public static BaseActivity getCurrent() {
        return current;
    }

    private RecyclerView navRecyclerView;
    private RecyclerView.Adapter navAdapter;
    private Toolbar actionBarToolbar;
    private RecyclerView.LayoutManager navLayoutManager;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Records in onStart whether NetworkChecker was ready, and decides whether onStop runs a
     * check.
     */
    private boolean networkChecked = false;
    /**
     * Set by checkEligibility when a birth date still has to be entered.
     */
    protected boolean birthRequired = false;
    /**
     * Dialogs shown through the helpers below, kept so that closeDialogs can dismiss them.
     */
    private List shownDialogs = new ArrayList();

    /**
     * Items appear in the drawer in the order they are added. Each icon is picked for the current
     * theme, light or dark, by AppUtils.pickThemeIcon. The final two entries depend on runtime
     * state.
     */
    private List buildNavItems(Toolbar toolbar) {
        List lst = new ArrayList();
        lst.add(new NavItem(getString(R.string.games),
                AppUtils.pickThemeIcon(this, R.drawable.ic_apps_white_24dp, R.drawable.ic_apps_black_24dp),
                ChessTimeMain.class));

        lst.add(new NavItem(getString(R.string.invite),
                AppUtils.pickThemeIcon(this, R.drawable.ic_people_white_24dp, R.drawable.ic_people_black_24dp),
                InviteActivity.class));

        lst.add(new NavItem(getString(R.string.leaders_title),
                AppUtils.pickThemeIcon(this, R.drawable.ic_trophy_variant_white_24dp, R.drawable.ic_trophy_variant_black_24dp),
                LeaderBoardSelectionActivity.class));
        lst.add(new NavItem(getString(R.string.friends_title),
                (AppUtils.pickThemeIcon(this, R.drawable.ic_face_white_24dp, R.drawable.ic_face_black_24dp)),
                FriendListActivity.class));
        lst.add(new NavItem(getString(R.string.favorites_title),
                AppUtils.pickThemeIcon(this, R.drawable.baseline_star_rate_white_24, R.drawable.baseline_star_rate_black_24),
                FavoriteListActivity.class));
        lst.add(new NavItem(getString(R.string.account),
                AppUtils.pickThemeIcon(this, R.drawable.ic_build_white_24dp, R.drawable.ic_build_black_24dp),
                AccountActivity.class));

        lst.add(new NavItem(getString(R.string.options),
                AppUtils.pickThemeIcon(this, R.drawable.ic_settings_white_24dp, R.drawable.ic_settings_black_24dp),
                GamePreferenceActivity.class));


        lst.add(new NavItem(getString(R.string.about),
                AppUtils.pickThemeIcon(this, R.drawable.ic_spa_white_24dp, R.drawable.ic_spa_black_24dp),
                AboutActivity.class));

        // The store entry exists only when the ad manager reports the store as enabled.
        if (AdManager.getInstance(this).isStoreEnabled()) {
            lst.add(new NavItem(getString(R.string.store),
                    AppUtils.pickThemeIcon(this, R.drawable.baseline_store_white_24, R.drawable.baseline_store_black_24),
                    StoreActivity.class));
        }

        lst.add(new NavItem(getString(R.string.help),
                AppUtils.pickThemeIcon(this, R.drawable.ic_help_circle_outline_white_24dp,
                        R.drawable.ic_help_circle_outline_black_24dp),
                HelpActivity.class));

        // Privacy options appear only for free accounts, and only when the consent state says
        // consent is required.
        if (ServerAccountSupport.instance.isFree()) {
            if (AdManager.getInstance(this).getConsent().isConsentRequired()) {
                lst.add(new NavItem("Privacy options",
                        AppUtils.pickThemeIcon(this, R.drawable.baseline_verified_user_24, R.drawable.baseline_verified_user_24),
                        ConsentActivity.class));
            }
        }


        return lst;
    }

    /**
     * Called only from addActionBar, after setSupportActionBar and only when the layout has
     * nav_panel_view. Such a layout must also contain draw_layout, because the drawer listener is
     * added to that view unconditionally.
     */
    private void buildNavPanel(Toolbar toolbar) {
        logVerbose("_buildNavPanel");

        if (AppUtils.isDarkTheme(this)) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_white_24dp));
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_black_24dp));
        }
        // getSupportActionBar is non-null here because addActionBar has already installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Opens the drawer on the hamburger tap instead of letting the toolbar act as an up
        // button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawerLayout is read when the click happens, so assigning it further down is
                // still in time.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Drawer rows do not change the panel's size, so RecyclerView can skip relayout when the
        // adapter changes.
        navRecyclerView.setHasFixedSize(true);
        // The item list is built once per setContentView, so notifyNavToReload redraws these items
        // but does not re-run buildNavItems.
        navAdapter = new NavAdapter(this, buildNavItems(toolbar), defaultIcon);
        navRecyclerView.setAdapter(navAdapter);

        navLayoutManager = new LinearLayoutManager(this);
        navRecyclerView.setLayoutManager(navLayoutManager);

        // drawerLayout is also read later by the toolbar click listener and by
        // onConfigurationChanged through drawerToggle.
        drawerLayout = (DrawerLayout) findViewById(R.id.draw_layout);

        // The toggle is registered as a drawer listener so its indicator follows drawer slides.
        // syncState aligns it now, and onPostCreate aligns it again after state restore.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionBarToolbar, R.string._1_month, R.string._1_week) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        logVerbose("_buildNavPanel - end");
    }

    private void setupActionBar() {
        logVerbose("addActionBar - st");
        addActionBar(0);
        logVerbose("addActionBar - end");
    }

    /**
     * Does nothing when the layout has no toolbar2. Otherwise it colors the toolbar from the theme
     * and installs it as the support action bar. It then sets up either the drawer, when
     * nav_panel_view exists, or a back arrow, whose home tap onOptionsItemSelected turns into
     * finish().
     */
    private void addActionBar(int secondHead) {
        AppLog.logVerbose(TAG, "addActionBar start");

        getResources();
        Toolbar toolbar = findViewById(R.id.toolbar2);
        if (toolbar == null) {
            AppLog.logVerbose(TAG, "addActionBar end");
            return;
        }

        if (AppUtils.isDarkTheme(this)) {
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_white_24dp) );
        } else {
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp) );
        }

        // The index passed to getColor below follows this array: 0 is the text color and 1 is the
        // background. Missing attributes fall back to 0.
        int[] attributes = new int[]{R.attr.toolbar_text, R.attr.colorPrimaryDark};
        TypedArray ta = getTheme().obtainStyledAttributes(attributes);

        int textColor = ta.getColor(0, 0);
        int bgColor = ta.getColor(1, 0);
        // The TypedArray goes back to the pool only after both colors have been read.
        ta.recycle();

        toolbar.setTitleTextColor(textColor);
        toolbar.setBackgroundColor(bgColor);



        // Uses getAppTitle without getTitlePrefix; only setActionBarTitle adds the prefix.
        toolbar.setTitle(getAppTitle());

        // Must come before any getSupportActionBar call below, which would otherwise return the
        // theme's bar or null.
        setSupportActionBar(toolbar);
        navRecyclerView = (RecyclerView) findViewById(R.id.nav_panel_view);
        if (navRecyclerView != null) {
            buildNavPanel(toolbar);
        } else {
            // Screens without a drawer get an up arrow, and onOptionsItemSelected finishes the
            // screen when it is tapped.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (AppUtils.isDarkTheme(this)) {
                toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
            } else {
                toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
            }
        }

        AppLog.logVerbose(TAG, "addActionBar end");
    }


    public BaseActivity() {
    }

    /**
     * Delivers onCallback(data, value) after a delay without blocking the UI. A new thread sleeps
     * for millis and then calls invokeCallback, which posts to the UI thread. For example,
     * callMeIn(500, game, 2) leads to onCallback(game, 2) on the main thread about half a second
     * later. An interrupt only cuts the wait short; the callback still runs.
     */
    public void callMeIn(int millis, final Object data, final int value) {
        AppLog.logVerbose(TAG, "callMeIn: " + millis);
        Thread t = new Thread() {
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // The callback still follows an interrupted sleep.
                    logWarning("error in callMeIn: " + e.getMessage());
                }
                try {
                    AppLog.logVerbose(TAG, "calling me now");
                    invokeCallback(data, value);
                    AppLog.logVerbose(TAG, "calling me now - done");
                } catch (Exception e) {
                    AppLog.logWarning(TAG, "error in call me: " + e);
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }


    /**
     * Stacks the new screen on top of this one and keeps this screen open.
     */
    public void startScreen(Class clazz) {
        logVerbose("Starting activity: " + clazz.getSimpleName());
        Intent intent = new Intent(this, clazz);
        startActivityChecked(this, intent);
    }

    /**
     * Waits one second on a background thread and then closes every open drawer on the UI thread.
     * The short pause gives the drawer time before it shuts. Layouts without draw_layout are
     * ignored.
     */
    public void closeDrawerDelayed() {
        final BaseActivity activity = this;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt ends the wait early and the drawer still closes.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Looked up again at run time rather than reusing the drawerLayout field.
                        DrawerLayout dl = (DrawerLayout) findViewById(R.id.draw_layout);
                        if (dl != null) {
                            dl.closeDrawers();
                        }
                    }
                });

            }
        });
        t.start();
    }


    /**
     * setFlags replaces any flags already on the intent with exactly the given ones.
     */
    public void startScreenWithFlags(Class clazz, int flags) {
        logVerbose("Starting activity: " + clazz.getSimpleName());
        Intent intent = new Intent(this, clazz);
        intent.setFlags(flags);
        startActivityChecked(this, intent);
    }


    /**
     * Shares a snapshot of the view with the given id as a JPEG attachment. The work runs in the
     * runnable handed to StoragePermissions, so the true returned here does not reflect whether
     * the capture or the send succeeded. A viewId of 0 does nothing. Any failure inside ends in a
     * toast.
     */
    public boolean emailScreen(final int viewId) {
        final BaseActivity activity = this;

        // Check write permissions.
        StoragePermissions.getInstance().withStoragePermission(this, new Runnable() {
            @Override
            public void run() {
                logVerbose("emailViewPGN");

                try {
                    if (viewId == 0) {
                        return;
                    }
                    // External storage must be mounted; otherwise the user is told and nothing is
                    // written.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(activity, "Error:An SD card is required for emailing screen.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An id missing from the layout gives null here. The resulting exception
                    // reaches the outer catch, which shows the SD-card toast.
                    View startView = activity.findViewById(viewId);

                    // The bitmap matches the view's current on-screen size. A view that has not
                    // been laid out yet has width 0, and createBitmap then throws into the outer
                    // catch.
                    Bitmap returnedBitmap = Bitmap.createBitmap(startView.getWidth(), startView.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(returnedBitmap);
                    startView.draw(c);


                    File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // The same file name is overwritten on every share, so only the latest
                    // snapshot is kept.
                    File file = new File(dir, "ct_an_screen.jpg");

                    AppLog.logEvent("Email pgn, file: " + file.getAbsolutePath());

                    try {

                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);

                        try {
                            // JPEG quality 60 on a 0–100 scale. If memory runs out, the finally
                            // block still closes both streams, and the file may be left partial.
                            returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        } catch (OutOfMemoryError e1) {
                            Toast.makeText(activity, "Out of Memory!", Toast.LENGTH_SHORT).show();
                        } finally {
                            bos.flush();
                            bos.close();
                            fos.flush();
                            fos.close();
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(activity, "error: " + e.getMessage());
                        e.printStackTrace();
                        return;
                    }
                    if (file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The share chooser is started in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("image/jpg");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Chess Board");
                        intent.putExtra(Intent.EXTRA_TEXT, "Chess Board");

                        // FileProvider turns the file into a content URI that other apps may read.
                        // The authority is the package name plus ".chesstime" and must match a
                        // provider declared with that authority.
                        Uri fileUrl = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".chesstime", file);
                        intent.putExtra(Intent.EXTRA_STREAM, fileUrl);
                        AppLog.logEvent("Send mail image: " + fileUrl);

                        // Goes through the null-checking start path like every other screen start
                        // here.
                        startActivityChecked(BaseActivity.this, intent);

                    } else {
                        Toast.makeText(activity, "Error attaching report to email!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Error sending screen.  Note an SD card is required.", Toast.LENGTH_LONG).show();
                }

            }
        });
        // End of permission lambda

        return true;
    }


    /**
     * Adds the extra getName=Y for the started screen to read, and starts it for a result with
     * requestCode.
     */
    public void startScreenForResult(Class clazz, int requestCode) {
        logVerbose("Starting activity: " + clazz.getSimpleName());
        Intent intent = new Intent(this, clazz);
        intent.putExtra("getName", "Y");

        startActivityForResultChecked(this, intent, requestCode);
    }

    /**
     * Hook prepended to titles by setActionBarTitle; the default adds nothing.
     */
    public String getTitlePrefix() {
        return "";
    }

    /**
     * Subclasses return true to request the screen-bright wake lock in onResume, still subject to
     * the screenWake preference.
     */
    public boolean keepScreenOn() {
        return false;
    }

    /**
     * The pro title is used when AppUtils reports a pro account.
     */
    public String getAppTitle() {
        if (AppUtils.isProAccount()) {
            return getString(R.string.chess_title_pro);
        }
        return getString(R.string.chess_title);
    }

    /**
     * When true and the smartLandscape preference is on, onResume locks the screen to portrait.
     */
    protected boolean isSmartLandscape() {
        return true;
    }

    public void showToast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns false when the id is not in the layout. A ToggleButton is read directly; any other
     * view is cast to CheckBox, so other view types throw ClassCastException.
     */
    public boolean getFieldBool(int id) {
        logVerbose("getFieldBool");
        if (findViewById(id) == null) {
            return false;
        }
        boolean value;
        if (findViewById(id) instanceof ToggleButton) {
            value = ((ToggleButton) findViewById(id)).isChecked();
        } else {
            value = ((CheckBox) findViewById(id)).isChecked();
        }
        return value;
    }

    public void showPremiumMessage() {
        Toast.makeText(this, getString(R.string.prem_feature), Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike getFieldBool, there is no null check: the id must exist and name a CheckBox.
     */
    public boolean getFieldChecked(int id) {
        logVerbose("getFieldChecked");
        return ((CheckBox) findViewById(id)).isChecked();
    }

    /**
     * The id must exist and name a TextView. The text is returned as a plain String.
     */
    public String getFieldText(int id) {
        logVerbose("getFieldText");
        return ((TextView) findViewById(id)).getText().toString();
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the task, so the game list becomes the only screen left.
     */
    public void goHome() {
        startScreenWithFlags(ChessTimeMain.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Returns to the screen this one was started from. A screen that is the root of its task has
     * none, so the game list opens instead.
     */
    public void goBack() {
        if (isTaskRoot()) {
            goHome();
        } else {
            finish();
        }
    }

    /**
     * Closes the screen and hands RESULT_OK to the screen that started it for a result.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * False without a network; the network error is then shown once per outage.
     */
    public boolean checkNetwork() {
        return ChessClient.getInstance().checkNetwork(this);
    }

    /**
     * Dismisses the dialogs this screen has shown that are still open.
     */
    public void closeDialogs() {
        // Clearing afterwards drops every reference. Dialogs the user already closed stay in the
        // list until this runs, and isShowing skips them.
        for (Object o : shownDialogs) {
            Dialog dialog = (Dialog) o;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        shownDialogs.clear();
    }

    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Tagged with the subclass's simple name, so log lines show which screen wrote them.
     */
    public void logVerbose(String msg) {
        AppLog.logVerbose(getClass().getSimpleName(), msg);
    }

    public void logWarning(String msg) {
        AppLog.logWarning(getClass().getSimpleName(), msg);
    }


    /**
     * Hook that receives the values from callMeIn or invokeCallback on the UI thread; the default
     * ignores them.
     */
    public void onCallback(Object data, int value) {
    }

    /**
     * Redraws the drawer rows from the adapter's existing list, which picks up state the rows read
     * when they are bound. onResume calls it, and screens without a drawer skip it.
     */
    public void notifyNavToReload() {
        logVerbose("notifyNavToReload");
        if (this.navAdapter != null) {
            this.navAdapter.notifyDataSetChanged();
        }
    }

    public void openStore() {
        startActivityChecked(this, new Intent(this, StoreActivity.class));
    }

    /**
     * Checks run in order. A missing birth date opens BirthQuestionActivity and returns false. An
     * age under 13 shows a refusal, resets the age gate and returns false. For example, age 12
     * gives false and age 13 gives true.
     */
    protected boolean checkEligibility() {

        if (AppUtils.needsBirthDate() ) {
            birthQuestionShown = true;
            birthRequired = true;

            startScreen(BirthQuestionActivity.class);
            return false;
        }

        if (AppUtils.getUserAge() < 13) {
            showAlertMessage("Sorry, You do not meet the age requirements for playing Chess Time.");

            AppUtils.resetAgeGate();
            return false;
        }
        return true;
    }

    public void initActionBar() {
        setupActionBar();
    }


    /**
     * Synchronized on the activity, like showLoadingView, so a show and a hide from different
     * threads cannot interleave. The view is only set to GONE, so the next show can reuse it.
     */
    public synchronized void removeLoadingView() {
        if (!loadingShown) {
            return;
        }
        logVerbose("removeLoadingView");
        try {
            loadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            logWarning("error in removeLoadingView: " + e.getMessage());
        }

        logVerbose("removeLoadingView - end");
        loadingShown = false;
    }

    /**
     * finish() is called right after the start request, so this screen leaves the back stack.
     */
    public void startAndFinish(Intent intent) {
        startActivityChecked(this, intent);
        finish();
    }

    public void replaceScreen(Class clazz) {
        logVerbose("Replace activity: " + clazz.getSimpleName());
        Intent intent = new Intent(this, clazz);
        startActivityChecked(this, intent);
        finish();
    }

    /**
     * Ignored when the layout has no toolbar2.
     */
    public void setActionBarTitle(String title) {
        AppLog.logVerbose(TAG, "setABTitle");
        Toolbar toolbar = findViewById(R.id.toolbar2);
        if (toolbar != null)
            toolbar.setTitle(getTitlePrefix() + title);
        AppLog.logVerbose(TAG, "setABTitle - end");
    }

    /**
     * Ignored when the id is not in the layout.
     */
    public void setButtonText(int id, String value) {
        logVerbose("setButtonText");
        Button button = (Button) findViewById(id);
        if (button != null)
            button.setText(value);
    }

    /**
     * color goes to setBackgroundResource, so it must be a drawable or color resource id, not an
     * ARGB value. The id must exist.
     */
    public void setFieldBGColor(int id, int color) {
        logVerbose("setFieldBGColor");
        this.findViewById(id).setBackgroundResource(color);
    }

    /**
     * The id must exist and name a CheckBox.
     */
    public void setFieldBool(int id, boolean value) {
        logVerbose("setFieldBool");
        ((CheckBox) findViewById(id)).setChecked(value);
    }

    public void setFieldChecked(int id, boolean checked) {
        logVerbose("setFieldChecked");
        ((CheckBox) findViewById(id)).setChecked(checked);
    }


    /**
     * The ab* methods take a View so they match the signature of an android:onClick handler.
     * CLEAR_TOP with SINGLE_TOP brings an existing dashboard forward instead of stacking a new
     * copy.
     */
    public void abGoDashBaord(View v) {
        logVerbose("abGoDashBaord");
        startScreenWithFlags(DashBoardActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void abGoFriends(View v) {
        logVerbose("abGoFriends");
        replaceScreen(FriendListActivity.class);

    }

    public void abGoGames(View v) {
        logVerbose("abGoGames");
        replaceScreen(ChessTimeMain.class);
    }

    /**
     * BoardType.ALL.name() tells the leaderboard screen which board to show; this screen then
     * finishes.
     */
    public void abGoLeaders(View v) {
        logVerbose("abGoLeaders");
        Intent intent = new Intent(this, LeaderBoardActivity.class);
        intent.putExtra("PLAYERBOARD", LeaderBoardActivity.BoardType.ALL.name());
        startAndFinish(intent);
    }


    public void setFieldEnabled(int id, boolean enabled) {
        logVerbose("setFieldEnabled");
        this.findViewById(id).setEnabled(enabled);
    }

    public void hideField(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses GONE, so the view gives up its space. Showing uses VISIBLE.
     */
    public void setFieldHidden(int id, boolean hidden) {
        if (hidden) {
            hideField(id);
        } else {
            showField(id);
        }
    }

    public void disclaimer(View v) {
        startScreen(DisclaimerActivity.class);

    }

    /**
     * Unlike setFieldHidden, this uses INVISIBLE, so the view keeps its place in the layout. A
     * missing id is ignored.
     */
    public void setFieldInVisible(int id, boolean invisible) {
        logVerbose("setFieldInVisible");
        View v = findViewById(id);
        if (v == null) {
            return;
        }
        if (invisible) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The click is dispatched by method name through ReflectiveClickListener on this activity, so
     * renaming that method breaks the binding silently. A missing view is ignored.
     */
    protected void setFieldOnClick(int id, String callbackName) {
        logVerbose("setFieldOnClick");
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new ReflectiveClickListener(callbackName, this));

    }

    /**
     * Writes the decimal text, for example 42 becomes "42". Missing ids are ignored, as in
     * setFieldText.
     */
    public void setFieldLong(int id, long value) {
        this.setFieldText(id, "" + value);
    }

    public void setFieldText(int id, String value) {
        TextView tv = (TextView) findViewById(id);
        if (tv != null) {
            tv.setText(value);
        }
    }


    /**
     * colorID is a resource id resolved by AppUtils.resolveColor. The id must exist and name a
     * TextView.
     */
    public void setFieldTextColor(int id, int colorID) {


        ((TextView) findViewById(id)).setTextColor(
                AppUtils.resolveColor(this, colorID)
        );
    }

    public void showField(int id) {
        logVerbose("setFieldVisible");
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The id must exist in the layout.
     */
    public void setFocus(int id) {
        logVerbose("setFocus");
        findViewById(id).requestFocus();
    }

    /**
     * Leaves the menu unchanged when it has no item resID.
     */
    protected void setMenuText(Menu menu, int resID, String desc) {
        logVerbose("setMenuText");
        if (menu.findItem(resID) != null) {
            menu.findItem(resID).setTitle(desc);
        }
        logVerbose("setMenuText end");
    }

    public boolean isBillingEnabled() {
        return true;
    }

    public boolean isAccountVisible() {
        return true;
    }

    public boolean isFriendsVisible() {
        return true;
    }


    /**
     * The orientation field is updated before the framework call. drawerToggle is forwarded the
     * change only when a drawer was built, so its indicator fits the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.logVerbose(TAG, "onConfigurationChanged");

        logVerbose("ORiginal orientation: " + orientation + " vs  new orientation: " + newConfig.orientation);
        if (newConfig.orientation != orientation) {
            AppLog.logVerbose(TAG, "onConfigurationChanged - orientation changed, now:" + newConfig.orientation);
            orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }

        logVerbose("onConfigurationChanged - end");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logVerbose(TAG, "onCreate start  " + getClass().getSimpleName() + " bundle:" + savedInstanceState);

        try {
            NotificationChannels.getInstance().createChannels(this);
        }catch (Exception e) {
            AppLog.logWarning("Base", "Error creating channel: " + e.getMessage());
        }


       // When AppUtils enables cycle checks and the application reports a restart cycle, the user
       // gets a tap-to-reopen notification. The screen then finishes and the whole process exits
       // with status 0, so nothing after this line runs.
       if (AppUtils.isCycleCheckEnabled()) {
            MainApplication.fromActivity(this).onActivityChanged(this);
            if (MainApplication.fromActivity(this).isInCycle()) {
                logVerbose("In a cycle detected, calling finish");
                MainApplication.fromActivity(this).isFastCycle();
                try {
                    NotificationHelper nh = new NotificationHelper();
                    nh.showNotification(AppUtils.getAppContext(), "Tap to reopen Chess Time");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                logVerbose("Straight up kill the app, looks like samsung just restarts it.");
                finish();
                Runtime.getRuntime().exit(0);
            }

        }


        AppUtils.init(this);
        logVerbose("Set theme");
        // The theme has to be set before the subclass inflates its layout, or views would take the
        // manifest theme.
        AppUtils.applyTheme(this);

        AppUtils.applyScreenSettings(this);


        try {
            StoreManager.getInstance().start(this);
        } catch (Exception e) {
            AppLog.logWarning("Base", "Error starting store: " + e.getMessage());
        }

        logVerbose("Set soft input state");
        // The keyboard stays hidden even when a text field gains focus on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        logVerbose("call GCMReceiver.removeNotification");

        AppLog.logVerbose(TAG, "onCreate end");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logVerbose("onCreateOptionsMenu");

        if (this instanceof DataLoadListener && navRecyclerView == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_menu, menu);
            setMenuVisible(menu, R.id.options, isOptionsVisible());
            setMenuVisible(menu, R.id.gameList, isTitleVisible());
            setMenuVisible(menu, R.id.friends, isFriendsVisible());
            setMenuVisible(menu, R.id.invite, showsBackButton());
            setMenuVisible(menu, R.id.leaderboard, isLeaderboardVisible());
            setMenuVisible(menu, R.id.about, isBillingEnabled());
            setMenuVisible(menu, R.id.help, isHelpVisible());
            setMenuVisible(menu, R.id.account, isAccountVisible());
            return true;
        }

        return super.onCreateOptionsMenu(menu);

    }


    @Override
    protected void onDestroy() {
        AppLog.logVerbose(TAG, "onDestroy " + getClass().getSimpleName());
        AdManager.getInstance(this).onActivityDestroyed(this);
        super.onDestroy();
        logVerbose("OnDestroy end");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logVerbose("onOptionsItemSelected st");
        if (item.getItemId() == android.R.id.home) {
            finish();
            logVerbose("onOptionsItemSelected end home");
            return true;
        } else if (!(this instanceof DataLoadListener)) {
            logVerbose("onOptionsItemSelected end MainPageActivity");
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == android.R.id.home) {
            abGoDashBaord(null);
            return true;
        } else if (item.getItemId() == R.id.options) {
            replaceScreen(GamePreferenceActivity.class);
            return true;
        } else if (item.getItemId() == R.id.gameList) {
            replaceScreen(ChessTimeMain.class);
            return true;
        } else if (item.getItemId() == R.id.friends) {
            replaceScreen(FriendListActivity.class);
            return true;
        } else if (item.getItemId() == R.id.invite) {
            replaceScreen(InviteActivity.class);
            return true;
        } else if (item.getItemId() == R.id.leaderboard) {
            Intent intent = new Intent(this, LeaderBoardActivity.class);
            intent.putExtra("PLAYERBOARD", LeaderBoardActivity.BoardType.ALL.name());
            startAndFinish(intent);
            return true;
        } else if (item.getItemId() == R.id.help) {
            startScreen(HelpActivity.class);
            return true;
        } else if (item.getItemId() == R.id.about) {
            replaceScreen(AboutActivity.class);
            return true;
        } else if (item.getItemId() == R.id.account) {
            replaceScreen(AccountActivity.class);
            return true;
        }
        logVerbose("onOptionsItemSelected end doing default");

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        AppLog.logVerbose(TAG, "onPause" + getClass().getSimpleName());

        current = null;

        AdManager.getInstance(this).onActivityPaused(this);

        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                logWarning("error in onPause: " + e.getMessage());
            }
        }
        ((MainApplication) getApplication()).startBackgroundTimer();

        super.onPause();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Re-syncs the drawer indicator once the framework has restored the drawer's open or
        // closed state.
        AppLog.logVerbose(TAG, "onPostCreate");
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) drawerToggle.syncState();
        AppLog.logVerbose(TAG, "onPostCreate - end");
    }


    /**
     * Method that receive the result after hitting the Permit button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCodeAll, String[] permissions, int[] grantResults) {

        // Hands the result to StoragePermissions, the same helper that emailScreen asks for
        // permission through.
        StoragePermissions.getInstance()
                .handlePermissionResult(this, requestCodeAll, permissions, grantResults);
        // Now call the super method so the next activity or view gets a chance to process the result
        super.onRequestPermissionsResult(requestCodeAll, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        logVerbose("onResume " + getClass().getSimpleName());

        MainApplication.fromActivity(this).onActivityResumed(this);

        current = this;

        orientation = getResources().getConfiguration().orientation;


        Bundle bundle = new Bundle();
        try { // this should not fail!
            bundle.putString("name", this.getClass().getSimpleName());
        } catch (Exception e) {
        }

        AdManager.getInstance(this).onActivityResumed(this);
        AdManager.getInstance(this).update(this);

        AppLog.flush();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // smartLandscape defaults to false. When it is on and the screen allows it, the screen is
        // held in portrait; otherwise the sensor decides.
        if (sp.getBoolean("smartLandscape", false) && isSmartLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // screenWake defaults to true. A new lock is created on each resume, and the one from the
        // previous resume was released in onPause. A failure is logged and the screen runs without
        // the lock.
        if (keepScreenOn() && sp.getBoolean("screenWake", true)) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            try {
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "chess:ChessPuzzles");
                wakeLock.acquire();
            } catch (Exception e) {
                logWarning("Error in screenwake: " + e.getMessage());
            }
        }
        AppUtils.applyScreenSettings(this);

        // Guarded here, unlike the call at the top of this method.
        MainApplication ma = MainApplication.fromActivity(this);
        if (ma != null) {
            ma.stopBackgroundTimer();
        }
        notifyNavToReload();
        super.onResume();

        logVerbose("onResume end");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.logVerbose(TAG, "onSaveInstanceState" + getClass().getSimpleName());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppLog.logVerbose(TAG, "onStart" + getClass().getSimpleName());

        networkChecked = NetworkChecker.getInstance().isReady(this);
        NetworkChecker.getInstance().checkAndRun(this, getClass().getSimpleName());


    }

    @Override
    protected void onStop() {
        // A check runs on stop only when NetworkChecker was ready at onStart.
        if (networkChecked) {
            NetworkChecker.getInstance().check(this);
        }
        super.onStop();

        AppLog.logVerbose(TAG, "onStop " + getClass().getSimpleName());

    }

    public boolean isTitleVisible() {
        return true;
    }

    public boolean isHelpVisible() {
        return true;
    }

    public boolean showsBackButton() {
        return true;
    }

    public boolean isLeaderboardVisible() {
        return true;
    }


    @Override
    public void setContentView(int layoutResID) {
        logVerbose("setContentView st");
        super.setContentView(layoutResID);
        setupActionBar();
        logVerbose("setContentView end");
    }

    /**
     * Dropping null intents lets callers pass the result of an intent builder without checking it.
     * The Logger.d line only writes a marker. anActivity.startActivity goes to the override below,
     * which checks again and then calls the framework.
     */
    public static void startActivityChecked(final BaseActivity anActivity, final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
        // this is just here so that we can cancel Intents that are null
        if (intent == null) {
            return;
        }
        anActivity.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        logVerbose("Start Activity: with intent");
        startContextActivityChecked(this, intent);
    }

    /**
     * The Context must be a BaseActivity; any other context throws ClassCastException at the cast.
     */
    public static void startContextActivityChecked(final Context anActivity, final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // this is just here so that we can cancel Intents that are null
        if (intent == null) {
            return;
        }
        ((BaseActivity) anActivity).superStartActivity(intent);
    }

    /**
     * Accepts any ComponentActivity. The result returns to its onActivityResult with the given
     * request code.
     */
    public static void startActivityForResultChecked(final ComponentActivity anActivity, final Intent intent, int request) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // this is just here so that we can cancel Intents that are null
        if (intent == null) {
            return;
        }
        anActivity.startActivityForResult(intent, request);
    }

    public boolean isOptionsVisible() {
        return true;
    }

    /**
     * Skipped while the screen is finishing, because a dialog on a closing window cannot be shown.
     * The two-argument overload repeats the check.
     */
    public void showAlertMessage(String error) {
        AppLog.logVerbose(TAG, "showAlertMessage: " + error);
        if (isFinishing()) {
            AppLog.logWarning(">" + this.getClass().getSimpleName(), "Unable to show dialog: " + error);
            return;
        }
        showAlertMessage(error, null);
    }

    /**
     * Runs onCallback on the UI thread whatever thread calls this, so subclasses can touch views
     * in it.
     */
    public void invokeCallback(final Object data, final int value) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                onCallback(data, value);
            }
        });
    }

    /**
     * The message is recorded through AppUtils before it is shown. OK only dismisses, and
     * listener, which may be null, runs on any dismissal, including cancel. The dialog is tracked
     * for closeDialogs, and a failure to show is logged instead of thrown.
     */
    public void showAlertMessage(String error, DialogInterface.OnDismissListener listener) {
        AppLog.logVerbose(TAG, "showAlertMessage: " + error);
        if (isFinishing()) {
            AppLog.logWarning(">" + this.getClass().getSimpleName(), "Unable to show dialog: " + error);
            return;
        }
        AppUtils.recordDialogMessage(error);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error)
                .setPositiveButton(R.string.ok, null).setCancelable(true).setOnDismissListener(listener);
        Dialog dialog = builder.create();
        shownDialogs.add(dialog);
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(TAG, "showAlertMessage: " + e.getMessage(), e);
        }

    }

    /**
     * Unlike setMenuText, the item must exist; a missing resID throws.
     */
    protected void setMenuVisible(Menu menu, int resID, boolean option) {
        logVerbose("_setMenuVisible " + option);
        menu.findItem(resID).setVisible(option);
        logVerbose("_setMenuVisible end");
    }

    /**
     * Synchronized with removeLoadingView. The overlay is inflated and added to the window only
     * once, and each call updates its title to message. loadingShown becomes true even if showing
     * failed, so a later removeLoadingView still runs.
     */
    public synchronized void showLoadingView(String message) {
        if (loadingShown) {
            return;
        }
        logVerbose("showLoadingView");
        try {
            if (loadingView == null) {
                LayoutInflater inflater = getLayoutInflater();
                loadingView = inflater.inflate(R.layout.loadingbar, null);
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                        .getDisplayMetrics());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Added on top of the existing content, so the overlay covers the screen without
                // replacing the layout.
                getWindow().addContentView(loadingView, params);
            }
            if (!loadingShown) {
                TextView page_title = (TextView) (loadingView.findViewById(R.id.title));
                page_title.setText(message);
                loadingView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logWarning("showLoadingView - error:" + e.getMessage());
        }
        loadingShown = true;
    }


    /**
     * Shows a question with a positive and a negative button.
     *
     * @param question
     * @param posValue
     * @param positive
     * @param negValue
     * @param negative
     */
    public void showQuestionMessage(final String question, String posValue,
                                     final DialogInterface.OnClickListener positive, String negValue,
                                     final DialogInterface.OnClickListener negative) {
        logVerbose("showQuestionMessage - st");
        if (isFinishing()) {
            AppLog.logWarning(">" + this.getClass().getSimpleName(), "Unable to show dialog: " + question);
            return;
        }
        // Tapping either button calls its listener. Cancelling with back or an outside tap calls
        // neither, since this overload sets no cancel listener.
        Dialog dialog;
        AppUtils.recordDialogMessage(question);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(question).setPositiveButton(posValue, positive)
                .setNegativeButton(negValue, negative).setCancelable(true);
        dialog = builder.create();
        shownDialogs.add(dialog);
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(TAG, "showQuestionMessage: " + e.getMessage(), e);
        }
        logVerbose("showQuestionMessage - done");
    }


    /**
     * Shows a question with neutral, positive and negative buttons; cancelling
     * the dialog calls the neutral listener.
     *
     * @param question
     * @param neutralValue
     * @param neutral
     * @param posValue
     * @param positive
     * @param negValue
     * @param negative
     */
    public void showQuestionMessage(final String question, String neutralValue,
                                    final DialogInterface.OnClickListener neutral, String posValue,
                                    final DialogInterface.OnClickListener positive, String negValue,
                                    final DialogInterface.OnClickListener negative) {
        logVerbose("showQuestionMessage - st");
        if (isFinishing()) {
            AppLog.logWarning(">" + this.getClass().getSimpleName(), "Unable to show dialog: " + question);
            return;
        }
        Dialog dialog;
        AppUtils.recordDialogMessage(question);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // neutral must not be null, because a cancel calls it directly with BUTTON_NEUTRAL; a null
        // listener would throw on cancel.
        builder.setMessage(question)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        neutral.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                })
                .setNeutralButton(neutralValue, neutral).setPositiveButton(posValue, positive)
                .setNegativeButton(negValue, negative).setCancelable(true);
        dialog = builder.create();
        shownDialogs.add(dialog);
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(TAG, "showQuestionMessage: " + e.getMessage(), e);
        }
        logVerbose("showQuestionMessage - done");


    }

    /**
     * Labels come from the yes and no string resources. A cancel calls neither listener.
     */
    public void showQuestionMessageYesNo(final String message, final DialogInterface.OnClickListener yes, final DialogInterface.OnClickListener no) {
        logVerbose("showQuestionMessageYesNo");
        if (isFinishing()) {
            AppLog.logWarning(">" + this.getClass().getSimpleName(), "Unable to show dialog: " + message);
            return;
        }

        Dialog dialog;
        AppUtils.recordDialogMessage(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.yes, yes).setNegativeButton(R.string.no, no).setCancelable(true);
        dialog = builder.create();
        shownDialogs.add(dialog);
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(TAG, "showQuestionMessageYesNo: " + e.getMessage(), e);
        }
        logVerbose("showQuestionMessageYesNo - done");
    }

    /**
     * Reaches the framework's startActivity past the override above. Calling startActivity here
     * would re-enter startContextActivityChecked and recurse without end.
     */
    private void superStartActivity(Intent intent) {
        super.startActivity(intent);
    }

}
