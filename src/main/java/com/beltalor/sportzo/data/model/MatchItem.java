/*
 * Gson model for one match: team names and logos, the time, league and status as text, and a
 * channel id. The time field has no annotation, so Gson fills it from a key named literally time.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

public class MatchItem {

    @SerializedName("id")
    public int id;

    @SerializedName("homeName")
    public String homeName;

    @SerializedName("awayName")
    public String awayName;

    @SerializedName("homeLogo")
    public String homeLogo;

    @SerializedName("awayLogo")
    public String awayLogo;

    @SerializedName("matchTime")
    public String matchTime;

    @SerializedName("league")
    public String league;

    @SerializedName("status")
    public String status;

    @SerializedName("channelId")
    public int channelId;

    public int time;
}
