package com.ralriren.investment.android.testing;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.IOException;

/**
 * Robolectric's FileObserver throws when the watched directory is missing; a device's inotify
 * watch just fails quietly. Every screen's ScreenshotObserver watches Pictures/Screenshots of the
 * (temporary, per test) external storage, so the watch is made quiet here as on a device.
 */
@Implements(FileObserver.class)
public class QuietFileObserverShadow extends ShadowFileObserver {

    @Implementation
    @Override
    protected synchronized void startWatching() {
        try {
            super.startWatching();
        } catch (IOException | RuntimeException e) {
            // no such directory: nothing to watch
        }
    }
}
