/*
 * Drives the home screen against the shared stub server and checks what it shows and what it asks
 * the server for. It covers the banner, category chips and their badges, status segments,
 * debounced search, pull to refresh, the drawer and star buttons, opening the player and
 * favouriting a team. Each test starts from Screens.launchMain, so the match list already holds
 * rows, and checks requests against the stub's log lines. Those lines hold the path, the query and
 * four header values, with None for a header not sent. Every wait goes through StubApi.waitFor,
 * which moves the main looper's clock, so debounces, animations and network answers all come due
 * inside it.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.sportzo.data.local.TeamFavoriteStore;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.beltalor.sportzo.ui.player.UnifiedPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts logged requests to the matches endpoint; the log grows for the whole JVM, so tests
     * compare counts before and after an action instead of checking a fixed number.
     */
    private static long matchRequests() throws Exception {
        return StubApi.requests().stream().filter(l -> l.startsWith("/v1/matches.php")).count();
    }

    @Test
    public void homeShowsBannerChipsCountsAndTheChosenCategorysMatches() throws Exception {
        MainActivity a = Screens.launchMain();
        RecyclerView matches = a.findViewById(R.id.rvMatches);
        RecyclerView chips = a.findViewById(R.id.rvChips);

        assertEquals("Derby day: Arsenal vs Chelsea is live now", text(a, R.id.tvBanner));
        // The chips come from a request of their own, so they are waited for rather than read at
        // once.
        StubApi.waitFor("chips", () -> Screens.count(chips) == 4);
        assertEquals("All", ((TextView) Screens.row(chips, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("4", ((TextView) Screens.row(chips, 1).findViewById(R.id.tvBadge)).getText().toString());
        assertEquals(View.GONE, Screens.row(chips, 3).findViewById(R.id.tvBadge).getVisibility());
        assertEquals("Recent (1)", text(a, R.id.segRecent));
        assertEquals("Live (2)", text(a, R.id.segLive));
        assertEquals("Upcoming (2)", text(a, R.id.segUpcoming));
        // The segments add up to 1 + 2 + 2 = 5, one fewer than All's 6, which is the five rows the
        // list shows below.
        assertEquals("All (6)", text(a, R.id.segAll));
        // "All" lists every match that has a status.
        assertEquals(5, Screens.count(matches));

        // A segment filters the loaded list without asking the server again.
        long before = matchRequests();
        a.findViewById(R.id.segLive).performClick();
        assertEquals(2, Screens.count(matches));
        // An unchanged request count shows the Live filter ran on the matches already held.
        assertEquals(before, matchRequests());

        // The third chip is category 2: a new request with status=all&category_id=2 goes out and
        // the list narrows to that category's single match.
        Screens.row(chips, 2).performClick();
        StubApi.waitFor("cricket matches", () -> Screens.count(matches) == 1);
        assertTrue(StubApi.requests().contains(
                "/v1/matches.php ?status=all&category_id=2 User-Agent=okhttp/3.14.9 Referer=None Origin=None Authorization=None"));
        assertEquals("India", ((TextView) Screens.row(matches, 0).findViewById(R.id.tvHome)).getText().toString());

        Screens.row(chips, 3).performClick();
        // A category with no matches swaps the list for the empty layout instead of leaving an
        // empty list on screen.
        StubApi.waitFor("no tennis matches", () -> a.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("No Live Event Available", text(a, R.id.tvEmpty));
        assertEquals(View.GONE, matches.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsBannerAndMatches() throws Exception {
        MainActivity a = Screens.launchMain();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        long before = matchRequests();

        // The fragment's refresh listener is read from SwipeRefreshLayout's private mListener
        // field and called directly, running the same path a finished pull would, with no touch
        // events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing is already true before any looper step, and turns false only once the reload
        // has been handled.
        assertTrue(swipe.isRefreshing());
        StubApi.waitFor("refreshed", () -> !swipe.isRefreshing());
        // Exactly one more matches request is made by a single refresh.
        assertEquals(before + 1, matchRequests());
    }

    @Test
    public void menuOpensDrawerAndStarOpensFavourites() throws Exception {
        MainActivity a = Screens.launchMain();
        a.findViewById(R.id.btnMenu).performClick();
        Screens.drawer(a, true);

        a.findViewById(R.id.btnFav).performClick();
        assertEquals(R.id.favouritesFragment, Screens.nav(a).getCurrentDestination().getId());
    }

    @Test
    public void searchFiltersOnTeamsAndLeagueAfterDebounceAndBackClearsIt() throws Exception {
        MainActivity a = Screens.launchMain();
        RecyclerView matches = a.findViewById(R.id.rvMatches);
        EditText search = a.findViewById(R.id.etSearch);

        a.findViewById(R.id.btnSearch).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvLogo).getVisibility());

        search.setText("REAL");
        // Nothing changes before the debounce has passed.
        assertEquals(5, Screens.count(matches));
        // Upper-case REAL still finds a row, so matching ignores case, and that row's home team is
        // Barcelona, so the away team's name was searched.
        StubApi.waitFor("away team found", () -> Screens.count(matches) == 1);
        assertEquals("Barcelona", ((TextView) Screens.row(matches, 0).findViewById(R.id.tvHome)).getText().toString());

        search.setText("premier");
        // The count was already 1 after the previous search, so the condition also checks the
        // first row's home team; the holder is read directly because Screens.row would run a wait
        // of its own inside this one.
        StubApi.waitFor("league found", () -> Screens.count(matches) == 1
                && "Arsenal".contentEquals(((TextView) matches.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvHome)).getText()));

        // With search open, back clears the query and closes search instead of leaving home, as
        // the destination check below shows.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("", search.getText().toString());
        StubApi.waitFor("whole list", () -> Screens.count(matches) == 5);
        StubApi.waitFor("search hidden", () -> a.findViewById(R.id.searchContainer).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvLogo).getVisibility());
        assertEquals(R.id.homeFragment, Screens.nav(a).getCurrentDestination().getId());

        Screens.searchStaysOpenAcrossFavourites(a, R.id.btnSearch, R.id.btnFav);
    }

    @Test
    public void theAnswerForAChipLeftBehindIsDropped() throws Exception {
        MainActivity a = Screens.launchMain();
        RecyclerView chips = a.findViewById(R.id.rvChips);
        StubApi.waitFor("chips", () -> Screens.count(chips) == 4);

        // A server between the app and the stub holds Cricket's matches back until released.
        String stub = System.getProperty(ApiClient.BASE_URL_PROPERTY);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, and the thread pool keeps a held
        // Cricket request from blocking the Tennis one after it.
        HttpServer between = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        between.setExecutor(Executors.newCachedThreadPool());
        between.createContext("/", exchange -> {
            // A request with no query gives null, which String.valueOf turns into the text "null",
            // so it is never held.
            boolean held = String.valueOf(exchange.getRequestURI().getQuery()).contains("category_id=2");
            try {
                if (held) release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Forwards by dropping the leading slash and appending the rest to the stub's base
            // URL, which must therefore end in "/": "/v1/matches.php?status=all&category_id=2"
            // becomes the base URL plus "v1/matches.php?status=all&category_id=2".
            byte[] body = new URL(stub + exchange.getRequestURI().toString().substring(1)).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted down only after the body is written and the exchange closed, so answered
            // means the late reply has left the relay.
            if (held) answered.countDown();
        });
        between.start();
        // ApiClient's static api field is nulled here and again in finally, each time together
        // with a change of the base URL property, so no value made before a switch stays in the
        // field.
        Field api = ApiClient.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + between.getAddress().getPort() + "/");
        try {
            Screens.row(chips, 2).performClick();
            Screens.row(chips, 3).performClick();
            StubApi.waitFor("no tennis matches", () -> a.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
            // Cricket's answer is released only after Tennis's empty result is on screen, so it
            // arrives for a chip no longer chosen.
            release.countDown();
            assertTrue(answered.await(5, TimeUnit.SECONDS));
            // The app still has to read the reply on its own thread and post it to the main
            // looper; the short real sleep and the idle let that happen before the checks.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The property and the stub are shared by every later test in the JVM, so they are
            // restored even when a step above fails.
            System.setProperty(ApiClient.BASE_URL_PROPERTY, stub);
            api.set(null, null);
            between.stop(0);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyLayout).getVisibility());
        // Cricket has one match, so had its late answer been applied, All would read All (1) and
        // the list would show again.
        assertEquals("All (0)", text(a, R.id.segAll));
    }

    @Test
    public void matchTapOpensPlayerAndLongPressAddsTheChosenTeam() throws Exception {
        MainActivity a = Screens.launchMain();
        RecyclerView matches = a.findViewById(R.id.rvMatches);

        // Robolectric only records a started activity, so the recorded intent's target and extras
        // are checked.
        Screens.row(matches, 0).performClick();
        Intent played = shadowOf(a).getNextStartedActivity();
        assertEquals(UnifiedPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(101, played.getIntExtra("channel_id", 0));
        assertEquals("Arsenal vs Chelsea", played.getStringExtra("title"));

        // A match without a channel plays its own id.
        Screens.row(matches, 1).performClick();
        // The second match has no channel, so its own id, 2, is sent as channel_id.
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("channel_id", 0));

        // The same long press runs twice with the second team, Chelsea, chosen: the first adds it,
        // the second is refused as a duplicate, and the dialog closes both times.
        for (String toast : new String[]{"Added: Chelsea", "Already added: Chelsea"}) {
            Screens.row(matches, 0).performLongClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((android.widget.RadioButton) dialog.findViewById(R.id.rbTeam2)).setChecked(true);
            dialog.findViewById(R.id.btnAdd).performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertTrue(!dialog.isShowing());
        }
        // The store holds Chelsea once, not twice.
        assertEquals(java.util.Collections.singleton("Chelsea"), TeamFavoriteStore.getAll(a));
    }
}
