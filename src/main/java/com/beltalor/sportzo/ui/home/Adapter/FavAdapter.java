/*
 * Shows matches as rows with league, team names, team logos and a start time reformatted for
 * display. submit replaces the whole list, and the rows have no click handling.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.VH>{

    private final List<MatchItem> items=new ArrayList<>();

    public void submit(List<MatchItem> list){
        items.clear();
        if(list!=null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p,int vt){
        View v= LayoutInflater.from(p.getContext()).inflate(R.layout.item_fav_match,p,false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h,int pos){
        MatchItem m=items.get(pos);

        h.tvLeague.setText(m.league!=null?m.league:"");
        h.tvHome.setText(m.homeName!=null?m.homeName:"");
        h.tvAway.setText(m.awayName!=null?m.awayName:"");

        h.tvTime.setText(formatTime(m.matchTime));

        Glide.with(h.itemView).load(m.homeLogo).into(h.imgHome);
        Glide.with(h.itemView).load(m.awayLogo).into(h.imgAway);
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text into a 12-hour time with AM or PM, two spaces, then
     * day/month/year, so a value at 18:30 shows as 06:30 PM followed by the date. Blank input
     * yields "", and input that does not parse comes back unchanged.
     */
    private String formatTime(String raw){
        if(raw==null || raw.trim().isEmpty()) return "";

        try{
            // The formatters are built on each call, so no SimpleDateFormat instance is shared
            // between calls; Locale.US keeps the AM/PM marker and digits fixed whatever the device
            // language is.
            SimpleDateFormat in=
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            SimpleDateFormat out=
                    new SimpleDateFormat("hh:mm a  dd/MM/yyyy", Locale.US);

            // parse reads from the start of the text and stops once the pattern is filled, so
            // characters after the seconds are ignored.
            Date d=in.parse(raw.trim());

            return (d!=null)?out.format(d):raw;

        }catch (Exception e){
            return raw;
        }
    }

    @Override public int getItemCount(){return items.size();}

    static class VH extends RecyclerView.ViewHolder{

        TextView tvLeague,tvTime,tvHome,tvAway;
        ImageView imgHome,imgAway;

        VH(@NonNull View v){
            super(v);
            tvLeague=v.findViewById(R.id.tvLeague);
            tvTime=v.findViewById(R.id.tvTime);
            tvHome=v.findViewById(R.id.tvHome);
            tvAway=v.findViewById(R.id.tvAway);
            imgHome=v.findViewById(R.id.imgHome);
            imgAway=v.findViewById(R.id.imgAway);
        }
    }
}
