/*
 * Gson model for one highlight entry. Its public fields are named exactly like the camelCase JSON
 * keys: both teams with their logos, a video URL, and a date kept as text.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

public class HighlightItem {
    @SerializedName("id") public int id;
    @SerializedName("title") public String title;

    @SerializedName("homeName") public String homeName;
    @SerializedName("homeLogo") public String homeLogo;

    @SerializedName("awayName") public String awayName;
    @SerializedName("awayLogo") public String awayLogo;

    @SerializedName("videoUrl") public String videoUrl;
    @SerializedName("date") public String date;
}
