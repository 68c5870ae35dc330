package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * method signatures, so WallpaperManager cannot be loaded on SDK 35 without it. Never used.
 */
public final class WallpaperDescription {
}
