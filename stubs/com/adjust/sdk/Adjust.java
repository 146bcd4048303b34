// Stand-in for the Adjust attribution SDK (not served here): it keeps the config it is started with
// and logs start, resume and pause; attributions come only from a test's call on the kept listener.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "start " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }

    /** The id comes from the service, which is not here. */
    public static String getAdid() {
        return null;
    }
}
