/*
 * Update config reply, with fields named exactly like its JSON keys. force_update is an int, and
 * UpdateHelper treats it as forced only when it equals 1.
 */
package com.beltalor.sportzo.data.model;

public class UpdateConfig {
    public boolean ok;
    public int latest_version_code;
    public String latest_version_name;
    public String update_url;
    public int force_update;
    public String title;
    public String message;
    public String points;
    public String website_url;
    public boolean active;
}
