/*
 * Checks MainActivity's frame against the stub server: starting on the home destination with the
 * banner filled in, switching destinations from the bottom navigation, and the order in which back
 * closes the drawer, a screen's search and then the screen itself.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startStub() throws Exception {
        // StubApi.start returns at once when the JVM already has the stub running.
        StubApi.start();
    }

    @Test
    public void startShowsHomeAndBottomNavigationSwitchesDestination() throws Exception {
        // Built directly rather than through Screens.launchMain, so the test waits on the banner's
        // own answer instead of the matches.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView banner = activity.findViewById(R.id.tvBanner);
        StubApi.waitFor("banner", () -> banner.getText().length() > 0);
        assertEquals("Derby day: Arsenal vs Chelsea is live now", banner.getText().toString());

        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host)).getNavController();
        assertEquals(R.id.homeFragment, nav.getCurrentDestination().getId());
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_nav);
        bottom.setSelectedItemId(R.id.highlightsFragment);
        // Selecting a bottom item navigates through the main looper, so the new destination is
        // waited for.
        StubApi.waitFor("highlights", () -> nav.getCurrentDestination().getId() == R.id.highlightsFragment);
    }

    @Test
    public void backClosesOpenDrawerFirst() throws Exception {
        MainActivity activity = Screens.launchMain();
        // A back press that leaves a screen passes the drawer check on to the navigation.
        activity.findViewById(R.id.btnFav).performClick();
        // With no drawer open, back from Favourites goes on to navigation and returns to home.
        activity.getOnBackPressedDispatcher().onBackPressed();
        StubApi.waitFor("home", () -> Screens.nav(activity).getCurrentDestination().getId() == R.id.homeFragment);

        Screens.backClosesDrawerThenSearch(activity, R.id.btnSearch);
    }
}
