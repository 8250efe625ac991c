// Stand-in for android.app.wallpaper.WallpaperDescription, an Android 16 class that android-all 15
// lacks but Robolectric 4.18.1's wallpaper shadow names in its methods: without it no
// WallpaperManager can be made on SDK 35. Test class path only; nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
