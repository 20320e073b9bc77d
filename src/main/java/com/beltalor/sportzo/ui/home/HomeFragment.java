/*
 * Builds the home screen, where matches are fetched once per chosen category and then narrowed on
 * the device by status segment and by search text. onCreateView wires the views, loads the banner
 * config and then the categories, and the categories callback starts loadAllThenRender. That call
 * stores the full response in cachedAll, recounts the segment totals and lets applyFilterFromCache
 * pass the matching items to the match adapter. currentStatus, currentCategoryId, cachedAll and
 * searchOpen are shared by every callback. Typed search text reaches the adapter's filter after a
 * 200 ms pause, a tap opens the player, and a long press offers to save a team as a favourite.
 */
package com.beltalor.sportzo.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.beltalor.sportzo.data.local.TeamFavoriteStore;
import com.beltalor.sportzo.data.model.AppConfig;
import com.beltalor.sportzo.data.model.Category;
import com.beltalor.sportzo.data.model.MatchItem;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.beltalor.sportzo.ui.home.Adapter.ChipAdapter;
import com.beltalor.sportzo.ui.home.Adapter.MatchAdapter;
import com.beltalor.sportzo.ui.player.UnifiedPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen:
 * - Search → animates in search bar
 * - Segments (Recent/Live/Upcoming/All) with counters
 * - Banner
 * - Category chips
 * - Match list
 * - Empty state
 */
public class HomeFragment extends Fragment {

    private ChipAdapter chipAdapter;
    private MatchAdapter matchAdapter;

    private RecyclerView rvChips, rvMatches;
    private TextView tvBanner, tvEmpty;
    private View emptyLayout;

    private SwipeRefreshLayout swipeRefresh;

    private TextView segRecent, segLive, segUpcoming, segAll;

    /**
     * Holds "recent", "live", "upcoming" or "all" and is compared with each match's lower-cased
     * status. Starting at "all" means the first render shows every match with a status.
     */
    private String currentStatus = "all";
    /**
     * Null means no category filter. The synthetic "All" chip, whose id is 0, is mapped to null.
     */
    private Integer currentCategoryId = null;

    /**
     * Recomputed from cachedAll after each load. countAll is the list size, so it can exceed the
     * sum of the other three: for 2 live, 1 recent, 1 with a null status and 1 with status
     * "finished", the labels read Live (2), Recent (1), Upcoming (0), All (5).
     */
    private int countRecent = 0;
    private int countLive = 0;
    private int countUpcoming = 0;
    private int countAll = 0;

    // Logo & Search UI
    private View tvLogo, btnSearch, searchContainer, btnSearchClose;
    private AppCompatEditText etSearch;

    /**
     * openSearch and closeSearch each return early when this already has the state they would set,
     * so repeated calls do nothing.
     */
    private boolean searchOpen = false;

    // Cache & debounce for smooth searching
    private List<MatchItem> cachedAll = new ArrayList<>();
    /**
     * Bound to the main looper, so the debounced filter runs on the UI thread.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending filter task. It is removed before each new post, so only the last change within
     * 200 ms runs.
     */
    private Runnable searchRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // Drawer open
        View btnMenu = v.findViewById(R.id.btnMenu);
        if (btnMenu != null) {
            btnMenu.setOnClickListener(view -> {
                if (requireActivity() instanceof MainActivity) {
                    ((MainActivity) requireActivity()).openDrawer();
                }
            });
        }

        // Favourite Screen
        View btnFav = v.findViewById(R.id.btnFav);
        if (btnFav != null) {
            btnFav.setOnClickListener(view -> {
                // Any exception from finding the controller or navigating is swallowed, so a tap
                // that cannot navigate does nothing.
                try {
                    NavController nc = NavHostFragment.findNavController(this);
                    nc.navigate(R.id.favouritesFragment);
                } catch (Exception ignored) {}
            });
        }

