package com.GalbeLio.bullandro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the subclass's content view and its action bar.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Sets the title shown in the action bar.
     */
    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /**
     * Called when an ad that was put off is to be loaded.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Returns the class names of the activities that may be this activity's parent.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    /**
     * Returns true when the action bar shows the Up arrow.
     */
    protected abstract boolean isParentReachable();

    /**
     * Sets the content view of this activity.
     */
    protected abstract void setContentView();

    /**
     * Finds whether an activity has a parent activity to go up to.
     */
    public static class ParentNavigation {

        /**
         * Returns true when the activity's parent class names name an activity class other than
         * the activity's own.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            for (String className : activity.getParentClassNamesArray()) {
                if (className.equals(activity.getClass().getName())) {
                    continue;
                }
                try {
                    if (Activity.class.isAssignableFrom(Class.forName(className))) {
                        return true;
                    }
                } catch (ClassNotFoundException ignore) {
                    // Not a class of this app; look at the next name.
                }
            }
            return false;
        }
    }
}
