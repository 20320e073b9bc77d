/*
 * Opens UnifiedPlayerActivity from a channel, a match and a highlight, and checks its title, its
 * server chips, the headers each media request carries and the error shown when playback fails.
 * The player is built from the intent the main screen recorded. Requests are matched against the
 * stub's log lines.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.sportzo.ui.player.UnifiedPlayerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The player as the screen's tap starts it. */
    private static UnifiedPlayerActivity play(MainActivity a, View tapped) throws InterruptedException {
        tapped.performClick();
        // The intent is waited for, then the player is built from it and run to resumed, because
        // Robolectric only records a started activity.
        StubApi.waitFor("player intent", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(UnifiedPlayerActivity.class, intent).setup().get();
    }

    private static String chip(RecyclerView servers, int position) throws InterruptedException {
        return ((TextView) Screens.row(servers, position).findViewById(R.id.tvChip)).getText().toString();
    }

    /** Waits until the stub API server has printed a request line that passes the test. */
    private static void waitForRequest(String what, Predicate<String> line) throws InterruptedException {
        // BooleanSupplier cannot throw checked exceptions, so a failed log read becomes an
        // AssertionError that ends the wait.
        StubApi.waitFor(what, () -> {
            try {
                return StubApi.requests().stream().anyMatch(line);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void waitForRequest(String line) throws InterruptedException {
        // Waits for a log line equal to the given one; the line also serves as the wait's label.
        waitForRequest(line, line::equals);
    }

    @Test
    public void channelPlaysFirstSourceWithItsHeadersAndAChipSwitchesSource() throws Exception {
        MainActivity a = Screens.launchMain();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.categoriesFragment);
        Screens.row(Screens.list(a, R.id.rvCategories), 0).performClick();
        UnifiedPlayerActivity player = play(a, Screens.row(Screens.list(a, R.id.rvChannels), 0));
        assertEquals("Sport One", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView servers = player.findViewById(R.id.rvServers);
        assertEquals(2, Screens.count(servers));
        assertEquals("Link 1", chip(servers, 0));
        // The first source's request carries the channel's user agent, referer, origin and bearer
        // token.
        waitForRequest("/media/live.m3u8 ? User-Agent=SportOne/2.0 Referer=https://one.example.com/ "
                + "Origin=https://one.example.com Authorization=Bearer one-token");

        // The playlist's segment fails to play; the other source is chosen after that error.
        TextView error = player.findViewById(R.id.tvError);
        StubApi.waitFor("playback error", () -> error.getVisibility() == View.VISIBLE);
        // Picking the second chip hides the error at once, before its stream is requested.
        Screens.row(servers, 1).performClick();
        assertEquals(View.GONE, error.getVisibility());
        // Only the user agent is sent with the second source; referer, origin and token come out
        // as None.
        waitForRequest("/media/clip.wav ? User-Agent=SportOne/2.0 Referer=None Origin=None Authorization=None");
        // The background is compared by the drawable resource it was created from, which shows the
        // selected style on the second chip.
        StubApi.waitFor("second chip selected", () -> shadowOf(servers.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tvChip).getBackground()).getCreatedFromResId() == R.drawable.bg_server_chip_selected);

        player.findViewById(R.id.btnBack).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void matchLoadsItsStreamsAndShowsAPlaybackError() throws Exception {
        MainActivity a = Screens.launchMain();
        UnifiedPlayerActivity player = play(a, Screens.row(a.findViewById(R.id.rvMatches), 0));
        RecyclerView servers = player.findViewById(R.id.rvServers);
        StubApi.waitFor("sources", () -> Screens.count(servers) == 2);
        assertEquals("Server HD", chip(servers, 0));
        // A match's source carries its own user agent and a token naming match 101.
        waitForRequest("/media/live.m3u8 ? User-Agent=SportzoPlayer/1.0 Referer=https://example.com/ "
                + "Origin=https://example.com Authorization=Bearer match-101");

        // The playlist's only segment is no stream the player can read.
        TextView error = player.findViewById(R.id.tvError);
        StubApi.waitFor("playback error", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().startsWith("Playback error "));
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void matchWithoutStreamsSaysSo() throws Exception {
        MainActivity a = Screens.launchMain();
        // The second match yields no sources, so no chips are built and the message is shown
        // instead.
        UnifiedPlayerActivity player = play(a, Screens.row(a.findViewById(R.id.rvMatches), 1));
        TextView error = player.findViewById(R.id.tvError);
        StubApi.waitFor("message", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No stream available", error.getText().toString());
        assertEquals(0, Screens.count(player.findViewById(R.id.rvServers)));
    }

    @Test
    public void highlightPlaysItsVideoUrl() throws Exception {
        MainActivity a = Screens.launchMain();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.highlightsFragment);
        UnifiedPlayerActivity player = play(a, Screens.row(Screens.list(a, R.id.rvHighlights), 0));

        assertEquals("Arsenal vs Chelsea", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Server 1", chip(player.findViewById(R.id.rvServers), 0));
        // The log holds requests from every test in the JVM, including the channel's SportOne
        // request for the same clip, so that agent is ruled out to find this highlight's own
        // request.
        waitForRequest("video request", l -> l.startsWith("/media/clip.wav ? User-Agent=") && !l.contains("SportOne"));
    }
}
