/*
 * Raster map type whose tile URLs come from a style, given as JSON text or already parsed. For a
 * requested zoom, the first raster layer covering it selects a source. That source's first tile
 * template is then filled with x, y and zoom according to its scheme.
 */
package com.fenvelin.libs.maps.maptypes;

import com.fenvelin.libs.stylejson.Layer;
import com.fenvelin.libs.stylejson.Source;
import com.fenvelin.libs.stylejson.Style;

import java.util.List;

public class StyledRasterMapType extends RasterDownloadableMapType {
	private Style mStyle;
	public StyledRasterMapType(String name, String styleJsonText) {
		this(name, Style.fromJson(styleJsonText));
	}
	public StyledRasterMapType(String name, Style style) {
		super(name);
		mStyle = style;
	}
	
	@Override
	public String getMapTileURL(int x, int y, int zoom) {
		Source source = getStyleSourceForZoomLevel(zoom);
		// A null return also occurs when the chosen source has no tile templates.
		if(source == null) return null;
		String[] tiles = source.getTiles();
		if(tiles!=null && tiles.length>0){
			// Only the first template is used; any others in the array are ignored.
			String urlscheme = tiles[0];
			return formatUrl(source.getScheme(), urlscheme, x, y, zoom);
		}else return null;
		
	}

	private Source getStyleSourceForZoomLevel(int pZoomLevel) {
		List<Layer> layers = mStyle.getLayers();
		for (Layer layer : layers) {
			// Layers are scanned in style order, so the first covering raster layer wins even when
			// a later one also covers the zoom.
			if(!layer.getType().equals("raster")) continue;
			// A raster layer with neither bound serves every zoom level.
			if(layer.getMinZoom() == null && layer.getMaxZoom() == null) return mStyle.getSources().get(layer.getSource());
			// Both bounds are inclusive: a layer with minzoom 5 and maxzoom 10 serves zooms 5
			// through 10, and a missing bound is open on that side.
			if((layer.getMaxZoom() == null || pZoomLevel <= layer.getMaxZoom()) && (layer.getMinZoom() == null || pZoomLevel >= layer.getMinZoom())) return mStyle.getSources().get(layer.getSource());
		}
		// Null when no raster layer covers the zoom: that zoom has no tile URL.
		return null;
	}
	
	private static String formatUrl(String scheme, String urlscheme, int x, int y, int z) {
		// Schemes other than xyz and tms return the template unchanged, placeholders included.
		if(scheme.equals("xyz")){
			urlscheme = urlscheme.replace("{x}", ""+x);
			urlscheme = urlscheme.replace("{y}", ""+y);
			urlscheme = urlscheme.replace("{z}", ""+z);
			
		}else if(scheme.equals("tms")){
			// TMS counts rows from the bottom. At zoom 3, tilesPerAxis = 8, so y = 2 becomes 8 - 2 - 1 =
			// 5, and x = 9 wraps to 1.
			int tilesPerAxis = 1 << z;
			urlscheme = urlscheme.replace("{x}", ""+(x%tilesPerAxis));
			urlscheme = urlscheme.replace("{y}", ""+(tilesPerAxis-y-1));
			urlscheme = urlscheme.replace("{z}", ""+z);
		}
		return urlscheme;
	}
	@Override
	public String getHttpAgent() {
		return null;
	}

}
