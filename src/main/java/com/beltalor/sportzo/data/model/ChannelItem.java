/*
 * Read-only channel record that Gson fills into private fields and exposes through getters.
 * logo_url maps to logoUrl, and any field missing from the JSON stays null, or zero for id.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A TV channel from channels.php. status is "live" or "offline".
 */
public class ChannelItem {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;
    @SerializedName("logo_url")
    private String logoUrl;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getStatus() { return status; }
    public String getLogoUrl() { return logoUrl; }
}
