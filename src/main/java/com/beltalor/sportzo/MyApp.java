package com.beltalor.sportzo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.beltalor.sportzo.analytics.AnalyticsTracker;
import com.beltalor.sportzo.analytics.PresenceTracker;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

public class MyApp extends Application {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    /**
     * This counts activities between onStart and onStop. Zero means no activity of the app is
     * visible.
     */
    private int startedActivityCount = 0;
    /** Set when the last stop was one of a configuration change, whose new activity starts next. */
    private boolean changingConfigurations = false;
    private PresenceTracker presenceTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase init + Analytics initialization.
        FirebaseApp.initializeApp(this);
        // This runs after FirebaseApp.initializeApp so the tracker is created once Firebase is set
        // up.
        AnalyticsTracker.getInstance(this);
        presenceTracker = PresenceTracker.getInstance(this);
        presenceTracker.start();
        registerAppLifecycleCallbacks();

        // OneSignal Push Notification Setup
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
    }

    private void registerAppLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // no-op
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The foreground call fires only on the 0 to 1 transition, not on every activity
                // start, and not when a configuration change restarts the activity.
                if (startedActivityCount == 0 && !changingConfigurations && presenceTracker != null) {
                    presenceTracker.onAppForeground();
                }
                changingConfigurations = false;
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // no-op
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // no-op
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The count is clamped at zero so an unmatched stop cannot make it negative.
                startedActivityCount = Math.max(0, startedActivityCount - 1);
                // During a configuration change the count briefly drops to zero before the
                // recreated activity starts. Skipping that case here and in onActivityStarted
                // avoids a false background and foreground pair.
                changingConfigurations = activity.isChangingConfigurations();
                if (startedActivityCount == 0 && !changingConfigurations && presenceTracker != null) {
                    presenceTracker.onAppBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // no-op
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // no-op
            }
        });
    }
}
