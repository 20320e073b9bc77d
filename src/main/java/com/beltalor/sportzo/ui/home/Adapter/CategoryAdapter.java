/*
 * Shows a list of categories as name-and-image rows, with text search over the names. submit loads
 * the full set into both a master list and a visible list, filter rebuilds only the visible list
 * from the master, and binding reads the visible one. Taps go to a listener that can be set or
 * swapped at any time, since each click reads the field when it happens.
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
import com.beltalor.sportzo.data.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.VH> {
    public interface OnClick { void onClick(Category c); }

    /**
     * Rows currently shown; after filter this is a subset of original, in the same order.
     */
    private final List<Category> items = new ArrayList<>();
    /**
     * Full list from the last submit, the source that every filter starts from.
     */
    private final List<Category> original = new ArrayList<>();
    private OnClick listener;

    public void setOnClick(OnClick cb) { this.listener = cb; }

    /**
     * Replaces both lists, so any active filter is dropped. Null data leaves the adapter empty,
     * and null entries, which have nothing to show, are left out.
     */
    public void submit(List<Category> data) {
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
        // Query and names are both trimmed and lower-cased, so " FOOT " matches a category named
        // "Football"; an empty or null query restores the whole list.
        String query = (q == null) ? "" : q.trim().toLowerCase(Locale.US);
        items.clear();
        if (query.isEmpty()) {
            items.addAll(original);
        } else {
            for (Category c : original) {
                if (c == null) continue;
                String name = safe(c.name).toLowerCase(Locale.US);
                if (name.contains(query)) items.add(c);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        Category c = items.get(position);
        h.tvName.setText(safe(c.name));

        // The "image" field is read reflectively; it stays "" if it cannot be read
        String url = "";
        try {
            // A value that is not a String also ends in the catch, through the ClassCastException
            // from the cast.
            url = (String) Category.class.getField("image").get(c);
        } catch (Exception ignored) {}

        Glide.with(h.itemView)
                .load(url)
                .placeholder(R.drawable.ic_logo)
                .into(h.img);

        // The listener field is read at tap time, so a listener set after binding still receives
        // clicks.
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onClick(c);
        });
    }

    @Override
    public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView img;
        TextView tvName;
        VH(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Null becomes empty and other strings are trimmed, so both display and matching ignore
     * surrounding spaces.
     */
    private String safe(String s) { return s == null ? "" : s.trim(); }
}
