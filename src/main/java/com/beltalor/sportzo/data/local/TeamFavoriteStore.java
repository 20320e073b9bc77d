/*
 * Stores favourite team names as a string set in app-private shared preferences, in a file apart
 * from the channel favourites. Names are trimmed before add, remove and lookup, so " Lions " and
 * "Lions" are the same entry. A null context or name gives false or an empty set instead of an
 * exception.
 */
package com.beltalor.sportzo.data.local;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TeamFavoriteStore {
    private static final String PREF = "sportzo_fav";
    private static final String KEY_TEAMS = "fav_teams";

    public static Set<String> getAll(Context ctx) {
        if (ctx == null) return Collections.emptySet();
        Set<String> stored = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getStringSet(KEY_TEAMS, null);
        // Collections.emptySet is immutable, which is why add and remove copy this result into a
        // new HashSet before editing it.
        if (stored == null) return Collections.emptySet();
        return new HashSet<>(stored);
    }

    public static boolean add(Context ctx, String teamName) {
        if (ctx == null || teamName == null) return false;
        String name = teamName.trim();
        if (name.isEmpty()) return false;

        Set<String> set = new HashSet<>(getAll(ctx));
        boolean added = set.add(name);

        // The set is written back even when it did not change; the return value only reports
        // whether the name was new.
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().putStringSet(KEY_TEAMS, set).apply();

        return added;
    }

    public static boolean remove(Context ctx, String teamName) {
        if (ctx == null || teamName == null) return false;
        String name = teamName.trim();
        if (name.isEmpty()) return false;

        Set<String> set = new HashSet<>(getAll(ctx));
        boolean removed = set.remove(name);

        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().putStringSet(KEY_TEAMS, set).apply();

        return removed;
    }

    public static boolean isFav(Context ctx, String teamName) {
        if (ctx == null || teamName == null) return false;
        return getAll(ctx).contains(teamName.trim());
    }

    /**
     * Removes the key itself, so getAll afterwards falls back to an empty set.
     */
    public static void clear(Context ctx) {
        if (ctx == null) return;
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().remove(KEY_TEAMS).apply();
    }
}
