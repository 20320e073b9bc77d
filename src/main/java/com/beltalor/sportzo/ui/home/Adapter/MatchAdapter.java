/*
 * Shows matches as rows with league, teams, logos and a live badge, and narrows them by a text
 * search over team and league names. original keeps the full list from the last submit and items
 * holds the rows shown; filter always rebuilds items from original, so searches never compound.
 * Short taps and long presses go to two listeners set separately, each read when the gesture
 * happens.
 */
package com.beltalor.sportzo.ui.home.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.model.MatchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.VH> {

    public interface OnMatchClick { void onClick(MatchItem m); }
    public interface OnMatchLongClick { void onLongClick(MatchItem m); }

    /**
     * Rows shown; while a filter is active, a subset of original in its order.
     */
    private final List<MatchItem> items = new ArrayList<>();
    private final List<MatchItem> original = new ArrayList<>();

    private OnMatchClick clickListener;
    private OnMatchLongClick longClickListener;

    public void setOnMatchClick(OnMatchClick cb) { this.clickListener = cb; }
    public void setOnMatchLongClick(OnMatchLongClick cb) { this.longClickListener = cb; }

    /**
     * Resets both lists, which drops any active filter. Null entries, which have nothing to show,
     * are left out.
     */
    public void submit(List<MatchItem> data) {
        items.clear();
        original.clear();
        if (data != null) {
            items.addAll(data);
            items.removeAll(Collections.singleton(null));
            original.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void filter(String q) {
        // The query is trimmed and lower-cased, but names are only lower-cased; a match on any of
        // the three fields keeps the row, so " cup " keeps a match whose league name contains
        // "Cup" even when neither team name does.
        String query = (q == null) ? "" : q.trim().toLowerCase(Locale.US);
        items.clear();
        // An empty or null query shows every match again.
        if (query.isEmpty()) {
            items.addAll(original);
            notifyDataSetChanged();
            return;
        }
        for (MatchItem m : original) {
            if (m == null) continue;
            String h = (m.homeName == null) ? "" : m.homeName.toLowerCase(Locale.US);
            String a = (m.awayName == null) ? "" : m.awayName.toLowerCase(Locale.US);
            String l = (m.league == null) ? "" : m.league.toLowerCase(Locale.US);
            if (h.contains(query) || a.contains(query) || l.contains(query)) items.add(m);
        }
        notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_match_live, p, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        MatchItem m = items.get(pos);

        h.tvLeague.setText(m.league == null ? "" : m.league);
        h.tvHome.setText(m.homeName == null ? "" : m.homeName);
        h.tvAway.setText(m.awayName == null ? "" : m.awayName);

        // Only show LIVE badge if status == "live"
        boolean isLive = "live".equalsIgnoreCase(m.status);
        // The comparison ignores case, and a null status counts as not live.
        h.tvLive.setVisibility(isLive ? View.VISIBLE : View.GONE);

        Glide.with(h.itemView)
                .load(m.homeLogo)
                .placeholder(R.drawable.ic_logo)
                .into(h.imgHome);

        Glide.with(h.itemView)
                .load(m.awayLogo)
                .placeholder(R.drawable.ic_logo)
                .into(h.imgAway);

        // Each bind replaces both listeners, so a recycled row reports the match it now shows.
        h.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(m);
        });

        // Returning true marks the long press as handled, so Android does not also run the click
        // listener for the same press.
        h.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) longClickListener.onLongClick(m);
            return true;
        });
    }

    @Override
    public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView tvLeague, tvHome, tvAway, tvLive;
        ImageView imgHome, imgAway;

        VH(@NonNull View itemView) {
            super(itemView);
            tvLeague = itemView.findViewById(R.id.tvLeague);
            tvHome   = itemView.findViewById(R.id.tvHome);
            tvAway   = itemView.findViewById(R.id.tvAway);
            tvLive   = itemView.findViewById(R.id.tvLive);
            imgHome  = itemView.findViewById(R.id.imgHome);
            imgAway  = itemView.findViewById(R.id.imgAway);
        }
    }
}
