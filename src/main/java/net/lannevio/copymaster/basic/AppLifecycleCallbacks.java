/*
 * Tracks whether the app is in the background by counting activities between onStart and onStop.
 * The count is kept in static fields, so any code can ask isInBackground.
 */
package net.lannevio.copymaster.basic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities: once the last one stops the app is in the background, until
 * one starts again.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static int started;
    private static boolean inBackground;

    public static boolean isInBackground() {
        return inBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Android starts the next activity before stopping the previous one, so moving from A to B
        // counts 1, 2, 1 and never reaches zero.
        started++;
        inBackground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // At zero no activity is started; the <= check also treats a negative count as background.
        inBackground = started <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
