/*
 * Shows two favourites lists in one RecyclerView: live matches that involve a favourite team, and
 * favourite channels taken from the live channel list. Creating the view sends a match request and
 * a channel request. Each callback stores its list in a field and calls showFavList with the
 * current search text. showFavList filters by the favourite stores and the query, then installs
 * the adapter for the selected tab. The search bar, the tab listener and the removal dialogs all
 * end in that same showFavList call. searchOpen, selectedTab and both lists are fields, so they
 * outlast a view rebuild.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.sportzo.R;
import com.beltalor.sportzo.analytics.AnalyticsTracker;
import com.beltalor.sportzo.data.local.ChannelFavoriteStore;
import com.beltalor.sportzo.data.local.TeamFavoriteStore;
import com.beltalor.sportzo.data.model.ChannelItem;
import com.beltalor.sportzo.data.model.ChannelStreamResponse;
import com.beltalor.sportzo.data.model.MatchItem;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.beltalor.sportzo.ui.home.Adapter.ChannelsAdapter;
import com.beltalor.sportzo.ui.home.Adapter.MatchAdapter;
import com.beltalor.sportzo.ui.player.UnifiedPlayerActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouritesFragment extends Fragment {

    private RecyclerView rvFav;
    private TextView tvEmptyFav;
    private MatchAdapter adapter;

    private ImageButton btnBack;
    private ImageButton btnSearchFav;
    private ImageButton btnStarFav;
    private TextView tvFavTitle;

    private View searchContainer;
    private AppCompatEditText etSearch;
    private ImageButton btnSearchClose;
    /**
     * Guards openSearch and closeSearch, so each does nothing when the bar is already in that
     * state; also read by the back callback and by onCreateView after a rebuild.
     */
    private boolean searchOpen = false;

    /**
     * Holds the full match list as last received from the server, and each match callback replaces
     * it. Filtering builds new lists and leaves this one as it is.
     */
    private List<MatchItem> all = new ArrayList<>();

    // CHANNELS
    private List<ChannelItem> allChannels = new ArrayList<>();
    private ChannelsAdapter channelAdapter;
    /**
     * Set before the channel request and cleared in both of its callbacks, so a new view built
     * while that request is still pending sends no second one.
     */
    private boolean channelsLoading = false;

    // 0=Live events, 1=Channels
    private int selectedTab = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_favourites, container, false);

        btnBack = v.findViewById(R.id.btnBack);
        btnSearchFav = v.findViewById(R.id.btnSearchFav);
        btnStarFav = v.findViewById(R.id.btnStarFav);
        tvFavTitle = v.findViewById(R.id.tvFavTitle);

        searchContainer = v.findViewById(R.id.searchContainer);
        etSearch = v.findViewById(R.id.etSearch);
        btnSearchClose = v.findViewById(R.id.btnSearchClose);

        // Each header view is null-checked, so a layout without it still builds and the matching
        // feature is simply absent.
        if (btnBack != null) {
            btnBack.setOnClickListener(x ->
                    requireActivity().getOnBackPressedDispatcher().onBackPressed()
            );
        }

        if (btnStarFav != null) {
            btnStarFav.setOnClickListener(x -> {
                // The star only closes an open search, clearing its text, and is a no-op
                // otherwise.
                if (searchOpen) closeSearch(true);
            });
        }

        setupSearchUi();
        // A view rebuilt while search was open, on the way back from another screen, shows the
        // search again with the text the view restores.
        if (searchOpen) {
            // Reset first because openSearch returns at once when searchOpen is already true.
            searchOpen = false;
            openSearch();
        }

        rvFav = v.findViewById(R.id.rvFav);
        tvEmptyFav = v.findViewById(R.id.tvEmptyFav);

        rvFav.setLayoutManager(new LinearLayoutManager(getContext()));

        // TAB LAYOUT
        TabLayout tab = v.findViewById(R.id.tabFav);
        // Cleared before adding, so the tab positions are exactly 0 and 1, which are the values
        // selectedTab uses.
        tab.removeAllTabs();
        tab.addTab(tab.newTab().setText("LIVE EVENTS"));
        tab.addTab(tab.newTab().setText("CHANNELS"));

        // MATCH ADAPTER
        adapter = new MatchAdapter();
        rvFav.setAdapter(adapter);

        // ======================
        // Normal click
        // ======================
        adapter.setOnMatchClick(m -> {
            if (getContext() == null || m == null) return;
            AnalyticsTracker.getInstance(requireContext()).logMatchOpen("favourites", m);
            String home = (m.homeName == null) ? "Home" : m.homeName;
            String away = (m.awayName == null) ? "Away" : m.awayName;

            // Falls back to the match id when no channel is set, e.g. channelId 0 with id 57 sends
            // 57.
            int channelId = (m.channelId != 0) ? m.channelId : m.id;

            Intent i = new Intent(getContext(), UnifiedPlayerActivity.class);
            i.putExtra("channel_id", channelId);
            i.putExtra("title", home + " vs " + away);
            // True only when status equals "live" in any letter case; a null status gives false.
            i.putExtra("is_live", "live".equalsIgnoreCase(m.status));
            startActivity(i);
        });

        // ======================
        // LONG PRESS
        // ======================
        adapter.setOnMatchLongClick(m -> {
            if (getContext() == null || m == null) return;
            showRemoveFavDialog(m);
        });

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab t) {
                selectedTab = t.getPosition();
                // The current search text is kept, so switching tabs keeps the filter.
                String q = (etSearch != null) ? etSearch.getText().toString() : "";
                showFavList(q);
            }
            @Override public void onTabUnselected(TabLayout.Tab t) {}
            @Override public void onTabReselected(TabLayout.Tab t) {}
        });
        // A view rebuilt from the back stack selects the tab that was chosen before.
        tab.getTabAt(selectedTab).select();

        // Bound to the view lifecycle, so it is removed with the view. While search is open, back
        // only closes it. Otherwise the callback disables itself before re-dispatching, because an
        // enabled callback would catch that same back press again, and enables itself after.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (searchOpen) {
                            closeSearch(true);
                        } else {
                            setEnabled(false);
                            requireActivity().onBackPressed();
                            setEnabled(true);
                        }
                    }
                });

        // Runs on every view creation, so returning to this screen reloads both lists.
        loadFromServerThenShow();
        return v;
    }

    private void setupSearchUi() {
        if (btnSearchFav != null) {
            btnSearchFav.setOnClickListener(v -> openSearch());
        }

        if (btnSearchClose != null) {
            btnSearchClose.setOnClickListener(v -> closeSearch(true));
        }

        if (etSearch != null) {
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable s) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke re-renders the current tab with the new text.
                    showFavList(s == null ? "" : s.toString());
                }
            });

            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                // The Search action or Enter only hides the keyboard, because filtering already
                // happened as the text changed. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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

        // The title is hidden so the search field takes its place in the header.
        if (tvFavTitle != null) tvFavTitle.setVisibility(View.GONE);

        if (searchContainer != null) {
            searchContainer.setVisibility(View.VISIBLE);
            // Starts transparent and fades in over 180 ms.
            searchContainer.setAlpha(0f);
            searchContainer.animate().alpha(1f).setDuration(180).start();
        }

        if (etSearch != null) {
            // Focus comes first because showSoftInput is aimed at etSearch.
            etSearch.requestFocus();
            showKeyboard();
        }
    }

    private void closeSearch(boolean clearText) {
        if (!searchOpen) return;
        searchOpen = false;

        hideKeyboard();

        // If the text is cleared, the text watcher re-renders once. The explicit call below then
        // renders the unfiltered list again, whether or not the text was cleared.
        if (clearText && etSearch != null) etSearch.setText("");
        showFavList("");

        if (searchContainer != null) {
            searchContainer.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        // Hidden only after the 150 ms fade ends. Alpha stays 0, matching what
                        // openSearch sets before its fade-in.
                        searchContainer.setVisibility(View.GONE);
                        searchContainer.setAlpha(0f);
                    })
                    .start();
        }

        // The title comes back at once while the search bar is still fading out.
        if (tvFavTitle != null) tvFavTitle.setVisibility(View.VISIBLE);
    }

    private void showKeyboard() {
        if (getContext() == null || etSearch == null) return;
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        if (getContext() == null || etSearch == null) return;
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    private void loadFromServerThenShow() {

        // An error status, a null body or a failure all leave an empty list, so the tab falls back
        // to its empty state rather than keeping stale data.
        ApiClient.api().getMatches("all", null).enqueue(new Callback<List<MatchItem>>() {
            @Override
            public void onResponse(Call<List<MatchItem>> call, Response<List<MatchItem>> res) {
                all = (res.isSuccessful() && res.body() != null)
                        ? res.body()
                        : new ArrayList<>();

                // Reads the text at arrival time, so a late response still honours whatever the
                // user typed meanwhile.
                String q = (etSearch != null) ? etSearch.getText().toString() : "";
                showFavList(q);
            }

            @Override
            public void onFailure(Call<List<MatchItem>> call, Throwable t) {
                all = new ArrayList<>();
                String q = (etSearch != null) ? etSearch.getText().toString() : "";
                showFavList(q);
            }
        });

        // This guard covers only the channel request; the match request above is sent every time.
        if (channelsLoading) return;
        channelsLoading = true;

        ApiClient.api().getChannels("live", 0).enqueue(new Callback<List<ChannelItem>>() {
            @Override
            public void onResponse(Call<List<ChannelItem>> call, Response<List<ChannelItem>> res) {
                channelsLoading = false;
                allChannels = (res.isSuccessful() && res.body() != null)
                        ? res.body()
                        : new ArrayList<>();

                String q = (etSearch != null) ? etSearch.getText().toString() : "";
                showFavList(q);
            }

            @Override
            public void onFailure(Call<List<ChannelItem>> call, Throwable t) {
                channelsLoading = false;
                allChannels = new ArrayList<>();

                String q = (etSearch != null) ? etSearch.getText().toString() : "";
                showFavList(q);
            }
        });
    }

    // ==========================================================
    // SHOW FAV LIST
    // ==========================================================
    private void showFavList(String q) {
        // Returns when the fragment is detached, which covers network callbacks and dialog clicks
        // arriving after it has left its activity.
        if (getContext() == null) return;

        // Normalises the query, e.g. "  Real " becomes "real".
        String query = (q == null) ? "" : q.trim().toLowerCase(Locale.US);

        // ----------------------------------------------------------
        // TAB 0 => LIVE EVENTS
        // ----------------------------------------------------------
        if (selectedTab == 0) {
            // Team favourites are matched by exact trimmed name, so the set lookup is
            // case-sensitive.
            Set<String> favTeams = TeamFavoriteStore.getAll(getContext());
            List<MatchItem> out = new ArrayList<>();

            for (MatchItem m : all) {
                if (m == null) continue;

                String home = (m.homeName != null) ? m.homeName.trim() : "";
                String away = (m.awayName != null) ? m.awayName.trim() : "";

                // One favourite side is enough; e.g. a live match with a favourite home team is
                // shown whatever the away team is.
                boolean isFavMatch = favTeams.contains(home) || favTeams.contains(away);

                // ✅ IMPORTANT: show ONLY if LIVE now
                boolean isLive = (m.status != null && "live".equalsIgnoreCase(m.status));

                if (isFavMatch && isLive) {
                    out.add(m);
                }
            }

            // Re-attached each time because the channels tab swaps in its own adapter.
            rvFav.setAdapter(adapter);
            adapter.submit(out);
            // The match list is filtered to live favourites here, and the text query is then
            // handed to the adapter's own filter.
            adapter.filter(query);

            // The empty state follows the adapter's item count after that filter.
            showEmpty(adapter.getItemCount() == 0);
            return;
        }

        // ----------------------------------------------------------
        // TAB 1 => CHANNELS (FAVORITES)
        // ----------------------------------------------------------
        Set<String> favIds = ChannelFavoriteStore.getAll(requireContext());
        List<ChannelItem> outCh = new ArrayList<>();

        for (ChannelItem c : allChannels) {
            if (c == null) continue;

            boolean isFav = favIds.contains(String.valueOf(c.getId()));
            if (!isFav) continue;

            // A null name counts as "", so a nameless favourite channel appears only while the
            // query is empty.
            if (query.isEmpty() || ((c.getName() != null ? c.getName() : "")
                    .toLowerCase(Locale.US)
                    .contains(query))) {
                outCh.add(c);
            }
        }

        // A new adapter is built on every render. A tap plays the channel and a long press offers
        // removal.
        channelAdapter = new ChannelsAdapter(
                outCh,
                this::loadChannelStreamsAndPlay,
                this::showRemoveChannelFavDialog
        );

        rvFav.setAdapter(channelAdapter);
        showEmpty(outCh.isEmpty());
    }

    /** Fetches the channel's streams and opens the player with them. */
    private void loadChannelStreamsAndPlay(ChannelItem channel) {
        if (getContext() == null || channel == null) return;
        AnalyticsTracker.getInstance(requireContext()).logChannelOpen("favourites", channel);
        Toast.makeText(requireContext(), "Loading stream...", Toast.LENGTH_SHORT).show();

        ApiClient.api().getChannelStreams(channel.getId()).enqueue(new Callback<ChannelStreamResponse>() {

            @Override
            public void onResponse(Call<ChannelStreamResponse> call, Response<ChannelStreamResponse> response) {

                // The response may arrive after the fragment is gone, and requireContext would
                // then throw, so nothing is shown.
                if (!isAdded()) return;

                if (response.isSuccessful() && response.body() != null) {

                    ChannelStreamResponse body = response.body();

                    // A stream list is needed: the status flag must be true and the data must hold
                    // at least one stream.
                    if (body.isStatus() && body.getData() != null && !body.getData().isEmpty()) {

                        // The stream list travels to the player as a Gson JSON string in an extra
                        // instead of a channel id.
                        String json = new Gson().toJson(body.getData());
                        Intent i = new Intent(requireContext(), UnifiedPlayerActivity.class);
                        i.putExtra("channel_streams_json", json);
                        i.putExtra("title", channel.getName());
                        i.putExtra("is_live", true);
                        startActivity(i);

                    } else {
                        Toast.makeText(requireContext(), "No Streams Found", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Shows the HTTP status, e.g. "Stream error: 404".
                    Toast.makeText(requireContext(), "Stream error: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChannelStreamResponse> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(requireContext(), "Stream Load Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showRemoveChannelFavDialog(ChannelItem channel) {
        if (getContext() == null || channel == null) return;

        // A null or blank name falls back to a generic label in the message and in analytics.
        String name = (channel.getName() != null && !channel.getName().trim().isEmpty())
                ? channel.getName().trim()
                : "This channel";

        new AlertDialog.Builder(requireContext())
                .setTitle("Remove Favourites")
                .setMessage("Are you sure, you want to remove " + name + " from favourites?")
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("REMOVE", (d, w) -> {
                    // Removal is by channel id. The re-render below uses the current query, so the
                    // channel leaves the list at once.
                    ChannelFavoriteStore.remove(requireContext(), channel.getId());

                    AnalyticsTracker.getInstance(requireContext()).logFavoriteUpdate("channel", "remove", name);

                    String q = (etSearch != null) ? etSearch.getText().toString() : "";
                    showFavList(q);
                })
                .show();
    }

    /**
     * ✅ Long press remove team dialog
     */
    private void showRemoveFavDialog(MatchItem m) {
        if (getContext() == null || m == null) return;

        String home = (m.homeName != null) ? m.homeName.trim() : "";
        String away = (m.awayName != null) ? m.awayName.trim() : "";

        Set<String> fav = TeamFavoriteStore.getAll(requireContext());

        List<String> options = new ArrayList<>();
        // Only sides that are favourites are offered; both appear when both teams are favourites.
        if (!home.isEmpty() && fav.contains(home)) options.add(home);
        if (!away.isEmpty() && fav.contains(away)) options.add(away);

        // No dialog appears when neither team is still a favourite, e.g. one already removed from
        // another match.
        if (options.isEmpty()) return;

        String[] arr = options.toArray(new String[0]);
        // A one-element array lets the choice lambda update the value. It starts at 0 to match the
        // item checked on open, so REMOVE without a tap removes the first option.
        final int[] selected = {0};

        new AlertDialog.Builder(requireContext())
                .setTitle("Remove Favourite")
                .setSingleChoiceItems(arr, 0, (d, which) -> selected[0] = which)
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("REMOVE", (d, w) -> {
                    String pick = arr[selected[0]];

                    TeamFavoriteStore.remove(requireContext(), pick);

                    AnalyticsTracker.getInstance(requireContext()).logFavoriteUpdate("team", "remove", pick);

                    String q = (etSearch != null) ? etSearch.getText().toString() : "";
                    showFavList(q);
                })
                .show();
    }

    /**
     * Shows exactly one of the empty message and the list; does nothing unless both views exist.
     */
    private void showEmpty(boolean show) {
        if (tvEmptyFav == null || rvFav == null) return;
        tvEmptyFav.setVisibility(show ? View.VISIBLE : View.GONE);
        rvFav.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
