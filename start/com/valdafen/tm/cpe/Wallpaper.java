/*
 * Replaces WallpaperManager.setBitmap under Robolectric by keeping the last bitmap set in a static
 * field, volatile so that another thread sees the latest one.
 */
package com.valdafen.tm.cpe;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's wallpaper (Android's WallpaperManager), for the start and the tests:
 * keeps the bitmap that is set. Robolectric's own shadow needs a class that SDK 35 lacks.
 */
@Implements(WallpaperManager.class)
public class Wallpaper {
    public static volatile Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        Wallpaper.bitmap = bitmap;
    }
}
