/*
 * Robolectric tests for the navigation drawer's actions and the update dialog. One test fires each
 * drawer item and checks the dialog or intent it produces. The others check the update prompt
 * shown at start for a newer server version, and the forced variant built directly through
 * UpdateHelper.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltalor.sportzo.data.local.UpdateHelper;
import com.beltalor.sportzo.data.model.UpdateConfig;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndUpdateTest {

    /** The shown dialog that has a view of this id, once it is there. */
    private static Dialog dialogWith(int id) throws InterruptedException {
        StubApi.waitFor("dialog", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.findViewById(id) != null));
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(id) != null).findFirst().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerItemsActOnTheServersAppInfo() throws Exception {
        MainActivity a = Screens.launchMain();
        NavigationView drawer = a.findViewById(R.id.nav_view);

        // The notice text comes with the app info loaded after launch, so the test waits for a
        // dialog whose message matches it.
        drawer.getMenu().performIdentifierAction(R.id.nav_notice, 0);
        StubApi.waitFor("notice dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d.findViewById(android.R.id.message) != null && text(d, android.R.id.message).equals(
                        "Matches start on time. Streams open a few minutes before kick-off.")));

        // Each following item starts one activity, and getNextStartedActivity consumes it, so the
        // checks read the intents in the order the items fire.
        drawer.getMenu().performIdentifierAction(R.id.nav_join, 0);
        Intent join = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://example.com/sportzo-community", join.getDataString());

        drawer.getMenu().performIdentifierAction(R.id.nav_email, 0);
        Intent email = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(a).getNextStartedActivity();
        // Share wraps the send intent in a chooser, so the shared text sits inside the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Watch live sports with Sportzo: https://example.com/sportzo",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        drawer.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void startShowsUpdatePromptForNewerServerVersion() throws Exception {
        MainActivity a = Screens.launchMain();
        // The prompt is found by its Later button, which this non-forced update shows.
        Dialog d = dialogWith(R.id.btnLater);
        assertEquals("Update Available", text(d, R.id.tvTitle));
        assertEquals("• Faster stream start\n• More channels", text(d, R.id.tvPoints));
        assertEquals("Version: 1.0", text(d, R.id.tvVersion));

        // Update starts a view intent for the download link, and Later then closes the dialog.
        d.findViewById(R.id.btnUpdate).performClick();
        assertEquals("https://example.com/sportzo/download", shadowOf(a).getNextStartedActivity().getDataString());
        d.findViewById(R.id.btnLater).performClick();
        assertTrue(!d.isShowing());
    }

    @Test
    public void forcedUpdateHidesLater() throws Exception {
        MainActivity a = Screens.launchMain();
        UpdateConfig cfg = new UpdateConfig();
        // force_update 1 hides the Later button. A website_url holding only a space makes the web
        // button show a toast instead of opening a link.
        cfg.force_update = 1;
        cfg.website_url = " ";
        UpdateHelper.showUpdateDialog(a, cfg, 1, "1.0");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.btnLater).getVisibility());
        assertEquals("Update Available", text(d, R.id.tvTitle));

        d.findViewById(R.id.btnWeb).performClick();
        assertEquals("Link not set", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
