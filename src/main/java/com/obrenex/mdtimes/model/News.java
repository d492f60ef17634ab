package com.obrenex.mdtimes.model;

/**
 * One story of a news or headline feed, filled by Gson from the backend's JSON.
 */
public class News {
    public String URL;
    public String title;
    public String description;
    public String titleImageURL;
}
