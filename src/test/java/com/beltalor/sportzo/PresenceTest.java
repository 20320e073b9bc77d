/*
 * Watches the database's presence branch while MainActivity moves between foreground and
 * background. While the app is started there is one online entry for this install. After stop that
 * entry is removed and install stats record online false with a last_seen time. After a restart
 * the entry appears again.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Object> map, String key) {
        // Returns null for a null map, so chained lookups into a missing branch give null instead
        // of throwing.
        return map == null ? null : (Map<String, Object>) map.get(key);
    }

    @Test
    public void presenceFollowsTheAppToForegroundAndBackground() throws Exception {
        StubApi.start();
        AtomicReference<Map<String, Object>> presence = Screens.watch("presence");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StubApi.waitFor("online", () -> child(presence.get(), "online_users") != null);
        Map<String, Object> online = child(presence.get(), "online_users");
        assertEquals(1, online.size());
        // The single key is this install's id, used to find it in every later branch.
        String installId = online.keySet().iterator().next();
        assertEquals(true, child(online, installId).get("online"));
        assertEquals("android", child(online, installId).get("platform"));

        controller.pause().stop();
        StubApi.waitFor("offline", () -> child(presence.get(), "online_users") == null);
        Map<String, Object> stats = child(child(presence.get(), "install_stats"), installId);
        assertEquals(false, stats.get("online"));
        assertTrue(stats.get("last_seen") instanceof Long);

        controller.start();
        StubApi.waitFor("online again", () -> child(child(presence.get(), "online_users"), installId) != null);
    }
}
