/*
 * Signs a user in to Firebase with a Google account and records the login in the Realtime
 * Database. A caller starts the flow with startSignIn, which stores the callback and launches the
 * Google sign-in intent. The activity result must then be passed to handleActivityResult, which
 * pulls out the ID token and hands it to signInWithGoogleToken. On success the user record and
 * summary counters are written before the callback runs, and every failure path goes through
 * notifyFailure. The single pendingCallback field is shared by these steps, so a second
 * startSignIn before the result arrives replaces the first callback.
 */
package com.beltalor.sportzo.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltalor.sportzo.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthManager {

    /**
     * Request code the result handler expects; callers that route results themselves must pass
     * this value, or handleActivityResult ignores the result and returns false.
     */
    public static final int RC_SIGN_IN = 4105;

    private static final String TAG = "GoogleAuthManager";

    public interface SignInCallback {
        void onSuccess(@NonNull FirebaseUser user);

        void onFailure(@NonNull String message);
    }

    private final Context appContext;
    private final FirebaseAuth firebaseAuth;
    private final GoogleSignInClient googleSignInClient;

    /**
     * Set by startSignIn and cleared after the first success or failure report, so each callback
     * runs at most once; while it is null, reports are dropped.
     */
    private SignInCallback pendingCallback;

    public GoogleAuthManager(@NonNull Context context) {
        appContext = context.getApplicationContext();
        firebaseAuth = FirebaseAuth.getInstance();

        // The client ID is trimmed, so a value of only whitespace counts as missing; without it no
        // ID token is requested and startSignIn refuses to run, because signing in to Firebase
        // needs that token.
        String webClientId = appContext.getString(R.string.google_web_client_id).trim();
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN
        ).requestEmail();

        if (!TextUtils.isEmpty(webClientId)) {
            optionsBuilder.requestIdToken(webClientId);
        }

        googleSignInClient = GoogleSignIn.getClient(appContext, optionsBuilder.build());
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    /**
     * Reads the resource again on each call with the same trim rule as the constructor, so the
     * result agrees with whether an ID token was requested.
     */
    public boolean isConfigured() {
        return !TextUtils.isEmpty(appContext.getString(R.string.google_web_client_id).trim());
    }

    public void startSignIn(
            @NonNull ActivityResultLauncher<Intent> launcher,
            @NonNull SignInCallback callback
    ) {
        // Reports the failure right away without touching pendingCallback, so a callback already
        // being awaited stays in place.
        if (!isConfigured()) {
            callback.onFailure(
                    "Google login is not configured. Add the Web client ID in strings.xml "
                            + "or update google-services.json."
            );
            return;
        }

        // Stored before launching because the result arrives later through handleActivityResult,
        // not through this call.
        pendingCallback = callback;
        launcher.launch(googleSignInClient.getSignInIntent());
    }

    public boolean handleActivityResult(int requestCode, @Nullable Intent data) {
        // Returns false only for a different request code; for this code it returns true whether
        // sign-in failed here or is still finishing asynchronously in Firebase.
        if (requestCode != RC_SIGN_IN) {
            return false;
        }

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult rethrows a failed Google sign-in as ApiException, whose status code goes
            // into the failure message.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The token is missing when the options were built without requestIdToken, so this
            // case is reported instead of being passed on.
            if (account == null || account.getIdToken() == null) {
                notifyFailure("Google account token was not returned.");
                return true;
            }
            signInWithGoogleToken(account.getIdToken());
        } catch (ApiException exception) {
            notifyFailure("Google login failed. Code: " + exception.getStatusCode());
        }
        return true;
    }

    /**
     * Signs out of both Firebase and the Google client, so getCurrentUser returns null afterwards.
     */
    public void signOut() {
        firebaseAuth.signOut();
        googleSignInClient.signOut();
    }

    private void signInWithGoogleToken(@NonNull String idToken) {
        // Only the ID token is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnSuccessListener(result -> {
                    FirebaseUser user = result.getUser();
                    if (user == null) {
                        notifyFailure("Google login returned no user.");
                        return;
                    }
                    // The record is started before the callback so the UI reacts after it;
                    // saveUserRecord catches its own exceptions, so a database problem cannot stop
                    // onSuccess.
                    saveUserRecord(user);
                    if (pendingCallback != null) {
                        pendingCallback.onSuccess(user);
                    }
                    pendingCallback = null;
                })
                .addOnFailureListener(exception ->
                        notifyFailure(exception.getMessage() != null
                                ? exception.getMessage()
                                : "Google login failed."));
    }

    private void saveUserRecord(@NonNull FirebaseUser user) {
        try {
            FirebaseApp firebaseApp = FirebaseApp.getInstance();
            String databaseUrl = firebaseApp.getOptions().getDatabaseUrl();
            // Skips every database write when the app's Firebase options carry no database URL;
            // the login itself still counts as successful.
            if (databaseUrl == null || databaseUrl.trim().isEmpty()) {
                Log.w(TAG, "Realtime Database URL is not configured. User summary was not saved.");
                return;
            }

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference userReference = database.getReference("google_users").child(user.getUid());
            DatabaseReference summaryReference = database.getReference("summary");

            Map<String, Object> userData = new HashMap<>();
            userData.put("uid", user.getUid());
            userData.put("email", user.getEmail());
            userData.put("display_name", user.getDisplayName());
            userData.put("photo_url", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
            userData.put("provider", "google");
            userData.put("app_version", getAppVersion(appContext));
            // Placeholder that the server replaces with its own clock time, so a wrong device
            // clock does not affect the stored times.
            userData.put("last_login_at", ServerValue.TIMESTAMP);
            // updateChildren merges these keys, so a first_login_at written by an earlier login is
            // kept.
            userReference.updateChildren(userData);
            summaryReference.child("last_google_login_at").setValue(ServerValue.TIMESTAMP);

            // Only the first login sets this field; a successful commit counts a new user.
            userReference.child("first_login_at").runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                    // Any existing value aborts, so committed is false on every later login and
                    // the counter is left alone: the first login commits and adds 1, the second
                    // aborts and adds 0.
                    if (currentData.getValue() != null) {
                        return Transaction.abort();
                    }
                    currentData.setValue(ServerValue.TIMESTAMP);
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(
                        @Nullable DatabaseError error,
                        boolean committed,
                        @Nullable DataSnapshot currentData
                ) {
                    if (committed) {
                        // The increment is applied on the server, so first logins from different
                        // users at the same moment each add one instead of overwriting each other.
                        summaryReference.child("google_user_count").setValue(ServerValue.increment(1L));
                    }
                    if (error != null) {
                        Log.w(TAG, "Failed to update Google user count: " + error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            // Catches everything, including FirebaseApp.getInstance throwing when no default app
            // exists, so the success callback still runs.
            Log.w(TAG, "Failed to save Google user record.", exception);
        }
    }

    /**
     * Single exit for every failure path; clearing the field afterwards keeps a late report from
     * reaching an old callback.
     */
    private void notifyFailure(@NonNull String message) {
        if (pendingCallback != null) {
            pendingCallback.onFailure(message);
        }
        pendingCallback = null;
    }

    private static String getAppVersion(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Falls back to 1.0 when the version name is missing or the package lookup throws.
            return packageInfo.versionName != null ? packageInfo.versionName : "1.0";
        } catch (Exception ignored) {
            return "1.0";
        }
    }

}
