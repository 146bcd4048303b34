// Stand-in for Facebook App Events (its AAR chain cannot go on a Maven class path): a logger that
// does nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
