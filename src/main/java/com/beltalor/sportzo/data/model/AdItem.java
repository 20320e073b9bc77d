/*
 * Holds one ad entry parsed by Gson, with each field filled from the JSON key named in its
 * SerializedName annotation.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

public class AdItem {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("adCode")
    public String adCode;

    @SerializedName("linkUrl")
    public String linkUrl;

    @SerializedName("sortOrder")
    public int sortOrder;
}
