/*
 * Builds and sends Firebase Analytics events for screens, drawer actions, opened matches, channels
 * and highlights, favourite changes, and player and video start or error. It is a process-wide
 * singleton created lazily from the application context, and the constructor also turns collection
 * on and sets an app_version user property. Each public method fills a fresh Bundle and calls
 * logEvent once. Every string parameter passes through sanitizeValue, so event values hold only
 * lowercase letters, digits, spaces, underscores and hyphens, capped at 24, 36 or 64 characters
 * depending on the field.
 */
package com.beltalor.sportzo.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltalor.sportzo.data.model.ChannelItem;
import com.beltalor.sportzo.data.model.HighlightItem;
import com.beltalor.sportzo.data.model.MatchItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public final class AnalyticsTracker {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * tracker to other threads.
     */
    private static volatile AnalyticsTracker instance;

    private final FirebaseAnalytics firebaseAnalytics;

    private AnalyticsTracker(@NonNull Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The version is sanitized like any other value, so "1.0" is sent as "1 0". The "1_0"
        // fallback applies only when the version reduces to nothing.
        firebaseAnalytics.setUserProperty("app_version", sanitizeValue(getAppVersion(context), "1_0", 36));
    }

    @NonNull
    public static AnalyticsTracker getInstance(@NonNull Context context) {
        // The first caller's context creates the tracker; later calls ignore their context. Only
        // the application context is kept, so no activity is held.
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }
        return instance;
    }

    public void logScreen(@NonNull String screenName, @NonNull String screenClass) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, sanitizeValue(screenName, "unknown_screen", 36));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, sanitizeValue(screenClass, "unknown_class", 36));
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public void logDrawerAction(@NonNull String action) {
        Bundle params = new Bundle();
        params.putString("action_name", sanitizeValue(action, "unknown", 36));
        firebaseAnalytics.logEvent("drawer_action", params);
    }

    public void logMatchOpen(@NonNull String sourceScreen, @Nullable MatchItem match) {
        Bundle params = new Bundle();
        params.putString("source_screen", sanitizeValue(sourceScreen, "unknown", 36));

        // With a null match the event still goes out, carrying only source_screen.
        if (match != null) {
            params.putLong("match_id", match.id);
            params.putLong("channel_id", match.channelId);
            params.putString("league", sanitizeValue(match.league, "unknown", 36));
            params.putString("match_status", sanitizeValue(match.status, "unknown", 24));
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, sanitizeValue(buildMatchTitle(match), "match", 64));
        }

        firebaseAnalytics.logEvent("match_open", params);
    }

    public void logChannelOpen(@NonNull String sourceScreen, @Nullable ChannelItem channel) {
        Bundle params = new Bundle();
        params.putString("source_screen", sanitizeValue(sourceScreen, "unknown", 36));

        if (channel != null) {
            params.putLong("channel_id", channel.getId());
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, sanitizeValue(channel.getName(), "channel", 64));
            params.putString("channel_status", sanitizeValue(channel.getStatus(), "unknown", 24));
        }

        firebaseAnalytics.logEvent("channel_open", params);
    }

    public void logHighlightOpen(@NonNull String sourceScreen, @Nullable HighlightItem item) {
        Bundle params = new Bundle();
        params.putString("source_screen", sanitizeValue(sourceScreen, "unknown", 36));

        if (item != null) {
            params.putLong("highlight_id", item.id);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, sanitizeValue(buildHighlightTitle(item), "highlight", 64));
        }

        firebaseAnalytics.logEvent("highlight_open", params);
    }

    public void logFavoriteUpdate(@NonNull String favoriteType, @NonNull String action, @NonNull String itemName) {
        Bundle params = new Bundle();
        params.putString("favorite_type", sanitizeValue(favoriteType, "unknown", 24));
        params.putString("favorite_action", sanitizeValue(action, "unknown", 24));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sanitizeValue(itemName, "unknown", 64));
        firebaseAnalytics.logEvent("favorite_update", params);
    }

    public void logPlayerOpen(@NonNull String contentType, @NonNull String title, boolean isLive, int serverCount) {
        Bundle params = new Bundle();
        params.putString("content_type", sanitizeValue(contentType, "unknown", 24));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sanitizeValue(title, "untitled", 64));
        params.putLong("is_live", isLive ? 1L : 0L);
        // Negative counts are clamped, so -1 is sent as 0.
        params.putLong("server_count", Math.max(serverCount, 0));
        firebaseAnalytics.logEvent("player_open", params);
    }

    public void logVideoStart(@NonNull String contentType, @NonNull String title, @Nullable String streamType, boolean isLive, int serverIndex) {
        Bundle params = new Bundle();
        params.putString("content_type", sanitizeValue(contentType, "unknown", 24));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sanitizeValue(title, "untitled", 64));
        // A missing or blank stream type falls back to "live" or "vod" based on isLive.
        params.putString("stream_type", sanitizeValue(streamType, isLive ? "live" : "vod", 24));
        params.putLong("is_live", isLive ? 1L : 0L);
        params.putLong("server_index", Math.max(serverIndex, 0));
        firebaseAnalytics.logEvent("video_start", params);
    }

    public void logVideoError(@NonNull String contentType,
                              @NonNull String title,
                              @Nullable String streamType,
                              boolean isLive,
                              int serverIndex,
                              int errorCode,
                              @Nullable String errorMessage) {
        Bundle params = new Bundle();
        params.putString("content_type", sanitizeValue(contentType, "unknown", 24));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sanitizeValue(title, "untitled", 64));
        params.putString("stream_type", sanitizeValue(streamType, isLive ? "live" : "vod", 24));
        params.putLong("is_live", isLive ? 1L : 0L);
        params.putLong("server_index", Math.max(serverIndex, 0));
        // The error code is sent as given, without clamping.
        params.putLong("error_code", errorCode);
        params.putString("error_message", sanitizeValue(errorMessage, "unknown_error", 64));
        firebaseAnalytics.logEvent("video_error", params);
    }

    @NonNull
    private static String buildMatchTitle(@NonNull MatchItem match) {
        String home = sanitizeValue(match.homeName, "Home", 28);
        String away = sanitizeValue(match.awayName, "Away", 28);
        // Each side is capped at 28 characters, so the joined title is at most 28 + 4 + 28 = 60
        // and never reaches the 64 cap.
        return sanitizeValue(home + " vs " + away, "match", 64);
    }

    @NonNull
    private static String buildHighlightTitle(@NonNull HighlightItem item) {
        // The empty fallback keeps a blank title empty. A title made only of punctuation, such as
        // "!!!", also ends up empty, and the team names are used instead.
        String title = sanitizeValue(item.title, "", 64);
        if (!title.isEmpty()) return title;

        String home = sanitizeValue(item.homeName, "Home", 28);
        String away = sanitizeValue(item.awayName, "Away", 28);
        return sanitizeValue(home + " vs " + away, "highlight", 64);
    }

    @NonNull
    private static String sanitizeValue(@Nullable String value, @NonNull String fallback, int maxLength) {
        // Null and whitespace-only input both become the fallback. The fallback itself is then
        // cleaned and lowercased, so "Home" becomes "home".
        String clean = value == null ? "" : value.trim();
        if (clean.isEmpty()) clean = fallback;

        // Example: "Real Madrid!!" turns into "Real Madrid  ". The second replace collapses the
        // run to one space, and trim then gives "Real Madrid", lowercased at the end to "real
        // madrid".
        clean = clean.replaceAll("[^A-Za-z0-9 _\\-]", " ")
                .replaceAll("\\s+", " ")
                .trim();

        // Checked again because text made only of disallowed characters becomes empty after the
        // replace and trim.
        if (clean.isEmpty()) clean = fallback;
        // Truncation comes after the trim, so a cut that lands on a space can leave a trailing
        // space.
        if (clean.length() > maxLength) {
            clean = clean.substring(0, maxLength);
        }
        return clean.toLowerCase(Locale.US);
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