        // ---- Logo + Search ----
        tvLogo = v.findViewById(R.id.tvLogo);

        btnSearch = v.findViewById(R.id.btnSearch);
        searchContainer = v.findViewById(R.id.searchContainer);
        etSearch = v.findViewById(R.id.etSearch);
        btnSearchClose = v.findViewById(R.id.btnSearchClose);

        // Runs after the search views are looked up, because it attaches listeners only to views
        // that exist.
        setupSearchUi();
        // A view rebuilt while search was open, on the way back from another screen, shows the
        // search again with the text the view restores.
        if (searchOpen) {
            // Cleared first because openSearch returns at once when the flag is already true.
            searchOpen = false;
            openSearch();
        }

        // Views
        tvBanner = v.findViewById(R.id.tvBanner);

        rvChips = v.findViewById(R.id.rvChips);
        rvMatches = v.findViewById(R.id.rvMatches);

        emptyLayout = v.findViewById(R.id.emptyLayout);
        tvEmpty = v.findViewById(R.id.tvEmpty);

        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.accent2);
        }

        segRecent = v.findViewById(R.id.segRecent);
        segLive = v.findViewById(R.id.segLive);
        segUpcoming = v.findViewById(R.id.segUpcoming);
        segAll = v.findViewById(R.id.segAll);

        // Categories
        rvChips.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        chipAdapter = new ChipAdapter((cat, pos) -> {
            // Unlike a segment tap, picking a chip starts a new network fetch for that category.
            currentCategoryId = (cat.id == 0) ? null : cat.id;
            loadAllThenRender();
        });
        rvChips.setAdapter(chipAdapter);

        // Matches - OPTIMIZED RecyclerView
        rvMatches.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list keeps 25 off-screen item views, and nested scrolling is turned off so the list
        // does not pass its scrolling to an enclosing scrolling parent.
        rvMatches.setHasFixedSize(true);
        rvMatches.setItemViewCacheSize(25);
        rvMatches.setNestedScrollingEnabled(false);
        matchAdapter = new MatchAdapter();
        rvMatches.setAdapter(matchAdapter);

        matchAdapter.setOnMatchClick(m -> {
            if (getContext() == null || m == null) return;
            AnalyticsTracker.getInstance(requireContext()).logMatchOpen("home", m);

            Intent i = new Intent(getContext(), UnifiedPlayerActivity.class);
            // Falls back to the match id when channelId is 0. For example, channelId 0 and id 42
            // send 42.
            i.putExtra("channel_id", m.channelId != 0 ? m.channelId : m.id);

            // A blank or missing team name becomes "Home" or "Away", so a missing home name gives
            // a title such as "Home vs Lions".
            String home = (m.homeName != null && !m.homeName.trim().isEmpty()) ? m.homeName : "Home";
            String away = (m.awayName != null && !m.awayName.trim().isEmpty()) ? m.awayName : "Away";
            i.putExtra("title", home + " vs " + away);
            startActivity(i);
        });

        matchAdapter.setOnMatchLongClick(m -> {
            if (getContext() == null || m == null) return;
            showAddFavouriteDialog(m);
        });

        // Segment clicks
        segRecent.setOnClickListener(vv -> changeStatus("recent"));
        segLive.setOnClickListener(vv -> changeStatus("live"));
        segUpcoming.setOnClickListener(vv -> changeStatus("upcoming"));
        segAll.setOnClickListener(vv -> changeStatus("all"));

        if (swipeRefresh != null) {
            // A pull-to-refresh reloads the banner and the matches, but not the categories.
            swipeRefresh.setOnRefreshListener(() -> {
                loadConfig();
                loadAllThenRender();
            });
        }

        // Draws the selected segment and zero counts before any data arrives.
        updateSegUI();
        updateSegmentText();

        loadConfig();
        // The first match load is triggered from the categories callback, also when that call
        // fails; the matches of every category load then.
        loadCategories();

        // Close search on system back first
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new androidx.activity.OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // While search is open, back only closes it and clears the text.
                        if (searchOpen) {
                            closeSearch(true);
                            return;
                        }
                        // Disables itself before re-dispatching, so the dispatcher passes this
                        // press on to the next enabled handler instead of calling this one again.
                        // It is enabled again afterwards, so a later back press still closes an
                        // open search first.
                        setEnabled(false);
                        requireActivity().getOnBackPressedDispatcher().onBackPressed();
                        setEnabled(true);
                    }
                });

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
                    // Captured as a final copy per change, so each scheduled task filters with the
                    // text from the moment it was scheduled.
                    final String q = (s == null) ? "" : s.toString();

                    // Debounce
                    if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable);
                    searchRunnable = () -> {
                        if (matchAdapter != null) matchAdapter.filter(q);
                    };
                    // For example, typing "abc" quickly queues three tasks in turn, but only the
                    // one for "abc" survives to run.
                    searchHandler.postDelayed(searchRunnable, 200);
                }
            });

            // Search or Enter only hides the keyboard, since the text watcher already filters.
            // Returning true consumes the action.
            etSearch.setOnEditorActionListener((v, actionId, event) -> {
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
        if (searchOpen) return;
        searchOpen = true;

        // Hide logo
        if (tvLogo != null) tvLogo.setVisibility(View.GONE);

        // Show search bar
        if (searchContainer != null) {
            searchContainer.setVisibility(View.VISIBLE);
            // Starts fully transparent and fades in over 180 ms.
            searchContainer.setAlpha(0f);
            searchContainer.animate().alpha(1f).setDuration(180).start();
        }

        // Focus + keyboard
        if (etSearch != null) {
            etSearch.requestFocus();
            showKeyboard();
        }
    }

    private void closeSearch(boolean clear) {
        if (!searchOpen) return;
        searchOpen = false;

        hideKeyboard();

        // Setting empty text also fires onTextChanged, which schedules another filter("") 200 ms
        // later.
        if (clear && etSearch != null) {
            etSearch.setText("");
        }

        // Resets the adapter filter at once instead of waiting for the debounce.
        if (matchAdapter != null) matchAdapter.filter("");

        if (searchContainer != null) {
            // Fades out over 150 ms, hides the bar only when the fade ends, and resets alpha to
            // the 0 that openSearch starts from. The logo reappears at once, without waiting for
            // the fade.
            searchContainer.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        searchContainer.setVisibility(View.GONE);
                        searchContainer.setAlpha(0f);
                    })
                    .start();
        }

        if (tvLogo != null) tvLogo.setVisibility(View.VISIBLE);
    }

    private void showKeyboard() {
        // requireContext throws once the fragment is detached, so the method returns early when it
        // is not added.
        if (!isAdded() || etSearch == null) return;
        // Posted to the field's queue, so the request runs after the pending focus change has been
        // handled.
        etSearch.post(() -> {
            InputMethodManager imm = (InputMethodManager)
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    private void hideKeyboard() {
        if (!isAdded() || etSearch == null) return;
        InputMethodManager imm = (InputMethodManager)
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    private void changeStatus(String status) {
        // Tapping the already selected segment does nothing.
        if (currentStatus.equals(status)) return;
        currentStatus = status;
        updateSegUI();
        applyFilterFromCache();
    }

    private void loadConfig() {
        ApiClient.api().getConfig().enqueue(new Callback<AppConfig>() {
            @Override
            public void onResponse(Call<AppConfig> call, Response<AppConfig> res) {
                // Retrofit delivers this callback later, possibly after the fragment has left, so
                // it is ignored then.
                if (!isAdded()) return;
                if (res.isSuccessful() && res.body() != null && tvBanner != null) {
                    tvBanner.setText(res.body().bannerText);
                }
            }

            @Override
            public void onFailure(Call<AppConfig> call, Throwable t) {}
        });
    }

    private void loadCategories() {
        ApiClient.api().getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> res) {
                if (!isAdded()) return;

                if (res.isSuccessful() && res.body() != null) {
                    List<Category> list = new ArrayList<>();
                    // Prepends a synthetic "All" chip with id 0. Selecting position 0 and clearing
                    // the category keeps the highlighted chip in step with the filter.
                    list.add(new Category(0, "All", "", 0));
                    list.addAll(res.body());

                    chipAdapter.submit(list);
                    chipAdapter.setSelectedPosition(0);
                    currentCategoryId = null;
                }
                // Runs whether or not the categories arrived.
                loadAllThenRender();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                if (isAdded()) loadAllThenRender();
            }
        });
    }

    private void loadAllThenRender() {
        // The spinner is turned off only by a callback that passes the staleness check. If a stale
        // answer is dropped, the spinner keeps running until the newer answer arrives.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);

        // Always fetches every status for the chosen category. The Recent/Live/Upcoming/All
        // segments filter this cached list locally, so switching segments makes no network call.
        // An answer for a category that another chip has since replaced is dropped.
        final Integer requestedCategoryId = currentCategoryId;
        ApiClient.api().getMatches("all", currentCategoryId).enqueue(new Callback<List<MatchItem>>() {
            @Override
            public void onResponse(Call<List<MatchItem>> call, Response<List<MatchItem>> res) {
                // For example, a user taps category 3 and then category 5, and the answer for 3
                // comes back after currentCategoryId has become 5; that answer is dropped.
                if (!isAdded() || !Objects.equals(requestedCategoryId, currentCategoryId)) return;

                // An unsuccessful response or a null body is treated as no matches.
                cachedAll = (res.isSuccessful() && res.body() != null) ? res.body() : new ArrayList<>();
                computeCounts(cachedAll);
                updateSegmentText();
                applyFilterFromCache();

                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<MatchItem>> call, Throwable t) {
                if (!isAdded() || !Objects.equals(requestedCategoryId, currentCategoryId)) return;

                cachedAll = new ArrayList<>();
                computeCounts(cachedAll);
                updateSegmentText();
                applyFilterFromCache();
                // Set after applyFilterFromCache so that it replaces the empty-state text just
                // written there.
                if (tvEmpty != null) tvEmpty.setText("Load failed");

                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Items with a null status are skipped even under "all", so the list can be shorter than the
     * All count. With the five items above, the All segment lists four.
     */
    private void applyFilterFromCache() {
        List<MatchItem> out = new ArrayList<>();

        for (MatchItem m : cachedAll) {
            if (m == null || m.status == null) continue;
            // Lower-casing makes the match case-insensitive, so a status of "LIVE" counts as
            // "live".
            String s = m.status.toLowerCase();

            if (currentStatus.equals("all") || s.equals(currentStatus)) {
                out.add(m);
            }
        }

        if (matchAdapter != null) {
            matchAdapter.submit(out);
        }

        if (out.isEmpty()) {
            // The empty message names the selected segment.
            if (tvEmpty != null) tvEmpty.setText(getEmptyText());
            showEmpty(true);
        } else {
            showEmpty(false);
        }
    }

    private void computeCounts(List<MatchItem> allList) {
        // countAll is set separately below, so it is not reset here.
        countRecent = 0;
        countLive = 0;
        countUpcoming = 0;

        if (allList != null) {
            for (MatchItem m : allList) {
                if (m == null || m.status == null) continue;

                String s = m.status.toLowerCase();
                if (s.equals("recent")) countRecent++;
                else if (s.equals("live")) countLive++;
                else if (s.equals("upcoming")) countUpcoming++;
            }

            // Counts null entries as well as entries with a null status.
            countAll = allList.size();
        } else {
            countAll = 0;
        }
    }

    private void updateSegmentText() {
        segRecent.setText("Recent (" + countRecent + ")");
        segLive.setText("Live (" + countLive + ")");
        segUpcoming.setText("Upcoming (" + countUpcoming + ")");
        segAll.setText("All (" + countAll + ")");
    }

    private String getEmptyText() {
        switch (currentStatus) {
            case "live": return "No Live Event Available";
            case "recent": return "No Recent Event Available";
            case "upcoming": return "No Upcoming Event Available";
            // Covers "all".
            default: return "No Event Available";
        }
    }

    private void showEmpty(boolean show) {
        if (show) {
            // Exactly one of the list and the empty layout is visible at any time.
            rvMatches.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            rvMatches.setVisibility(View.VISIBLE);
        }
    }

    private void updateSegUI() {
        // The selected segment gets the selected background and the text color; the others get the
        // unselected background and the dimmed color.
        segRecent.setBackgroundResource(currentStatus.equals("recent") ? R.drawable.bg_segment_selected : R.drawable.bg_segment_unselected);
        segLive.setBackgroundResource(currentStatus.equals("live") ? R.drawable.bg_segment_selected : R.drawable.bg_segment_unselected);
        segUpcoming.setBackgroundResource(currentStatus.equals("upcoming") ? R.drawable.bg_segment_selected : R.drawable.bg_segment_unselected);
        segAll.setBackgroundResource(currentStatus.equals("all") ? R.drawable.bg_segment_selected : R.drawable.bg_segment_unselected);

        segRecent.setTextColor(getResources().getColor(currentStatus.equals("recent") ? R.color.text : R.color.textDim));
        segLive.setTextColor(getResources().getColor(currentStatus.equals("live") ? R.color.text : R.color.textDim));
        segUpcoming.setTextColor(getResources().getColor(currentStatus.equals("upcoming") ? R.color.text : R.color.textDim));
        segAll.setTextColor(getResources().getColor(currentStatus.equals("all") ? R.color.text : R.color.textDim));
    }

    private void showAddFavouriteDialog(MatchItem m) {

        // Here the names are trimmed, so the favourite is stored without surrounding spaces.
        String home = (m.homeName != null && !m.homeName.trim().isEmpty()) ? m.homeName.trim() : "Home";
        String away = (m.awayName != null && !m.awayName.trim().isEmpty()) ? m.awayName.trim() : "Away";

        View view = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_add_favourites, null);

        TextView btnCancel = view.findViewById(R.id.btnCancel);
        TextView btnAdd = view.findViewById(R.id.btnAdd);
        android.widget.RadioGroup rg = view.findViewById(R.id.rgTeams);
        android.widget.RadioButton rb1 = view.findViewById(R.id.rbTeam1);
        android.widget.RadioButton rb2 = view.findViewById(R.id.rbTeam2);

        rb1.setText(home);
        rb2.setText(away);
        // The home team is preselected, so Add always has a choice.
        rb1.setChecked(true);

        androidx.appcompat.app.AlertDialog dialog =
                new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.FavDialogTheme)
                        .setView(view)
                        .create();

        // The window is adjusted after show(): a transparent background lets the layout's own
        // background show, and the width is fixed at 320 dp.
        dialog.show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(dp(320), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnAdd.setOnClickListener(v -> {
            int checkedId = rg.getCheckedRadioButtonId();
            // Any checked id other than team 2 picks the home team.
            String pick = (checkedId == R.id.rbTeam2) ? away : home;

            // add returns false when the team is already stored, and analytics then records a
            // "duplicate".
            boolean added = TeamFavoriteStore.add(requireContext(), pick);
            AnalyticsTracker.getInstance(requireContext()).logFavoriteUpdate("team", added ? "add" : "duplicate", pick);
            Toast.makeText(requireContext(), added ? ("Added: " + pick) : ("Already added: " + pick), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
    }

    private int dp(int v) {
        // Converts dp to pixels and truncates. For example, 320 at density 2.75 gives 880.
        float d = getResources().getDisplayMetrics().density;
        return (int) (v * d);
    }
}
