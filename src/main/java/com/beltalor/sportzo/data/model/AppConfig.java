/*
 * Plain holder for the config endpoint's reply: an ads flag and a banner text.
 */
package com.beltalor.sportzo.data.model;

public class AppConfig {
    public boolean adsEnabled;
    public String bannerText;
}
