/*
 * Wraps the banner feed's JSON, whose items sit under the key objects.
 */
package com.obrenex.mdtimes.model;

import java.util.List;

public class BannerList {
    public List<Banner> objects;
}
