/*
 * Read-only channel category that Gson fills through its private fields. logo_url in the JSON maps
 * to logoUrl, and absent fields stay null or zero.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A TV channel category from channel_categories.php.
 */
public class ChannelCategory {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("logo_url")
    private String logoUrl;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getLogoUrl() { return logoUrl; }
}
