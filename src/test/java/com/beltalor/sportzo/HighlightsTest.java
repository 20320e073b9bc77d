/*
 * Robolectric test of the highlights tab. It covers the list, search, the empty state, playback of
 * a highlight's video URL, a highlight with no video, and the back and search behaviour shared
 * with other screens.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {

    @Test
    public void highlightsSearchAndPlayTheirVideo() throws Exception {
        MainActivity a = Screens.launchMain();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.highlightsFragment);
        RecyclerView list = Screens.list(a, R.id.rvHighlights);
        assertEquals(2, Screens.count(list));
        View screen = Screens.screen(a);
        EditText search = screen.findViewById(R.id.etSearch);

        // Search ignores case, and a query can match a highlight whose title does not contain it,
        // as the all-caps query shows.
        screen.findViewById(R.id.btnSearch).performClick();
        search.setText("EVERTON");
        assertEquals(1, Screens.count(list));
        assertEquals("Cup final extended", ((TextView) Screens.row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
        search.setText("derby");
        assertEquals("Arsenal", ((TextView) Screens.row(list, 0).findViewById(R.id.tvHome)).getText().toString());
        search.setText("no such game");
        // A query with no match shows the empty layout and its message in place of the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("No Highlights Found", ((TextView) screen.findViewById(R.id.tvEmpty)).getText().toString());
        screen.findViewById(R.id.btnSearchClose).performClick();
        assertEquals(2, Screens.count(list));

        // A highlight with a video URL opens the player with video_url and is_live false. The
        // second highlight has none, so a toast shows and no activity starts.
        Screens.row(list, 0).performClick();
        Intent played = shadowOf(a).getNextStartedActivity();
        assertEquals("Arsenal vs Chelsea", played.getStringExtra("title"));
        assertTrue(played.getStringExtra("video_url").endsWith("/media/clip.wav"));
        assertFalse(played.getBooleanExtra("is_live", true));

        Screens.row(list, 1).performClick();
        assertEquals("No video url found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Ends with the same back and search checks that run on the other list screens.
        Screens.backClosesDrawerThenSearch(a, R.id.btnSearch);
        Screens.searchStaysOpenAcrossFavourites(a, R.id.btnSearch, R.id.btnFav);
    }
}
