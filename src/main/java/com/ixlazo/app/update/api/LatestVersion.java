/*
 * Plain public fields describing one bundle version, which UpdateUtils compares and stores;
 * modificationTime may be null.
 */
package com.ixlazo.app.update.api;

import java.util.Date;

public class LatestVersion {
    public long configurationId;
    public String url;
    public String hash;
    public boolean critical;
    public String screenDensity;
    public int apiVersion;
    public Date modificationTime;
}
