/*
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's ShadowWallpaperManager names in a
 * method's signature: without it, WallpaperManager cannot load on SDK 35 under Robolectric.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
