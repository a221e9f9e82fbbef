/*
 * A Jackson bean for one entry of a style's layers array. The JSON names "minzoom" and "maxzoom"
 * are mapped onto camel-case fields, and unknown members are ignored.
 */
package com.fenvelin.libs.stylejson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * A style layer: its type ("raster", "fill", "line", ...), its source, the zoom range it shows at
 * (null bound: open) and its paint properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Layer {

    private String id;
    private String type;
    private String source;
    /**
     * The zoom bounds are boxed Doubles, so an absent bound stays null instead of becoming 0,
     * which would be a real zoom level.
     */
    @JsonProperty("minzoom")
    private Double minZoom;
    @JsonProperty("maxzoom")
    private Double maxZoom;
    /**
     * Paint properties are kept as raw name-to-value pairs, with values left as Jackson produced
     * them: strings, numbers, lists or nested maps.
     */
    private HashMap<String, Object> paint;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public Double getMinZoom() { return minZoom; }
    public void setMinZoom(Double minZoom) { this.minZoom = minZoom; }
    public Double getMaxZoom() { return maxZoom; }
    public void setMaxZoom(Double maxZoom) { this.maxZoom = maxZoom; }
    public HashMap<String, Object> getPaint() { return paint; }
    public void setPaint(HashMap<String, Object> paint) { this.paint = paint; }
}
