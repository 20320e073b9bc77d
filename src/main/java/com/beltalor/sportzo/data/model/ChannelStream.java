/*
 * Gson model for one stream of a channel. It maps snake_case JSON keys such as stream_url onto
 * camelCase fields that are read only through getters. Besides the URL and type it carries the
 * referer, origin, user agent and auth token values. A missing key leaves the field null, or 0 for
 * id.
 */
package com.beltalor.sportzo.data.model;

import com.google.gson.annotations.SerializedName;

public class ChannelStream {
    @SerializedName("id")
    private int id;
    @SerializedName("label")
    private String label;
    @SerializedName("stream_url")
    private String streamUrl;
    @SerializedName("stream_type")
    private String streamType;
    @SerializedName("referer")
    private String referer;
    @SerializedName("origin")
    private String origin;
    @SerializedName("user_agent")
    private String userAgent;


    @SerializedName("auth_token")
    private String authToken;

    public int getId() { return id; }
    public String getLabel() { return label; }
    public String getStreamUrl() { return streamUrl; }
    public String getStreamType() { return streamType; }
    public String getReferer() { return referer; }
    public String getOrigin() { return origin; }
    public String getUserAgent() { return userAgent; }

    public String getAuthToken() { return authToken; }
}
