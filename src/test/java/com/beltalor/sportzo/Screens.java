/*
 * Helpers shared by the tests for starting the app and reaching into the screen the nav host now
 * shows. Every wait goes through StubApi.waitFor, and views are looked up again inside the wait,
 * because a screen's views are replaced when its fragment is rebuilt. The back-press helpers check
 * the order in which back is handled: drawer first, then a screen's search, with navigation last.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Starts the app as its launcher does and reaches into its screens. */
public final class Screens {

    private Screens() {}

    /** MainActivity, started with the stub API server, once the home screen has its matches. */
    public static MainActivity launchMain() throws Exception {
        // The stub starts first, so ApiClient's base URL is set before the activity makes any
        // request.
        StubApi.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView matches = activity.findViewById(R.id.rvMatches);
        StubApi.waitFor("home matches", () -> matches.getAdapter().getItemCount() > 0);
        return activity;
    }

    public static NavController nav(MainActivity activity) {
        return ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host)).getNavController();
    }

    /** The view of the fragment now shown by the nav host. */
    public static View screen(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        // The nav host's primary navigation fragment is the destination on screen; requireView
        // throws if its view does not exist yet.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    /** The list of this id on the screen now shown, once the server's rows have filled it. */
    public static RecyclerView list(MainActivity activity, int id) throws InterruptedException {
        // The view is found again on each check and on return, since navigation can swap the
        // screen between waits.
        StubApi.waitFor("list", () -> screen(activity).findViewById(id) != null
                && count(screen(activity).findViewById(id)) > 0);
        return screen(activity).findViewById(id);
    }

    /** The row view at a position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        // Adapter, count and laid-out holder are checked in that order, so a short or not yet
        // laid-out list keeps the wait going instead of throwing; a position past the final count
        // ends in waitFor's failure.
        StubApi.waitFor("row " + position, () -> list.getAdapter() != null
                && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the drawer is open or closed. */
    public static void drawer(MainActivity activity, boolean open) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // The drawer slides on each drawn frame; computeScroll stands for the frames.
        StubApi.waitFor("drawer open " + open, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    /**
     * Back closes a drawer opened over the screen now shown; after that, back still closes the
     * screen's search, opened with the button of this id, and the screen stays.
     */
    public static void backClosesDrawerThenSearch(MainActivity activity, int searchButton) throws InterruptedException {
        // The destination is recorded first, so the end can show that neither back press left the
        // screen.
        int destination = nav(activity).getCurrentDestination().getId();
        activity.openDrawer();
        drawer(activity, true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        drawer(activity, false);
        // Looked up once the drawer has closed and kept for the search checks, which expect this
        // same screen to stay.
        View screen = screen(activity);
        screen.findViewById(searchButton).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        StubApi.waitFor("search closed", () -> screen.findViewById(R.id.searchContainer).getVisibility() == View.GONE);
        assertEquals(destination, nav(activity).getCurrentDestination().getId());
        assertFalse(activity.isFinishing());
    }

    /**
     * Opens the search of the screen now shown, leaves for Favourites with the star of this id and
     * comes back: the rebuilt screen shows its search still open.
     */
    public static void searchStaysOpenAcrossFavourites(MainActivity activity, int searchButton, int star) throws InterruptedException {
        int destination = nav(activity).getCurrentDestination().getId();
        screen(activity).findViewById(searchButton).performClick();
        screen(activity).findViewById(star).performClick();
        StubApi.waitFor("favourites", () -> nav(activity).getCurrentDestination().getId() == R.id.favouritesFragment);
        // Back from Favourites rebuilds the recorded destination's screen, so a visible search
        // shows its open state was kept across the rebuild.
        activity.getOnBackPressedDispatcher().onBackPressed();
        StubApi.waitFor("search shown again", () -> nav(activity).getCurrentDestination().getId() == destination
                && screen(activity).findViewById(R.id.searchContainer).getVisibility() == View.VISIBLE);
    }

    /** Follows the database's value at a path, as the app's own listeners do. */
    @SuppressWarnings("unchecked")
    public static AtomicReference<Map<String, Object>> watch(String path) {
        AtomicReference<Map<String, Object>> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change replaces the held value with the whole branch as a map, or with null
                // once nothing is at the path, which is how callers see a branch removed.
                value.set(snapshot.getValue(Map.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value;
    }

    public static int count(RecyclerView list) {
        // A list with no adapter yet counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
