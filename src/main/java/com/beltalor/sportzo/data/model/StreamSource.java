/*
 * Holder for one playable source of a match: its URL and type, an optional license URL and DRM
 * token, and values for request headers.
 */
package com.beltalor.sportzo.data.model;

public class StreamSource {
    public int id;
    public int matchId;
    public String name;
    public String type;
    public String url;
    public String licenseUrl;

    // fields for HTTP headers
    public String userAgent;
    public String referer;
    public String origin;
    public String authToken;

    public String drmToken;
}
