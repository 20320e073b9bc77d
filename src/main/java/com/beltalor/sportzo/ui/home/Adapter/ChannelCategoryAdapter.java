/*
 * Binds channel categories to tiles that reuse the category tile layout, loads each logo with
 * Glide, and passes taps to a listener supplied by the caller.
 */
package com.beltalor.sportzo.ui.home.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.model.ChannelCategory;

import java.util.List;

/**
 * Channel category tiles with logo and name, in item_category through CategoryAdapter's view
 * holder. A click reports the bound category.
 */
public class ChannelCategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.VH> {

    public interface OnClick { void onClick(ChannelCategory item); }

    /**
     * Kept by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private final List<ChannelCategory> items;
    private final OnClick listener;

    public ChannelCategoryAdapter(List<ChannelCategory> items, OnClick listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryAdapter.VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.VH h, int position) {
        ChannelCategory c = items.get(position);
        h.tvName.setText(c.getName() == null ? "" : c.getName());

        // Glide is tied to the tile view, and the placeholder fills the tile while the logo loads
        // and when the logo URL is null.
        Glide.with(h.itemView)
                .load(c.getLogoUrl())
                .placeholder(R.drawable.ic_logo)
                .into(h.img);

        // The lambda captures the category bound at this position, so a click reports that item.
        // With a null listener, clicks do nothing.
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onClick(c);
        });
    }

    @Override
    public int getItemCount() { return items.size(); }
}
