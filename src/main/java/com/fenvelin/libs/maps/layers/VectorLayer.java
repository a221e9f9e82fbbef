package com.fenvelin.libs.maps.layers;

/**
 * The older name of ObjectLayer, kept by the layers that extend it.
 */
public class VectorLayer extends ObjectLayer {
}
