package com.fenvelin.libs.stylejson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map style document (Mapbox GL style JSON): its sources by name and its layers in drawing
 * order. Unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Style {

    private List<Layer> layers = new ArrayList<>();
    private Map<String, Source> sources = new HashMap<>();

    public static Style fromJson(String json) {
        try {
            return new ObjectMapper().readValue(json, Style.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a style document", e);
        }
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public void setLayers(List<Layer> layers) {
        this.layers = layers;
    }

    public Map<String, Source> getSources() {
        return sources;
    }

    public void setSources(Map<String, Source> sources) {
        this.sources = sources;
    }
}
