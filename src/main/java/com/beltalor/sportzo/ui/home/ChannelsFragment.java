/*
 * Shows a three-column grid of live channels for one category, fetched from the remote API, with
 * in-place name search, long-press favourite toggling and tap-to-play. onCreateView binds the
 * header and list views, wires search and back handling, then posts the first load. loadChannels
 * stores the full result in allList, and applyFilter narrows it by the search text before handing
 * it to showList. showList builds an adapter whose tap and long-press callbacks go to loadStreams
 * and onChannelLongPress. loadStreams fetches a channel's streams, turns them into JSON and starts
 * UnifiedPlayerActivity. The listLoading and streamLoading flags allow at most one request of each
 * kind at a time.
 */
package com.beltalor.sportzo.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.local.ChannelFavoriteStore;
import com.beltalor.sportzo.data.model.ChannelItem;
import com.beltalor.sportzo.data.model.ChannelStreamResponse;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.beltalor.sportzo.ui.home.Adapter.ChannelsAdapter;
import com.beltalor.sportzo.ui.player.UnifiedPlayerActivity;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelsFragment extends Fragment {

    /**
     * Argument key read in onCreateView. With no arguments categoryId stays 0, and 0 is sent to
     * getChannels as is.
     */
    private static final String ARG_CATEGORY_ID = "category_id";

    private SwipeRefreshLayout swipeChannels;
    private RecyclerView rvChannels;
    private TextView tvEmptyChannels;

    private ChannelsAdapter adapter;
    private int categoryId;

    /**
     * Set while a stream request is in flight. loadStreams ignores further taps until a callback
     * clears it, so rapid taps start only one request.
     */
    private boolean streamLoading = false;

    /**
     * Keeps the initial posted load and pull-to-refresh from starting overlapping channel fetches.
     */
    private boolean listLoading = false;
    /**
     * A fragment field, so it outlives the view: once the first load has run, a rebuilt view does
     * not fetch again on its own.
     */
    private boolean firstLoaded = false;

    /**
     * Main-thread handler, used only to defer the first load until after onCreateView has
     * returned.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    private androidx.appcompat.widget.AppCompatEditText etSearch;

    private android.widget.ImageButton btnSearchFav;

    private android.widget.ImageButton btnStarFav;
    private android.widget.TextView tvFavTitle;
    private android.view.View searchContainer;
    private android.widget.ImageButton btnSearchClose;
    private android.widget.ImageButton btnBack;
    /**
     * Also a fragment field, so its value survives the view being rebuilt; onCreateView reads it
     * to reopen search.
     */
    private boolean searchOpen = false;
    /**
     * Full, unfiltered result of the last channel fetch; applyFilter always filters from this.
     * Failed fetches replace it with an empty list.
     */
    private List<com.beltalor.sportzo.data.model.ChannelItem> allList = new java.util.ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_channels, container, false);

        // Header controls
        btnBack = v.findViewById(R.id.btnBack);
        btnSearchFav = v.findViewById(R.id.btnSearchFav);
        btnStarFav = v.findViewById(R.id.btnStarFav);
        tvFavTitle = v.findViewById(R.id.tvFavTitle);
        searchContainer = v.findViewById(R.id.searchContainer);
        etSearch = v.findViewById(R.id.etSearch);
        btnSearchClose = v.findViewById(R.id.btnSearchClose);

        // Each header view is null-checked, so a layout without that view just skips its listener.
        if (btnBack != null) {
            btnBack.setOnClickListener(view -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        }

        if (btnStarFav != null) {
            btnStarFav.setOnClickListener(view -> {
                try {
                    // Any exception from finding the controller or navigating is caught and
                    // dropped, so the tap does nothing instead of crashing.
                    NavController nav = NavHostFragment.findNavController(this);
                    nav.navigate(R.id.favouritesFragment);
                } catch (Exception e) {
                }
            });
        }


        setupSearchUi();
        // A view rebuilt while search was open, on the way back from another screen, shows the
        // search again with the text the view restores.
        if (searchOpen) {
            // openSearch returns early when searchOpen is already true, so the flag is reset first
            // to let it show the container, focus the field and raise the keyboard.
            searchOpen = false;
            openSearch();
        }

        swipeChannels = v.findViewById(R.id.swipeChannels);
        rvChannels = v.findViewById(R.id.rvChannels);
        tvEmptyChannels = v.findViewById(R.id.tvEmptyChannels);

        rvChannels.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvChannels.setHasFixedSize(true);

        if (getArguments() != null) categoryId = getArguments().getInt(ARG_CATEGORY_ID, 0);

        // A refresh during a running load returns early in loadChannels; the running load's
        // callback then stops the spinner.
        swipeChannels.setOnRefreshListener(this::loadChannels);

        // Tied to the view lifecycle, so it goes away with the view. When search is closed, it
        // disables itself and re-dispatches so the next handler in the chain takes the back press,
        // then enables itself again for the next press.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new androidx.activity.OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (searchOpen) {
                            closeSearch(true);
                            return;
                        }
                        setEnabled(false);
                        requireActivity().onBackPressed();
                        setEnabled(true);
                    }
                }
        );

        // Posted rather than called directly, so the fetch starts after the view has been
        // returned. Together with firstLoaded, this gives one automatic load per fragment
        // instance.
        ui.post(() -> {
            if (!firstLoaded) {
                firstLoaded = true;
                loadChannels();
            }
        });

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
            etSearch.addTextChangedListener(new android.text.TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void afterTextChanged(android.text.Editable s) { }
                // Runs on every keystroke, and also on the setText("") in closeSearch, so the grid
                // narrows live as the user types.
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    applyFilter(s == null ? "" : s.toString());
                }
            });

            // The search action or Enter only hides the keyboard and consumes the event, because
            // the watcher has already filtered. Returning false lets other actions get their
            // default handling.
            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * The guard makes repeat calls harmless. The container starts at alpha 0 and fades in over 180
     * ms.
     */
    private void openSearch() {
        if (searchOpen) return;
        searchOpen = true;

        if (tvFavTitle != null) tvFavTitle.setVisibility(View.GONE);
        if (searchContainer != null) {
            searchContainer.setVisibility(View.VISIBLE);
            searchContainer.setAlpha(0f);
            searchContainer.animate().alpha(1f).setDuration(180).start();
        }

        if (etSearch != null) {
            etSearch.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Both callers pass true. Clearing the text fires the watcher, and applyFilter("") then runs
     * again explicitly, so the full list comes back even if the text is kept.
     */
    private void closeSearch(boolean clearText) {
        if (!searchOpen) return;
        searchOpen = false;

        hideKeyboard();
        if (clearText && etSearch != null) etSearch.setText("");

        applyFilter("");

        if (searchContainer != null) {
            // The container is hidden only after the 150 ms fade ends. Alpha is left at 0, so the
            // next openSearch fades in from 0.
            searchContainer.animate().alpha(0f).setDuration(150).withEndAction(() -> {
                searchContainer.setVisibility(View.GONE);
                searchContainer.setAlpha(0f);
            }).start();
        }

        if (tvFavTitle != null) tvFavTitle.setVisibility(View.VISIBLE);
    }

    private void showKeyboard() {
        // Returns quietly when the fragment has no context or the field is missing, for example
        // after detachment.
        if (getContext() == null || etSearch == null) return;
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(etSearch, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        if (getContext() == null || etSearch == null) return;
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    private void applyFilter(String q) {
        // The query is trimmed and lower-cased with Locale.US, and names are lower-cased the same
        // way, so matching is a case-insensitive substring test. For example, "  News " becomes
        // "news", which matches "World NEWS HD" but not "Sport 1".
        String query = q == null ? "" : q.trim().toLowerCase(java.util.Locale.US);
        java.util.List<com.beltalor.sportzo.data.model.ChannelItem> out = new java.util.ArrayList<>();

        // An empty query copies everything, null entries included. A non-empty query skips nulls,
        // and names that are null are treated as "", so those items never match.
        if (query.isEmpty()) {
            out.addAll(allList);
        } else {
            for (com.beltalor.sportzo.data.model.ChannelItem c : allList) {
                if (c == null) continue;
                String name = c.getName() != null ? c.getName() : "";
                if (name.toLowerCase(java.util.Locale.US).contains(query)) out.add(c);
            }
        }

        showList(out);
    }

    /**
     * Fetches live channels for categoryId. The empty message is hidden and the spinner shown
     * while the request is pending.
     */
    private void loadChannels() {
        if (listLoading) return;
        listLoading = true;

        if (tvEmptyChannels != null) tvEmptyChannels.setVisibility(View.GONE);
        if (swipeChannels != null) swipeChannels.setRefreshing(true);

        ApiClient.api().getChannels("live", categoryId)
                .enqueue(new Callback<List<ChannelItem>>() {
                    @Override
                    public void onResponse(Call<List<ChannelItem>> call, Response<List<ChannelItem>> response) {
                        // The flag is cleared before the isAdded check, so a response that arrives
                        // after detachment does not block later loads.
                        listLoading = false;
                        if (!isAdded()) return;
                        if (swipeChannels != null) swipeChannels.setRefreshing(false);

                        // A non-2xx response shows the empty message, removes the adapter and
                        // toasts the HTTP code. allList is emptied, so a later search finds
                        // nothing.
                        if (!response.isSuccessful()) {
                            if (tvEmptyChannels != null) tvEmptyChannels.setVisibility(View.VISIBLE);
                            rvChannels.setAdapter(null);
                            Toast.makeText(requireContext(),
                                    "Channels error: " + response.code(),
                                    Toast.LENGTH_SHORT).show();
                            allList = new java.util.ArrayList<>();
                            return;
                        }

                        List<ChannelItem> list = response.body();
                        // A null body counts as an empty list. The current search text is
                        // reapplied, so a refresh made while searching keeps the filter.
                        allList = list == null ? new java.util.ArrayList<>() : list;
                        String q = (etSearch != null)
                                ? etSearch.getText().toString()
                                : "";
                        applyFilter(q);
                    }

                    @Override
                    public void onFailure(Call<List<ChannelItem>> call, Throwable t) {
                        listLoading = false;
                        // The flag is cleared above, but the UI is left untouched once the
                        // fragment is detached, since requireContext would throw.
                        if (!isAdded()) return;
                        if (swipeChannels != null) swipeChannels.setRefreshing(false);
                        if (tvEmptyChannels != null) tvEmptyChannels.setVisibility(View.VISIBLE);
                        rvChannels.setAdapter(null);
                        Toast.makeText(requireContext(),
                                "Channels load failed",
                                Toast.LENGTH_SHORT).show();
                        allList = new java.util.ArrayList<>();
                    }
                });
    }

    private void showList(List<ChannelItem> list) {
        // A null or empty list shows the empty message and removes the adapter instead of keeping
        // stale rows.
        boolean empty = list == null || list.isEmpty();
        if (tvEmptyChannels != null) tvEmptyChannels.setVisibility(empty ? View.VISIBLE : View.GONE);

        if (empty) {
            rvChannels.setAdapter(null);
            return;
        }

        // A new adapter is built on each call, including each keystroke. It routes taps to
        // loadStreams and long presses to onChannelLongPress.
        adapter = new ChannelsAdapter(list,
                this::loadStreams,
                this::onChannelLongPress);
        rvChannels.setAdapter(adapter);
    }

    private void onChannelLongPress(ChannelItem channel) {
        // Reads the channel's current state in the favourite store and offers the opposite action
        // in a confirm dialog. A null or blank name is shown as "This channel".
        if (channel == null || getContext() == null) return;

        int id = channel.getId();
        String name = (channel.getName() != null && !channel.getName().trim().isEmpty())
                ? channel.getName().trim()
                : "This channel";

        boolean isFav = ChannelFavoriteStore.isFav(requireContext(), id);

        if (isFav) {
            new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setTitle("Remove Favourites")
                    .setMessage("Are you sure, you want to remove " + name + " from favourites?")
                    .setNegativeButton("CANCEL", null)
                    .setPositiveButton("REMOVE", (d, w) -> {
                        // The store update, analytics event and toast happen only on the positive
                        // button; CANCEL closes the dialog without changes.
                        ChannelFavoriteStore.remove(requireContext(), id);
                        com.beltalor.sportzo.analytics.AnalyticsTracker.getInstance(requireContext())
                                .logFavoriteUpdate("channel", "remove", name);
                        Toast.makeText(requireContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
                    })
                    .show();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setTitle("Add Favourites")
                    .setMessage("Are you sure, you want to add " + name + " to favourites?")
                    .setNegativeButton("CANCEL", null)
                    .setPositiveButton("ADD", (d, w) -> {
                        ChannelFavoriteStore.add(requireContext(), id);
                        com.beltalor.sportzo.analytics.AnalyticsTracker.getInstance(requireContext())
                                .logFavoriteUpdate("channel", "add", name);
                        Toast.makeText(requireContext(), "Added to favourites", Toast.LENGTH_SHORT).show();
                    })
                    .show();
        }
    }

    /**
     * Analytics logging and the "Loading stream..." toast happen before the request, and only when
     * no stream request is already running.
     */
    private void loadStreams(ChannelItem channel) {
        if (streamLoading) return;
        streamLoading = true;

        com.beltalor.sportzo.analytics.AnalyticsTracker.getInstance(requireContext())
                .logChannelOpen("channels", channel);

        Toast.makeText(requireContext(), "Loading stream...", Toast.LENGTH_SHORT).show();

        ApiClient.api().getChannelStreams(channel.getId())
                .enqueue(new Callback<ChannelStreamResponse>() {
                    @Override
                    public void onResponse(Call<ChannelStreamResponse> call,
                                           Response<ChannelStreamResponse> response) {
                        streamLoading = false;
                        // As with the channel list, the flag is cleared before the detachment
                        // check so later taps still work.
                        if (!isAdded()) return;

                        // A non-2xx response or a missing body both report the HTTP code and leave
                        // the user on this screen.
                        if (!response.isSuccessful() || response.body() == null) {
                            Toast.makeText(requireContext(),
                                    "Stream error: " + response.code(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        ChannelStreamResponse body = response.body();
                        // A false status, null data or empty data all count as no streams, and no
                        // player is started.
                        if (!body.isStatus() || body.getData() == null || body.getData().isEmpty()) {
                            Toast.makeText(requireContext(), "No Streams Found", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The stream data is turned back into JSON with Gson and passed as the
                        // "channel_streams_json" string extra. The player also receives the
                        // channel name and is_live set to true.
                        String json = new Gson().toJson(body.getData());

                        Intent i = new Intent(requireContext(), UnifiedPlayerActivity.class);
                        i.putExtra("channel_streams_json", json);
                        i.putExtra("title", channel.getName());
                        i.putExtra("is_live", true);
                        startActivity(i);
                    }

                    @Override
                    public void onFailure(Call<ChannelStreamResponse> call, Throwable t) {
                        // A network failure clears the flag so the user can tap again, then only
                        // toasts if the fragment is still attached.
                        streamLoading = false;
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "Stream Load Failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
