/*
 * Holds a fixed flag saying that setting the wallpaper is not disabled.
 */
package com.GalbeLio.bullandro;

/**
 * The app's wallpaper setting.
 */
public final class WallpaperSettings {
    private static final boolean WALLPAPER_DISABLED = false;

    private WallpaperSettings() {
    }

    public static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }
}
