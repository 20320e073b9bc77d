/*
 * Shows match highlights fetched from a remote API, with pull-to-refresh, a text filter in the
 * header and an empty or error message in place of the list. onCreateView wires the views and
 * starts loadHighlights. A successful response stores the full result in allList and then runs
 * applyFilter with the current search text, so a reload keeps the active filter. applyFilter
 * builds the visible list for keystrokes, for closing search and for successful loads. Tapping an
 * item logs an analytics event and opens a player activity with the item's video url, and the back
 * key first closes an open search.
 */
package com.beltalor.sportzo.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.sportzo.MainActivity;
import com.beltalor.sportzo.R;
import com.beltalor.sportzo.analytics.AnalyticsTracker;
import com.beltalor.sportzo.data.model.HighlightItem;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.beltalor.sportzo.ui.home.Adapter.HighlightsAdapter;
import com.beltalor.sportzo.ui.player.UnifiedPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HighlightsFragment extends Fragment {

    private SwipeRefreshLayout swipe;
    private RecyclerView rv;
    private View emptyLayout;
    private TextView tvEmpty;

    private HighlightsAdapter adapter;

    private View tvLogo;

    private View btnSearch;
    private View searchContainer;
    private AppCompatEditText etSearch;
    private View btnSearchClose;

    /**
     * Kept on the fragment rather than the view, so it outlives a destroyed view and lets
     * onCreateView reopen the search.
     */
    private boolean searchOpen = false;

    /**
     * Unfiltered result of the last load. Each response replaces it rather than changing it, and a
     * failed load sets it to an empty list.
     */
    private List<HighlightItem> allList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_highlights, container, false);

        // Menu button → Drawer open
        View btnMenu = v.findViewById(R.id.btnMenu);
        // Each header button is optional, and a view missing from the layout simply gets no
        // listener.
        if (btnMenu != null) {
            btnMenu.setOnClickListener(view -> {
                // The drawer opens only when the host activity is MainActivity, and otherwise the
                // click does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openDrawer();
                }
            });
        }

        View btnFav = v.findViewById(R.id.btnFav);
        if (btnFav != null) {
            btnFav.setOnClickListener(view -> {
                // If the nav host is not found, or navigate throws, the click silently does
                // nothing.
                NavHostFragment host = (NavHostFragment)
                        requireActivity()
                                .getSupportFragmentManager()
                                .findFragmentById(R.id.nav_host);

                if (host != null) {
                    NavController navController = host.getNavController();

                    try {
                        navController.navigate(R.id.favouritesFragment);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        // Search UI/logo
        tvLogo = v.findViewById(R.id.tvLogo);

        btnSearch = v.findViewById(R.id.btnSearch);
        searchContainer = v.findViewById(R.id.searchContainer);
        etSearch = v.findViewById(R.id.etSearch);
        btnSearchClose = v.findViewById(R.id.btnSearchClose);
        // Must run after the four search views are looked up, and it skips any of them that is
        // null.
        setupSearchUi();
        // A view rebuilt while search was open, on the way back from another screen, shows the
        // search again with the text the view restores.
        if (searchOpen) {
            // Reset first because openSearch returns at once when the flag is already true, so
            // without this the search would not reopen.
            searchOpen = false;
            openSearch();
        }

        // swipe refresh
        swipe = v.findViewById(R.id.swipeHighlights);

        // recycler
        rv = v.findViewById(R.id.rvHighlights);

        // empty state
        emptyLayout = v.findViewById(R.id.emptyLayout);
        tvEmpty = v.findViewById(R.id.tvEmpty);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item text passes through safe, so homeName " Arsenal " and awayName null give the title
        // "Arsenal vs ".
        adapter = new HighlightsAdapter(item -> {

            // A click that arrives after the fragment is detached is dropped, because
            // requireContext would throw there.
            if (!isAdded() || item == null) return;

            AnalyticsTracker.getInstance(requireContext())
                    .logHighlightOpen("highlights", item);

            String url = safe(item.videoUrl);

            // An item whose url is null or only whitespace shows a toast, and no player is
            // started.
            if (url.isEmpty()) {
                Toast.makeText(
                        requireContext(),
                        "No video url found",
                        Toast.LENGTH_SHORT
                ).show();
                return;
            }

            String title =
                    safe(item.homeName)
                            + " vs "
                            + safe(item.awayName);

            Intent i = new Intent(
                    requireContext(),
                    UnifiedPlayerActivity.class
            );

            // The clip is passed to the player under these extra keys, and is_live false marks it
            // as a recorded clip.
            i.putExtra("title", title);
            i.putExtra("video_url", url);
            i.putExtra("is_live", false);

            startActivity(i);
        });
        rv.setAdapter(adapter);

        // Pulling down reruns the whole load, not just the filter.
        swipe.setOnRefreshListener(this::loadHighlights);

        // The callback is bound to the view lifecycle and removed when the view is destroyed, so
        // rebuilt views do not pile up callbacks.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (searchOpen) {
                            closeSearch(true);
                            return;
                        }

                        // Disabling itself first lets the dispatcher pass this press on instead of
                        // looping back here. It is re-enabled so the next press is caught again.
                        setEnabled(false);
                        requireActivity().onBackPressed();
                        setEnabled(true);
                    }
                });

        // Runs on every view creation, including a return from another screen.
        loadHighlights();

        return v;
    }

    private void setupSearchUi() {

        if (btnSearch != null) {
            btnSearch.setOnClickListener(v -> openSearch());
        }

        if (btnSearchClose != null) {
            btnSearchClose.setOnClickListener(v -> closeSearch(true));
        }

        if (etSearch != null) {

            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on each keystroke, and also when closeSearch clears the text.
                    applyFilter(s == null ? "" : s.toString());
                }
            });

            etSearch.setOnEditorActionListener((v, actionId, event) -> {

                // Both the IME search action and a hardware Enter only hide the keyboard, since
                // the watcher has already filtered the list. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    hideKeyboard();
                    return true;
                }

                return false;
            });
        }
    }

    private void openSearch() {

        // Calling it again while open does nothing.
        if (searchOpen) return;
        searchOpen = true;

        if (tvLogo != null) {
            tvLogo.setVisibility(View.GONE);
        }

        if (searchContainer != null) {

            searchContainer.setVisibility(View.VISIBLE);
            // Starts fully transparent and fades in over 180 ms.
            searchContainer.setAlpha(0f);

            searchContainer.animate()
                    .alpha(1f)
                    .setDuration(180)
                    .start();
        }

        if (etSearch != null) {
            etSearch.requestFocus();
            showKeyboard();
        }
    }

    private void closeSearch(boolean clearText) {

        if (!searchOpen) return;
        searchOpen = false;

        hideKeyboard();

        // Every call shown passes true. With false the text would stay, but the full list would
        // still be shown.
        if (clearText && etSearch != null) {
            etSearch.setText("");
        }

        // An explicit reset, because when the text is kept or was already empty the watcher does
        // not fire.
        applyFilter("");

        if (searchContainer != null) {

            searchContainer.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        // Hidden only after the 150 ms fade ends. Alpha stays at 0 so the next
                        // open fades in from 0.
                        searchContainer.setVisibility(View.GONE);
                        searchContainer.setAlpha(0f);
                    })
                    .start();
        }

        if (tvLogo != null) {
            tvLogo.setVisibility(View.VISIBLE);
        }
    }

    private void showKeyboard() {

        // getContext is null once the fragment is detached, so the keyboard call is skipped.
        if (getContext() == null || etSearch == null) return;

        InputMethodManager imm =
                (InputMethodManager) requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {

            imm.showSoftInput(
                    etSearch,
                    InputMethodManager.SHOW_IMPLICIT
            );
        }
    }

    private void hideKeyboard() {

        // Same guard as showKeyboard. The window token comes from the search field.
        if (getContext() == null || etSearch == null) return;

        InputMethodManager imm =
                (InputMethodManager) requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {

            imm.hideSoftInputFromWindow(
                    etSearch.getWindowToken(),
                    0
            );
        }
    }

    private void applyFilter(String q) {

        // The adapter and the empty views belong to a live view, so nothing happens once the
        // fragment is detached.
        if (!isAdded()) return;

        // Lowercased with Locale.US so matching does not depend on the device locale. For example,
        // " Real " becomes "real" and matches a homeName of "Real Madrid".
        String query = (q == null)
                ? ""
                : q.trim().toLowerCase(Locale.US);

        List<HighlightItem> out = new ArrayList<>();

        // An empty query shows a copy of every loaded item, null entries included.
        if (query.isEmpty()) {
            out.addAll(allList);
        } else {

            for (HighlightItem h : allList) {

                if (h == null) continue;

                String title =
                        safe(h.title).toLowerCase(Locale.US);

                String home =
                        safe(h.homeName).toLowerCase(Locale.US);

                String away =
                        safe(h.awayName).toLowerCase(Locale.US);

                // A substring match in any of the title, home name or away name keeps the item.
                if (title.contains(query)
                        || home.contains(query)
                        || away.contains(query)) {

                    out.add(h);
                }
            }
        }

        adapter.submit(out);

        // The same message covers an empty load and a query with no matches.
        if (out.isEmpty()) {

            tvEmpty.setText("No Highlights Found");
            showEmpty(true);

        } else {
            showEmpty(false);
        }
    }

    private void loadHighlights() {

        // The spinner turns on and any old message is hidden before the request is sent.
        swipe.setRefreshing(true);
        showEmpty(false);

        ApiClient.api().getHighlights().enqueue(new Callback<List<HighlightItem>>() {

            @Override
            public void onResponse(Call<List<HighlightItem>> call,
                                   Response<List<HighlightItem>> response) {

                // A response that arrives after the fragment has left is ignored, and the spinner
                // is then left untouched.
                if (!isAdded()) return;

                swipe.setRefreshing(false);

                // A non-2xx response clears the list and shows the status code, for example
                // "Highlights error: 404".
                if (!response.isSuccessful()) {

                    allList = new ArrayList<>();
                    adapter.submit(new ArrayList<>());

                    tvEmpty.setText("Highlights error: " + response.code());
                    showEmpty(true);
                    return;
                }

                List<HighlightItem> list = response.body();

                // A null body counts as empty, so applyFilter then shows "No Highlights Found".
                allList = (list == null)
                        ? new ArrayList<>()
                        : list;

                // Reapplies the current search text, so a refresh made during a search keeps the
                // filter.
                String q = etSearch != null
                        ? etSearch.getText().toString()
                        : "";

                applyFilter(q);
            }

            @Override
            public void onFailure(Call<List<HighlightItem>> call, Throwable t) {

                if (!isAdded()) return;

                swipe.setRefreshing(false);

                // A failure, such as no network, clears both the stored list and the shown list
                // before the message appears.
                allList = new ArrayList<>();
                adapter.submit(new ArrayList<>());

                tvEmpty.setText("Load failed");
                showEmpty(true);
            }
        });
    }

    private void showEmpty(boolean show) {

        // Exactly one of the message and the list is visible at a time, and nothing changes if
        // either view is missing.
        if (emptyLayout == null || rv == null) return;

        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        rv.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns null into "" and trims everything else, so callers can compare and concatenate without
     * null checks.
     */
    private String safe(String s) {

        if (s == null) return "";

        return s.trim();
    }
}
