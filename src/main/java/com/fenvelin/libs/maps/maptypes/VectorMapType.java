/*
 * Base for vector map types, each of which must supply a style URL.
 */
package com.fenvelin.libs.maps.maptypes;

import com.fenvelin.libs.maps.libs.VectorProvider;

public abstract class VectorMapType extends BaseMapType implements VectorProvider{

	public abstract String getStyleUrl() ;

}
