/*
 * Shows categories as round chips with an icon, a name and a count badge, one of which is drawn as
 * selected. selectedPosition is the shared state: binding styles the chip at that index, and a tap
 * or setSelectedPosition moves it and rebinds only the old and new chips. submit keeps the
 * selection across reloads unless it falls past the new end. The listener is fixed at construction
 * and receives the category along with its position.
 */
package com.beltalor.sportzo.ui.home.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.VH> {

    public interface OnChipClick {
        void onClick(Category category, int position);
    }

    private final List<Category> items = new ArrayList<>();
    /**
     * Index into items of the highlighted chip, starting on the first; submit sets it back to 0
     * when the list shrinks past it, so selection 5 with a new list of 3 becomes 0.
     */
    private int selectedPosition = 0;
    private final OnChipClick listener;

    public ChipAdapter(OnChipClick listener) {
        this.listener = listener;
    }

    public void submit(List<Category> data) {
        items.clear();
        if (data != null) items.addAll(data);
        // A null category from the server has nothing to show.
        items.removeAll(Collections.singleton(null));

        if (selectedPosition >= items.size()) {
            selectedPosition = 0;
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_chip, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        Category c = items.get(pos);

        h.tvName.setText(c.name);

        // ✅ Badge logic (count > 0 => show)
        h.tvBadge.setText(String.valueOf(c.count));
        h.tvBadge.setVisibility(c.count > 0 ? View.VISIBLE : View.GONE);

        // ✅ Logo / Icon
        if (c.iconUrl != null && !c.iconUrl.isEmpty()) {
            // A null or empty icon URL skips Glide and sets the bundled icon directly.
            Glide.with(h.itemView)
                    .load(c.iconUrl)
                    .placeholder(R.drawable.ic_all)
                    .into(h.imgIcon);
        } else {
            h.imgIcon.setImageResource(R.drawable.ic_all);
        }

        // ✅ Selected style + small pop effect
        boolean isSelected = pos == selectedPosition;
        h.circleRoot.setBackgroundResource(
                isSelected ? R.drawable.bg_chip_selected : R.drawable.bg_circle_unselected
        );

        h.tvName.setTextColor(
                ContextCompat.getColor(
                        h.itemView.getContext(),
                        isSelected ? R.color.accent2 : R.color.text
                )
        );

        // Each bind sets the scale explicitly, because a recycled holder keeps the scale of the
        // chip it last showed.
        h.circleRoot.setScaleX(isSelected ? 1.08f : 1.0f);
        h.circleRoot.setScaleY(isSelected ? 1.08f : 1.0f);

        // ✅ Click
        View.OnClickListener clickListener = v -> {
            // The position is read at tap time rather than taken from pos, so it stays right after
            // items move; NO_POSITION means the holder is no longer tied to an item, and the tap
            // is ignored.
            int adapterPos = h.getAdapterPosition();
            if (adapterPos == RecyclerView.NO_POSITION) return;

            int old = selectedPosition;
            selectedPosition = adapterPos;

            // Both chips are rebound so the old one loses its style and the new one gains it;
            // tapping the already selected chip makes both calls hit the same index.
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);

            // Pops the tapped chip to 1.12 with an overshoot, then settles it at 1.08, the
            // selected scale that binding also sets.
            h.circleRoot.animate()
                    .scaleX(1.12f)
                    .scaleY(1.12f)
                    .setDuration(120)
                    .setInterpolator(new OvershootInterpolator())
                    .withEndAction(() -> h.circleRoot.animate()
                            .scaleX(1.08f)
                            .scaleY(1.08f)
                            .setDuration(80)
                            .start())
                    .start();

            if (listener != null)
                listener.onClick(items.get(adapterPos), adapterPos);
        };

        // The same handler goes on the chip's child views too, so a tap anywhere in the chip
        // selects it.
        h.itemView.setOnClickListener(clickListener);
        h.circleRoot.setOnClickListener(clickListener);
        h.tvName.setOnClickListener(clickListener);
        h.imgIcon.setOnClickListener(clickListener);
        h.tvBadge.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int pos) {
        // Out-of-range positions are ignored and the selection stays as it was.
        if (pos < 0 || pos >= items.size()) return;
        int old = selectedPosition;
        selectedPosition = pos;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    static class VH extends RecyclerView.ViewHolder {
        FrameLayout circleRoot;
        TextView tvBadge, tvName;
        ImageView imgIcon;

        VH(@NonNull View itemView) {
            super(itemView);
            circleRoot = itemView.findViewById(R.id.circleRoot);
            tvBadge = itemView.findViewById(R.id.tvBadge);
            tvName = itemView.findViewById(R.id.tvName);
            imgIcon = itemView.findViewById(R.id.imgIcon);
        }
    }
}
