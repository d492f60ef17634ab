/*
 * Wraps a news feed's JSON, whose stories sit under the key objects.
 */
package com.obrenex.mdtimes.model;

import java.util.List;

public class NewsList {
    public List<News> objects;
}
