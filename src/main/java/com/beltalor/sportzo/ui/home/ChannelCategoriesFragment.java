/*
 * Shows channel categories in a two-column grid loaded from getChannelCategories, with
 * pull-to-refresh, a header search that filters by name, and buttons for the drawer and the
 * favourites screen. loadCategories keeps the fetched list in allList. applyFilter builds a fresh
 * adapter from that list for the given search text, so a new response and each keystroke take the
 * same path. searchOpen is shared by the search buttons, the back callback and the view rebuild
 * step: while it is true, back closes the search instead of leaving the screen.
 */
package com.beltalor.sportzo.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.sportzo.MainActivity;
import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.model.ChannelCategory;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.beltalor.sportzo.ui.home.Adapter.ChannelCategoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelCategoriesFragment extends Fragment {

    private RecyclerView rvCategories;
    private SwipeRefreshLayout swipeCat;
    private TextView tvEmptyCat;

    // ✅ Search UI
    private View tvLogo;
    private View btnSearch;
    private View searchContainer;
    private AppCompatEditText etSearch;
    private View btnSearchClose;

    /**
     * A field rather than view state, so it outlives the view while the fragment instance stays
     * alive.
     */
    private boolean searchOpen = false;

    // ✅ full list for filter
    private List<ChannelCategory> allList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_channel_categories, container, false);

        // ✅ MENU (drawer)
        View btnMenu = v.findViewById(R.id.btnMenu);
        // The menu and favourite buttons are null-checked, so a layout without one just gets no
        // listener.
        if (btnMenu != null) {
            btnMenu.setOnClickListener(view -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openDrawer();
                }
            });
        }

        // ✅ FAV
        View btnFav = v.findViewById(R.id.btnFav);
        if (btnFav != null) {
            btnFav.setOnClickListener(view -> {
                // The controller comes from the activity's nav host found by id. A navigate that
                // throws, for example when the destination cannot be reached from the current one,
                // is ignored.
                NavHostFragment host = (NavHostFragment) requireActivity()
                        .getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host);

                if (host != null) {
                    NavController navController = host.getNavController();
                    try {
                        navController.navigate(R.id.favouritesFragment);
                    } catch (Exception ignored) {}
                }
            });
        }

        // ---------------- Search UI bind ----------------
        tvLogo = v.findViewById(R.id.tvLogo);
        btnSearch = v.findViewById(R.id.btnSearch);
        searchContainer = v.findViewById(R.id.searchContainer);
        etSearch = v.findViewById(R.id.etSearch);
        btnSearchClose = v.findViewById(R.id.btnSearchClose);

        setupSearchUi();
        // A view rebuilt while search was open, on the way back from another screen, shows the
        // search again with the text the view restores.
        if (searchOpen) {
            // Reset first, because openSearch returns at once when the flag is already set.
            searchOpen = false;
            openSearch();
        }

        // ---------------- RecyclerView ----------------
        swipeCat = v.findViewById(R.id.swipeCat);
        rvCategories = v.findViewById(R.id.rvCategories);
        tvEmptyCat = v.findViewById(R.id.tvEmptyCat);

        rvCategories.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvCategories.setHasFixedSize(true);

        // A pull fetches the whole list again; the current search text is applied once it arrives.
        swipeCat.setOnRefreshListener(this::loadCategories);

        // ✅ Back handling: fragment level
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    // The callback is registered with the view lifecycle owner, so it goes away
                    // with the view and a rebuilt view registers a fresh one.
                    @Override
                    public void handleOnBackPressed() {
                        if (searchOpen) {
                            closeSearch(true);
                            return;
                        }
                        // Disabling this callback before re-dispatching lets the press reach the
                        // next handler instead of coming back here. It is enabled again
                        // afterwards, so a later back press still closes an open search first.
                        setEnabled(false);
                        requireActivity().onBackPressed();
                        setEnabled(true);
                    }
                }
        );

        // Fetched again on every view creation, even when allList still holds the earlier list.
        loadCategories();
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
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable s) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change refilters at once, including setText("") from closeSearch and
                    // text restored into a rebuilt view.
                    applyFilter(s == null ? "" : s.toString());
                }
            });

            // The search key or Enter only hides the keyboard, since filtering has already run
            // while typing. Returning true consumes the action.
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

        if (tvLogo != null) tvLogo.setVisibility(View.GONE);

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
     * The flag is cleared before anything else, so text-change callbacks fired below already see
     * the search as closed.
     */
    private void closeSearch(boolean clearText) {
        if (!searchOpen) return;
        searchOpen = false;

        hideKeyboard();
        // Clearing the text fires the watcher, which refilters with an empty keyword. The explicit
        // call below still resets the list when the field is missing or the text is kept.
        if (clearText && etSearch != null) etSearch.setText("");

        applyFilter("");

        if (searchContainer != null) {
            // The container is hidden only after the 150 ms fade ends, while the logo reappears
            // immediately below.
            searchContainer.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        searchContainer.setVisibility(View.GONE);
                        searchContainer.setAlpha(0f);
                    }).start();
        }

        if (tvLogo != null) tvLogo.setVisibility(View.VISIBLE);
    }

    private void showKeyboard() {
        // getContext is null once the fragment is detached, so both keyboard helpers return
        // quietly then.
        if (getContext() == null || etSearch == null) return;
        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        if (getContext() == null || etSearch == null) return;
        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    private void applyFilter(String keyword) {
        // The watcher or a late response can call in after the fragment has left its activity;
        // nothing is touched then.
        if (!isAdded()) return;

        // Locale.US keeps lowercasing the same on every device language, so the match does not
        // depend on the user's locale rules.
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.US);
        List<ChannelCategory> out = new ArrayList<>();

        if (k.isEmpty()) {
            out.addAll(allList);
        } else {
            for (ChannelCategory c : allList) {
                if (c == null) continue;
                String name = c.getName() != null ? c.getName() : "";
                // Case-insensitive substring test on the trimmed keyword: " SPO" becomes "spo" and
                // matches "Sports HD". A null name counts as empty, so it never matches a
                // non-empty keyword.
                if (name.toLowerCase(Locale.US).contains(k)) out.add(c);
            }
        }

        // An empty result, whether from no data or no match, shows the empty label and removes the
        // adapter so stale cards vanish.
        boolean empty = out.isEmpty();
        tvEmptyCat.setVisibility(empty ? View.VISIBLE : View.GONE);

        if (empty) {
            rvCategories.setAdapter(null);
            return;
        }

        // A new adapter over the new list is made on every pass. A tap passes the item's id as
        // category_id to the channels screen.
        ChannelCategoryAdapter adapter = new ChannelCategoryAdapter(out, item -> {
            NavController nav = NavHostFragment.findNavController(this);
            Bundle args = new Bundle();
            args.putInt("category_id", item.getId());
            nav.navigate(R.id.channelsFragment, args);
        });

        rvCategories.setAdapter(adapter);
    }

    private void loadCategories() {
        // The spinner shows for the first load as well as for pulls, and the empty label stays
        // hidden until the outcome is known.
        swipeCat.setRefreshing(true);
        tvEmptyCat.setVisibility(View.GONE);

        ApiClient.api().getChannelCategories().enqueue(new Callback<List<ChannelCategory>>() {

            @Override
            public void onResponse(@NonNull Call<List<ChannelCategory>> call,
                                   @NonNull Response<List<ChannelCategory>> response) {
                if (!isAdded()) return;
                swipeCat.setRefreshing(false);

                // An HTTP error or a missing body counts as no data: the empty label shows, the
                // grid is cleared, and allList is emptied so later searches find nothing.
                if (!response.isSuccessful() || response.body() == null) {
                    tvEmptyCat.setVisibility(View.VISIBLE);
                    rvCategories.setAdapter(null);
                    allList = new ArrayList<>();
                    return;
                }

                allList = response.body();
                // A null category has nothing to show.
                allList.removeAll(Collections.singleton(null));
                Log.d("ChannelCategories", "size = " + allList.size());

                for (ChannelCategory c : allList) {
                    if (c == null) continue;
                    Log.d("ChannelCategories", "name = " + c.getName() + ", logo = " + c.getLogoUrl());
                }

                // apply current search text (if any)
                String current = etSearch != null ? String.valueOf(etSearch.getText()) : "";
                applyFilter(current);
            }

            @Override
            public void onFailure(@NonNull Call<List<ChannelCategory>> call, @NonNull Throwable t) {
                // Network and parse failures end like an error response, after the exception is
                // logged.
                if (!isAdded()) return;
                Log.e("ChannelCategories", "API error: " + t.getMessage(), t);
                swipeCat.setRefreshing(false);
                tvEmptyCat.setVisibility(View.VISIBLE);
                rvCategories.setAdapter(null);
                allList = new ArrayList<>();
            }
        });
    }
}
