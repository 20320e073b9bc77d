/*
 * Stand-in for Firebase Auth (firebase-auth is not served; sign-in services are not rebuilt), with
 * only the members this app calls. A Google credential signs in the user that its ID token (a JWT)
 * names: "sub" is the uid, with "email", "name" and "picture". Nothing is checked with a server.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /**
     * Held in memory only, while Firebase keeps the signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task is already complete when returned and fails with IllegalArgumentException, whereas
     * Firebase's task completes later and fails with FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.getIdToken().split("\\.");
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
            String uid = text(claims.get("sub"));
            if (uid == null) throw new IllegalArgumentException("The ID token names no user.");
            String picture = text(claims.get("picture"));
            currentUser = new FirebaseUser(uid, text(claims.get("email")), text(claims.get("name")),
                    picture == null ? null : Uri.parse(picture));
            return Tasks.forResult(new AuthResult(currentUser));
        } catch (RuntimeException e) {
            return Tasks.forException(new IllegalArgumentException("Invalid Google ID token.", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
