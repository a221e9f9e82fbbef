package com.fenvelin.libs.maps.layers.util;

/**
 * Places decorations along a line, each made by a LayerFactory.
 */
public interface LineDecoratorFactory {
}
