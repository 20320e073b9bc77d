/*
 * Envelope for the channel streams call: a status flag plus the list of streams. data stays null
 * when the JSON has no data key.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelStreamResponse {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<ChannelStream> data;

    public boolean isStatus() {
        return status;
    }

    public List<ChannelStream> getData() {
        return data;
    }
}
