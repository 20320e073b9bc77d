/*
 * Plain data holder that Gson fills by the serialized names. The constructor lets code build one
 * directly with all four values, and a count missing from the JSON stays 0.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A match category from categories.php. count is the number of its matches, shown as the chip
 * badge.
 */
public class Category {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("iconUrl")
    public String iconUrl;

    @SerializedName("count")
    public int count;

    public Category(int id, String name, String iconUrl, int count) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.count = count;
    }
}
