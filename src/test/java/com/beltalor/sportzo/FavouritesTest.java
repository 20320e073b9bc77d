/*
 * Robolectric tests for the favourites screen, seeded by writing teams and channel ids into the
 * favourite stores before it opens. The live events tab lists live matches of favourite teams, and
 * the channels tab lists favourite channels that are live. A tap plays the item, while a long
 * press followed by a confirm removes it from both its store and the list.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.sportzo.data.local.ChannelFavoriteStore;
import com.beltalor.sportzo.data.local.TeamFavoriteStore;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Opens favourites and returns the current screen's root view, after first looking up its
     * list.
     */
    private static View openFavourites(MainActivity a) throws InterruptedException {
        a.findViewById(R.id.btnFav).performClick();
        Screens.list(a, R.id.rvFav);
        return Screens.screen(a);
    }

    /**
     * Confirms the removal dialog just opened by a long press and waits for it to close.
     */
    private static void remove() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubApi.waitFor("dialog closed", () -> !dialog.isShowing());
    }

    @Test
    public void liveEventsListLiveMatchesOfFavouriteTeams() throws Exception {
        MainActivity a = Screens.launchMain();
        // Favourites are written before the screen opens, so its first load already includes them.
        TeamFavoriteStore.add(a, "Chelsea");
        TeamFavoriteStore.add(a, "Barcelona");
        View screen = openFavourites(a);
        RecyclerView list = screen.findViewById(R.id.rvFav);

        // Barcelona's match is upcoming, so only Chelsea's live match is listed.
        assertEquals(1, Screens.count(list));
        Screens.row(list, 0).performClick();
        Intent played = shadowOf(a).getNextStartedActivity();
        // A match tap starts the player with the match's channel id instead of a stream list, and
        // marks it live.
        assertEquals(101, played.getIntExtra("channel_id", 0));
        assertEquals("Arsenal vs Chelsea", played.getStringExtra("title"));
        assertTrue(played.getBooleanExtra("is_live", false));

        screen.findViewById(R.id.btnSearchFav).performClick();
        ((EditText) screen.findViewById(R.id.etSearch)).setText("madrid");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmptyFav).getVisibility());
        screen.findViewById(R.id.btnSearchClose).performClick();
        assertEquals(1, Screens.count(list));

        Screens.row(list, 0).performLongClick();
        remove();
        // Removing the only listed match deletes just that team; the other team stays stored even
        // though it had no live match.
        assertEquals(java.util.Collections.singleton("Barcelona"), TeamFavoriteStore.getAll(a));
        assertEquals(0, Screens.count(list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmptyFav).getVisibility());

        Screens.backClosesDrawerThenSearch(a, R.id.btnSearchFav);
    }

    @Test
    public void channelsTabListsFavouriteLiveChannelsPlaysAndRemovesThem() throws Exception {
        MainActivity a = Screens.launchMain();
        TeamFavoriteStore.add(a, "India");
        ChannelFavoriteStore.add(a, 11);
        ChannelFavoriteStore.add(a, 13);
        View screen = openFavourites(a);
        RecyclerView list = screen.findViewById(R.id.rvFav);
        TabLayout tabs = screen.findViewById(R.id.tabFav);
        assertEquals("LIVE EVENTS", tabs.getTabAt(0).getText());

        // The second tab switches the same list to favourite channels.
        tabs.getTabAt(1).select();
        // Sport Archive is offline, so only Sport One is listed.
        assertEquals(1, Screens.count(list));
        assertEquals("Sport One", ((TextView) Screens.row(list, 0).findViewById(R.id.tvName)).getText().toString());

        Screens.row(list, 0).performClick();
        StubApi.waitFor("player", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent played = shadowOf(a).getNextStartedActivity();
        assertEquals("Sport One", played.getStringExtra("title"));
        // Channel taps pass the whole stream list as JSON, and the check only looks for one stream
        // label in it.
        assertTrue(played.getStringExtra("channel_streams_json").contains("Link 2"));

        Screens.row(list, 0).performLongClick();
        remove();
        assertEquals(0, Screens.count(list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmptyFav).getVisibility());
        // Channel ids are stored as text, so after 11 is removed the store holds the string 13.
        assertEquals(java.util.Collections.singleton("13"), ChannelFavoriteStore.getAll(a));
    }
}
