/*
 * Gives a PreferenceActivity AppCompat features, such as a support action bar and compat menu
 * inflation, by routing content views, menus, titles and lifecycle calls through an
 * AppCompatDelegate. The delegate is created on first use and then kept, so every forward below
 * reaches the same instance.
 */
package com.weldania.chesstime.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Delegate used for backward compatibility features.
     */
    private AppCompatDelegate delegate;

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        getDelegate().setContentView(view, lp);
    }

    /**
     * Retrieve the reference to the {@link AppCompatDelegate} for this Activity.
     */
    private AppCompatDelegate getDelegate() {
        // Created with no callback on the first call, so even an override that runs before
        // onCreate gets the same delegate.
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    /**
     * Returns the delegate's support action bar, which is null when the theme provides none.
     */
    public ActionBar getActionBarCompat() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration params) {
        super.onConfigurationChanged(params);
        getDelegate().onConfigurationChanged(params);
    }

    /**
     * The view factory must be installed and the delegate created before super.onCreate, so views
     * inflated from then on get their compat versions.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(bundle);
        super.onCreate(bundle);
    }

    /**
     * Teardown and later lifecycle steps run the platform step first and then the delegate's.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getDelegate().onPostCreate(bundle);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

}
