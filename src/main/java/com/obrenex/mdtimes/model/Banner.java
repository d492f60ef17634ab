/*
 * Holds one banner's page address and image address from the backend's JSON.
 */
package com.obrenex.mdtimes.model;

public class Banner {
    public String URL;
    public String titleImageURL;
}
