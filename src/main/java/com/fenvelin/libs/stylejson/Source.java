package com.fenvelin.libs.stylejson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A style source: its tile URL templates and their row order ("xyz" from the top, "tms" from the
 * bottom).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Source {

    private String type;
    private String[] tiles;
    private String scheme = "xyz";

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String[] getTiles() { return tiles; }
    public void setTiles(String[] tiles) { this.tiles = tiles; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
}
