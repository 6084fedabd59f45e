/*
 * Holds the lifecycle shared by the gallery screens. Subclasses answer abstract questions that
 * steer onCreate: whether to overlay the detail style, which layout to set, whether to install the
 * layout's Toolbar and whether Up is shown. On Up, the first name from getParentClassNamesArray is
 * loaded by reflection and started with CLEAR_TOP, so an instance already in the task is brought
 * back rather than stacked.
 */
package com.mivorio.dev802625.app908685;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the gallery screens: applies the detail style, sets the layout, installs the layout's
 * Toolbar as the action bar and sends Up to the first parent class.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a theme name is the app's theme.
     */
    public static class ThemeChecker {
        public boolean isTheme(Context context, String themeName) {
            // Compares with the theme_name string resource; a null themeName gives false.
            return context.getString(R.string.theme_name).equals(themeName);
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style is applied to the theme before super.onCreate and setContentView, because
            // views inflated afterwards read their attributes from the theme.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            // Relies on setContentView above having put a view with id toolbar into the layout.
            setSupportActionBar(findViewById(R.id.toolbar));
        }
        ActionBar actionBar = getSupportActionBar();
        // With no installed toolbar and a theme without an action bar, this is null and no Up
        // arrow is shown.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar, the activity title carries the title instead.
        if (actionBar != null) {
            actionBar.setTitle(resId);
        } else {
            setTitle(resId);
        }
    }

    /**
     * The hook where a delayed ad load lands; the subclasses load their ad container here.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                // Only index 0 is used, so the array must be non-empty and hold a binary class
                // name that Class.forName can load.
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            } catch (ClassNotFoundException e) {
            }
        }
        // Reached for every other item, and for Up when the parent class cannot be loaded, which
        // then gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
