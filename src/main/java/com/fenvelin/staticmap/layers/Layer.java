package com.fenvelin.staticmap.layers;

/**
 * A layer of a static map (a map drawn once into an image rather than shown live).
 */
public interface Layer {
}
