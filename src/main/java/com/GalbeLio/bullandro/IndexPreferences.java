package com.GalbeLio.bullandro;

import android.content.Context;

/**
 * The index position kept in the app's preferences.
 */
public final class IndexPreferences {
    private static final String KEY_SAVED_INDEX = "saved_index";

    private IndexPreferences() {
    }

    /**
     * Returns the saved index, or -1 when none is saved.
     */
    public static int getSavedIndex(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getInt(KEY_SAVED_INDEX, -1);
    }
}
