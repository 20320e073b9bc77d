/*
 * Shows channels as tiles built from item_channel and loads logos with Glide. Taps and long
 * presses go to two optional listeners, and the list is used by reference, so callers notify the
 * adapter after changing it.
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
import com.beltalor.sportzo.data.model.ChannelItem;

import java.util.List;

/**
 * Channel tiles with logo and name. A tap and a long press each report the bound channel.
 */
public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.VH> {

    public interface OnChannelClick { void onClick(ChannelItem channel); }
    public interface OnChannelLongClick { void onLongClick(ChannelItem channel); }

    private final List<ChannelItem> items;
    private final OnChannelClick clickListener;
    private final OnChannelLongClick longClickListener;

    public ChannelsAdapter(List<ChannelItem> items, OnChannelClick click, OnChannelLongClick longClick) {
        this.items = items;
        this.clickListener = click;
        this.longClickListener = longClick;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        ChannelItem c = items.get(position);
        h.tvName.setText(c.getName() == null ? "" : c.getName());

        // The placeholder shows while the logo loads and stays when the logo URL is null.
        Glide.with(h.itemView)
                .load(c.getLogoUrl())
                .placeholder(R.drawable.ic_logo)
                .into(h.imgLogo);

        // Both listeners capture the channel bound here and may be null, in which case that
        // gesture is ignored.
        h.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(c);
        });
        h.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) longClickListener.onLongClick(c);
            // Returning true consumes the long press, so releasing the finger never also fires the
            // click listener, even when no long-click listener is set.
            return true;
        });
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Looks up the logo and name views once per holder, so each later bind reuses them instead of
     * searching the layout again.
     */
    static class VH extends RecyclerView.ViewHolder {
        ImageView imgLogo;
        TextView tvName;
        VH(@NonNull View itemView) {
            super(itemView);
            imgLogo = itemView.findViewById(R.id.imgLogo);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
