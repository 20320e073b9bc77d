/*
 * Robolectric tests that drive the categories and channels screens through MainActivity as a user
 * would, by switching the bottom tab, searching, tapping and long-pressing rows, and pressing
 * back. The expected names, counts and ids depend on the data StubApi provides, and Screens
 * supplies the list, row and navigation lookups. Several steps go through StubApi.waitFor because
 * navigation, loading and the player launch finish after the click returns.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.sportzo.data.local.ChannelFavoriteStore;
import com.beltalor.sportzo.ui.player.UnifiedPlayerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * Reads the name text of the row at a position; the tests use it to check ordering and search
     * results.
     */
    private static String name(RecyclerView list, int position) throws InterruptedException {
        return ((TextView) Screens.row(list, position).findViewById(R.id.tvName)).getText().toString();
    }

    /** The categories tab, then the channels of the category at this position. */
    private static RecyclerView openChannels(MainActivity a, int position) throws InterruptedException {
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.categoriesFragment);
        // The click starts navigation to the channels screen, so the channel list is looked up
        // only once that destination is current.
        Screens.row(Screens.list(a, R.id.rvCategories), position).performClick();
        StubApi.waitFor("channels", () -> Screens.nav(a).getCurrentDestination().getId() == R.id.channelsFragment);
        return Screens.list(a, R.id.rvChannels);
    }

    @Test
    public void categoriesShowTwoColumnsSearchByNameAndOpenTheirChannels() throws Exception {
        MainActivity a = Screens.launchMain();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.categoriesFragment);
        RecyclerView categories = Screens.list(a, R.id.rvCategories);
        // Categories are laid out in two columns, and the three rows are the whole category data
        // before any search.
        assertEquals(2, ((GridLayoutManager) categories.getLayoutManager()).getSpanCount());
        assertEquals(3, Screens.count(categories));

        View screen = Screens.screen(a);
        screen.findViewById(R.id.btnSearch).performClick();
        ((EditText) screen.findViewById(R.id.etSearch)).setText(" NEW ");
        assertEquals(1, Screens.count(categories));
        assertEquals("News", name(categories, 0));
        ((EditText) screen.findViewById(R.id.etSearch)).setText("sport news");
        assertEquals(0, Screens.count(categories));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmptyCat).getVisibility());
        // Closing search restores the full list of three.
        screen.findViewById(R.id.btnSearchClose).performClick();
        assertEquals(3, Screens.count(categories));

        Screens.row(categories, 1).performClick();
        assertEquals(R.id.channelsFragment, Screens.nav(a).getCurrentDestination().getId());
        // Tapping the second row navigates with that category's id, 2, as the category_id
        // argument.
        assertEquals(2, Screens.nav(a).getCurrentBackStackEntry().getArguments().getInt("category_id"));
    }

    @Test
    public void channelsListLiveChannelsOfTheCategoryAndSearchClosesOnBackFirst() throws Exception {
        MainActivity a = Screens.launchMain();
        RecyclerView channels = openChannels(a, 0);
        assertEquals(3, ((GridLayoutManager) channels.getLayoutManager()).getSpanCount());
        assertEquals(2, Screens.count(channels));
        assertEquals("Sport One", name(channels, 0));
        // Confirms the channels request asks only for live channels of category 1, the first row
        // tapped.
        assertTrue(StubApi.requests().stream().anyMatch(l -> l.startsWith("/v1/channels.php ?status=live&category_id=1 ")));

        View screen = Screens.screen(a);
        screen.findViewById(R.id.btnSearchFav).performClick();
        ((EditText) screen.findViewById(R.id.etSearch)).setText("two");
        assertEquals(1, Screens.count(channels));
        assertEquals("Sport Two", name(channels, 0));

        // The first back press only closes the open search and restores both channels; the
        // destination stays the channels screen.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.channelsFragment, Screens.nav(a).getCurrentDestination().getId());
        assertEquals(2, Screens.count(Screens.screen(a).findViewById(R.id.rvChannels)));

        // The screen's own back button then returns to the categories tab.
        screen.findViewById(R.id.btnBack).performClick();
        assertEquals(R.id.categoriesFragment, Screens.nav(a).getCurrentDestination().getId());
    }

    @Test
    public void backAndSearchStillWorkAfterTheDrawerAndAVisitToFavourites() throws Exception {
        MainActivity a = Screens.launchMain();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.categoriesFragment);
        Screens.list(a, R.id.rvCategories);
        // The same back and search behaviour is checked twice: first on the categories list, then
        // on a channels list reached from it, each with its own search and favourite button ids.
        Screens.backClosesDrawerThenSearch(a, R.id.btnSearch);
        Screens.searchStaysOpenAcrossFavourites(a, R.id.btnSearch, R.id.btnFav);

        openChannels(a, 0);
        Screens.backClosesDrawerThenSearch(a, R.id.btnSearchFav);
        Screens.searchStaysOpenAcrossFavourites(a, R.id.btnSearchFav, R.id.btnStarFav);
    }

    @Test
    public void channelTapPlaysItsStreamsAndLongPressTogglesTheFavourite() throws Exception {
        MainActivity a = Screens.launchMain();
        RecyclerView channels = openChannels(a, 0);

        // A tap launches the player with the channel's streams serialized as JSON, and each stream
        // keeps its user_agent field.
        Screens.row(channels, 0).performClick();
        StubApi.waitFor("player", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent played = shadowOf(a).getNextStartedActivity();
        assertEquals(UnifiedPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("Sport One", played.getStringExtra("title"));
        assertTrue(played.getBooleanExtra("is_live", false));
        JSONArray streams = new JSONArray(played.getStringExtra("channel_streams_json"));
        assertEquals(2, streams.length());
        assertEquals("SportOne/2.0", streams.getJSONObject(0).getString("user_agent"));

        // Two confirmed long presses on the second channel, id 12: the first adds it to favourites
        // and the second removes it, which is why the last toast reports the removal.
        for (boolean favourite : new boolean[]{true, false}) {
            Screens.row(channels, 1).performLongClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StubApi.waitFor("dialog closed", () -> !dialog.isShowing());
            assertEquals(favourite, ChannelFavoriteStore.isFav(a, 12));
        }
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelWithoutStreamsSaysSo() throws Exception {
        MainActivity a = Screens.launchMain();
        RecyclerView channels = openChannels(a, 1);
        assertEquals("World News", name(channels, 0));

        // The first channel of the second category has no streams, so the tap shows a toast and
        // starts no activity.
        Screens.row(channels, 0).performClick();
        StubApi.waitFor("toast", () -> "No Streams Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(a).peekNextStartedActivity() != null);
    }
}
