/*
 * Shows a Google login screen that switches between a signed-out prompt and the signed-in user's
 * email and photo. onCreate builds the GoogleAuthManager and registers an activity-result launcher
 * whose results are fed back into the manager. The login button starts the flow through that
 * launcher, and the manager's callback refreshes the screen. updateUi reads the current Firebase
 * user on every call instead of keeping its own signed-in state, so it runs after sign-in, after
 * sign-out and when the view is first built.
 */
package com.beltalor.sportzo.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.beltalor.sportzo.R;
import com.beltalor.sportzo.auth.GoogleAuthManager;
import com.google.firebase.auth.FirebaseUser;

public class LoginFragment extends Fragment {

    private GoogleAuthManager googleAuthManager;
    private ActivityResultLauncher<Intent> signInLauncher;

    private TextView tvLoginTitle;
    private TextView tvLoginMessage;
    private TextView tvUserEmail;
    private TextView btnGoogleLogin;
    private TextView btnSignOut;
    ImageView profile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleAuthManager = new GoogleAuthManager(requireContext());
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment is started; passing the constant means handleActivityResult never rejects the
        // result by its request code.
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> googleAuthManager.handleActivityResult(
                        GoogleAuthManager.RC_SIGN_IN,
                        result.getData()
                )
        );
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        tvLoginTitle = view.findViewById(R.id.tvLoginTitle);
        tvLoginMessage = view.findViewById(R.id.tvLoginMessage);
        tvUserEmail = view.findViewById(R.id.tvUserEmail);
        btnGoogleLogin = view.findViewById(R.id.btnGoogleLogin);
        btnSignOut = view.findViewById(R.id.btnSignOut);
        profile = view.findViewById(R.id.profile);
        btnGoogleLogin.setOnClickListener(v -> startGoogleLogin());
        btnSignOut.setOnClickListener(v -> {
            // Firebase clears its current user at once, so the updateUi call that follows already
            // shows the signed-out state.
            googleAuthManager.signOut();
            updateUi();
            Toast.makeText(requireContext(), "Signed out", Toast.LENGTH_SHORT).show();
        });

        // Sets the starting state from any user Firebase already holds, such as a login kept from
        // an earlier run of the app.
        updateUi();
        return view;
    }

    private void startGoogleLogin() {
        googleAuthManager.startSignIn(signInLauncher, new GoogleAuthManager.SignInCallback() {
            @Override
            public void onSuccess(@NonNull FirebaseUser user) {
                // The result can arrive after the fragment is detached, when requireContext would
                // throw, so the report is dropped instead.
                if (!isAdded()) {
                    return;
                }
                updateUi();
                Toast.makeText(requireContext(), "Signed in: " + safeEmail(user), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull String message) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateUi() {
        // Uses the views bound in onCreateView, so it must not run before the view is built.
        FirebaseUser user = googleAuthManager.getCurrentUser();
        boolean signedIn = user != null;

        tvLoginTitle.setText(signedIn ? "Signed In" : "Google Login");
        tvLoginMessage.setText(signedIn
                ? "Your account is included in the app user summary."
                : "Sign in is optional. It helps us count app users and keep a record of signed-in Gmail addresses.");
        tvUserEmail.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        tvUserEmail.setText(signedIn ? safeEmail(user) : "");
        btnGoogleLogin.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        btnSignOut.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        profile.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // Glide receives null when the user is signed out; the image view is hidden in that case
        // anyway.
        Glide.with(requireContext()).load(user != null ? user.getPhotoUrl() : null).into(profile);
    }

    private static String safeEmail(@NonNull FirebaseUser user) {
        String email = user.getEmail();
        // A missing or blank email falls back to a fixed label; otherwise surrounding spaces are
        // trimmed before display.
        return email == null || email.trim().isEmpty() ? "Google account" : email.trim();
    }
}
