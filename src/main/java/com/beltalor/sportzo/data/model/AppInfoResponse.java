/*
 * Plain holder for the app info reply: a success flag plus several text fields.
 */
package com.beltalor.sportzo.data.model;

public class AppInfoResponse {
    public boolean ok;
    public String update;
    public String notice;
    public String join;
    public String email;
    public String share;
    public String copyright;
}
