/*
 * Drives LoginFragment, hosted in a Robolectric activity, through Google sign-in and sign-out.
 * signInWith clicks the Google button and answers the request that click starts with an account
 * holding an ID token, which jwt builds from JSON claims. The test first sends no token, then
 * signs one user in and out twice, and finally checks the user record and the count in the map
 * from Screens.watch. The helpers read the host and fragment fields, so the test sets those first.
 */
package com.beltalor.sportzo.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltalor.sportzo.R;
import com.beltalor.sportzo.Screens;
import com.beltalor.sportzo.StubApi;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private AppCompatActivity host;
    private LoginFragment fragment;

    /**
     * requireView throws IllegalStateException until the fragment's view exists, which is why the
     * fragment is added with commitNow before the first read.
     */
    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** Taps Google sign-in and answers the sign-in screen with an account holding this ID token. */
    private void signInWith(String idToken) throws InterruptedException {
        fragment.requireView().findViewById(R.id.btnGoogleLogin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1234", idToken, "fan@example.com",
                "Fan", "Fan", null, null, Long.MAX_VALUE / 1000, "fan", Collections.emptySet());
        Intent data = new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, data);
        StubApi.waitFor("answer", () -> true);
    }

    private static String jwt(String claims) {
        // URL-safe, unwrapped, unpadded Base64, as JWT segments use. FirebaseAuth decodes only the
        // middle part, so the header and the ".sig" tail are never checked. For example, claims
        // "{}" would encode to "e30".
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void googleSignInRecordsTheUserCountsAFirstLoginOnceAndSignsOut() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new LoginFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("Google Login", text(R.id.tvLoginTitle));
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.btnSignOut).getVisibility());

        // An account with no ID token must not sign in: the fragment shows this toast and stays on
        // the login title.
        signInWith(null);
        assertEquals("Google account token was not returned.", ShadowToast.getTextOfLatestToast());
        assertEquals("Google Login", text(R.id.tvLoginTitle));

        // This may still hold null here; the wait further down runs until it holds a map with a
        // "summary" entry.
        AtomicReference<Map<String, Object>> root = Screens.watch("");
        String token = jwt("{\"sub\":\"g-42\",\"email\":\"fan@example.com\",\"name\":\"Fan\"}");
        // The same user signs in and out twice, so the final count shows that the second login
        // added nothing.
        for (int login = 0; login < 2; login++) {
            signInWith(token);
            // Waited for rather than asserted at once, because the database stub posts its
            // callbacks to the main looper.
            StubApi.waitFor("signed in", () -> "Signed In".equals(text(R.id.tvLoginTitle)));
            assertEquals("fan@example.com", text(R.id.tvUserEmail));
            fragment.requireView().findViewById(R.id.btnSignOut).performClick();
            assertEquals("Google Login", text(R.id.tvLoginTitle));
        }

        StubApi.waitFor("count", () -> root.get() != null && root.get().get("summary") != null);
        Map<String, Object> db = root.get();
        Map<String, Object> user = (Map<String, Object>) ((Map<String, Object>) db.get("google_users")).get("g-42");
        assertEquals("fan@example.com", user.get("email"));
        assertEquals("Fan", user.get("display_name"));
        // The expected value is 1L, not 1: equals fails unless the stored count is a Long, and one
        // count after two logins means the repeat was not counted.
        assertEquals(1L, ((Map<String, Object>) db.get("summary")).get("google_user_count"));
    }
}
