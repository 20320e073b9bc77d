/*
 * Keeps the favourite channel ids as strings in one string set in app-private shared preferences.
 * Every change reads the whole set, edits a copy and writes the copy back, so callers pass only a
 * context and an int id.
 */
package com.beltalor.sportzo.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ChannelFavoriteStore {
    private static final String PREF = "sportzo_fav_channels";
    private static final String KEY = "ids";

    private static SharedPreferences sp(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static Set<String> getAll(Context c) {
        Set<String> set = sp(c).getStringSet(KEY, null);
        // A missing key gives an empty set. The copy keeps add and remove from editing the set
        // instance that SharedPreferences returned.
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }

    public static boolean isFav(Context c, int channelId) {
        return getAll(c).contains(String.valueOf(channelId));
    }

    public static void add(Context c, int channelId) {
        Set<String> set = getAll(c);
        set.add(String.valueOf(channelId));
        sp(c).edit().putStringSet(KEY, set).apply();
    }

    public static void remove(Context c, int channelId) {
        Set<String> set = getAll(c);
        set.remove(String.valueOf(channelId));
        sp(c).edit().putStringSet(KEY, set).apply();
    }
}
