/*
 * Holds one shared constant, the backend base URL string baseurl.
 */
package com.obrenex.mdtimes;

public class Constants {
    public static final String baseurl = "http://news.example:9615";
}
