/*
 * Shows highlight entries as rows with a title, a date string, both team names and both team
 * logos, and passes the tapped entry to the listener given at construction. submit replaces the
 * whole list each time.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.model.HighlightItem;

import java.util.ArrayList;
import java.util.List;

public class HighlightsAdapter extends RecyclerView.Adapter<HighlightsAdapter.VH> {

    public interface OnClick { void onClick(HighlightItem item); }

    private final List<HighlightItem> list = new ArrayList<>();
    private final OnClick onClick;

    public HighlightsAdapter(OnClick onClick) {
        this.onClick = onClick;
    }

    public void submit(List<HighlightItem> data) {
        list.clear();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_highlight, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        HighlightItem it = list.get(pos);

        h.tvTitle.setText(it.title == null ? "" : it.title);
        // The date text is shown as stored, without reformatting; null text fields show as empty.
        h.tvDate.setText(it.date == null ? "" : it.date);

        h.tvHome.setText(it.homeName == null ? "" : it.homeName);
        h.tvAway.setText(it.awayName == null ? "" : it.awayName);

        // The same logo drawable stands in while loading and when loading fails, and
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
        // scrolling back to a row does not refetch it.
        Glide.with(h.itemView.getContext()).load(it.homeLogo)
                .placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(h.imgHome);

        Glide.with(h.itemView.getContext()).load(it.awayLogo)
                .placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(h.imgAway);

        // The entry is captured at bind time and each rebind replaces the listener, so a recycled
        // row reports the entry it now shows.
        h.itemView.setOnClickListener(v -> {
            if (onClick != null) onClick.onClick(it);
        });
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDate, tvHome, tvAway;
        ImageView imgHome, imgAway;

        VH(@NonNull View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvDate  = v.findViewById(R.id.tvDate);
            tvHome  = v.findViewById(R.id.tvHome);
            tvAway  = v.findViewById(R.id.tvAway);
            imgHome = v.findViewById(R.id.imgHome);
            imgAway = v.findViewById(R.id.imgAway);
        }
    }

    @Override public int getItemCount() { return list.size(); }
}
