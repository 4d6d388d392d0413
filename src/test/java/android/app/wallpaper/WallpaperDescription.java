// Host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which
// the SDK 35 runtime lacks, so WallpaperManager can't load without it. Nothing uses it.
package android.app.wallpaper;

/**
 * Has no members; only its fully qualified name has to match what the shadow refers to.
 */
public final class WallpaperDescription {
}
