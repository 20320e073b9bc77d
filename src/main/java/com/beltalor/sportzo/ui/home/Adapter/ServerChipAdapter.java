/*
 * Shows stream sources as text chips and highlights the one at the selected index. submit resets
 * the selection to the first chip, setSelected moves it and rebinds just the old and new chips,
 * and a tap reports the source and its position to the listener given at construction. The tap
 * does not itself move the highlight.
 */
package com.beltalor.sportzo.ui.home.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.model.StreamSource;

import java.util.ArrayList;
import java.util.List;

public class ServerChipAdapter extends RecyclerView.Adapter<ServerChipAdapter.VH> {

    public interface OnServerClick { void onClick(StreamSource s, int position); }

    private final List<StreamSource> items = new ArrayList<>();
    /**
     * Index of the highlighted chip; only the chip background changes with it.
     */
    private int selected = 0;
    private final OnServerClick listener;

    public ServerChipAdapter(OnServerClick l) { this.listener = l; }

    public void submit(List<StreamSource> list) {
        items.clear();
        if (list != null) items.addAll(list);
        selected = 0;
        notifyDataSetChanged();
    }

    public void setSelected(int pos) {
        int old = selected;
        selected = pos;
        notifyItemChanged(old);
        notifyItemChanged(selected);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server_chip, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        StreamSource s = items.get(pos);
        // Unnamed sources are labelled by their 1-based place in the list, so the first becomes
        // "Server 1".
        h.tvChip.setText(s.name != null ? s.name : ("Server " + (pos + 1)));

        boolean isSel = pos == selected;
        h.tvChip.setBackgroundResource(
                isSel ? R.drawable.bg_server_chip_selected
                        : R.drawable.bg_server_chip_unselected
        );

        h.itemView.setOnClickListener(v -> {
            // pos is the position captured when this chip was last bound.
            if (listener != null) listener.onClick(s, pos);
        });
    }

    @Override
    public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView tvChip;
        VH(@NonNull View itemView) {
            super(itemView);
            tvChip = itemView.findViewById(R.id.tvChip);
        }
    }
}
