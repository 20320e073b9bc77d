/*
 * Keeps per-install presence records in Firebase Realtime Database under
 * presence/online_users/<installId> and presence/install_stats/<installId>. start() subscribes to
 * ".info/connected". On each connection it registers server-side disconnect actions and writes the
 * current state. onAppForeground and onAppBackground set the foreground flag and republish it. The
 * online_users entry exists only while connected and in the foreground, while install_stats is
 * always updated with an online flag and last_seen time. The install id persists across launches,
 * and the session id is new for each process.
 */
package com.beltalor.sportzo.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PresenceTracker {

    private static final String TAG = "PresenceTracker";
    private static final String PREFS_NAME = "firebase_presence";
    private static final String KEY_INSTALL_ID = "install_id";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed tracker.
     */
    private static volatile PresenceTracker instance;

    private final Context appContext;
    private final String installId;
    private final String sessionId;

    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference connectedRef;
    private DatabaseReference onlineUserRef;
    private DatabaseReference installStatsRef;
    private ValueEventListener connectedListener;

    /**
     * Set only after the listener is attached, so a failed or unconfigured start can be retried by
     * calling start again.
     */
    private boolean started;
    private boolean connected;
    /**
     * Can be set before start or before the first connection. The value is held and published once
     * the connection callback fires.
     */
    private boolean inForeground;

    private PresenceTracker(@NonNull Context context) {
        appContext = context.getApplicationContext();
        installId = getOrCreateInstallId(appContext);
        sessionId = UUID.randomUUID().toString();
    }

    @NonNull
    public static PresenceTracker getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (PresenceTracker.class) {
                if (instance == null) instance = new PresenceTracker(context);
            }
        }
        return instance;
    }

    public void start() {
        if (started) return;

        FirebaseApp app = FirebaseApp.getInstance();
        // Without a database URL, presence is skipped and started stays false.
        if (app.getOptions().getDatabaseUrl() == null || app.getOptions().getDatabaseUrl().trim().isEmpty()) {
            Log.w(TAG, "Realtime Database URL not configured. Online presence tracking is disabled.");
            return;
        }

        try {
            firebaseDatabase = FirebaseDatabase.getInstance();
            connectedRef = firebaseDatabase.getReference(".info/connected");
            DatabaseReference presenceRoot = firebaseDatabase.getReference("presence");
            onlineUserRef = presenceRoot.child("online_users").child(installId);
            installStatsRef = presenceRoot.child("install_stats").child(installId);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to initialize Firebase Realtime Database presence.", ex);
            return;
        }

        connectedListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A null or non-boolean value counts as disconnected, which makes
                // publishCurrentState a no-op until the next true value.
                connected = Boolean.TRUE.equals(snapshot.getValue(Boolean.class));
                if (connected) {
                    // Disconnect actions run at most once on the server, so they are registered
                    // again on every reconnection before the current state is written.
                    configureDisconnectHandlers();
                    publishCurrentState();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w(TAG, "Presence connection listener cancelled: " + error.getMessage());
            }
        };

        connectedRef.addValueEventListener(connectedListener);
        started = true;
    }

    public void onAppForeground() {
        inForeground = true;
        publishCurrentState();
    }

    public void onAppBackground() {
        inForeground = false;
        publishCurrentState();
    }

    private void configureDisconnectHandlers() {
        if (onlineUserRef == null || installStatsRef == null) return;

        // When the server sees the client drop, the online entry is deleted and install_stats is
        // marked offline with a server-side last_seen time.
        onlineUserRef.onDisconnect().removeValue();

        Map<String, Object> offlineState = buildBaseState(false);
        offlineState.put("last_seen", ServerValue.TIMESTAMP);
        installStatsRef.onDisconnect().updateChildren(offlineState);
    }

    private void publishCurrentState() {
        // Writes are dropped until start has succeeded and a connection is reported. The flags are
        // still kept, so the next connection publishes the latest state.
        if (!started || !connected || onlineUserRef == null || installStatsRef == null) return;

        Map<String, Object> installState = buildBaseState(inForeground);
        installState.put("last_seen", ServerValue.TIMESTAMP);
        installStatsRef.updateChildren(installState);

        if (inForeground) {
            Map<String, Object> onlineState = buildBaseState(true);
            onlineState.put("connected_at", ServerValue.TIMESTAMP);
            onlineUserRef.updateChildren(onlineState);
        } else {
            // Going to the background removes the online entry at once instead of waiting for a
            // disconnect.
            onlineUserRef.removeValue();
        }
    }

    @NonNull
    private Map<String, Object> buildBaseState(boolean online) {
        Map<String, Object> values = new HashMap<>();
        values.put("install_id", installId);
        values.put("session_id", sessionId);
        values.put("platform", "android");
        values.put("app_version", getAppVersion(appContext));
        values.put("online", online);
        values.put("updated_at", ServerValue.TIMESTAMP);
        return values;
    }

    @NonNull
    private static String getOrCreateInstallId(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = prefs.getString(KEY_INSTALL_ID, null);
        // A blank stored id is replaced just like a missing one.
        if (value != null && !value.trim().isEmpty()) return value;

        value = UUID.randomUUID().toString();
        // apply writes asynchronously. The returned id is used at once, whether or not the write
        // has finished.
        prefs.edit().putString(KEY_INSTALL_ID, value).apply();
        return value;
    }

    @NonNull
    private static String getAppVersion(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName != null ? packageInfo.versionName : "1.0";
        } catch (Exception ignored) {
            return "1.0";
        }
    }
}
