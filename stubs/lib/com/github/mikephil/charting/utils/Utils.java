// Stand-in for MPAndroidChart v3.1.0 (not served by the registries here): only what the app calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {
    public static int getSDKInt() { return Build.VERSION.SDK_INT; }
}
