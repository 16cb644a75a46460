package com.GalbeLio.bullandro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The system's wallpaper picker.
 */
public final class WallpaperPicker {
    /** The app's setting: the "Set as" chooser is preferred to setting the wallpaper directly. */
    private static final boolean CHOOSER_PREFERRED = true;

    private WallpaperPicker() {
    }

    public static boolean isChooserPreferred() {
        return CHOOSER_PREFERRED;
    }

    /**
     * Returns true when an activity is there to pick the wallpaper.
     */
    public static boolean isAvailable() {
        try {
            // The callers hold no context: the process's application is asked for.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return context != null
                    && pickerIntent().resolveActivity(context.getPackageManager()) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void open(Activity activity) {
        activity.startActivity(pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
