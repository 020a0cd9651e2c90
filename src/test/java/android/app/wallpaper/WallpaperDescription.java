/*
 * Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, on the test class path only.
 * Robolectric 4.18.1's ShadowWallpaperManager names this class in its fields and methods, so at
 * sdk=35, whose framework lacks it, WallpaperManager can't load without it. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
