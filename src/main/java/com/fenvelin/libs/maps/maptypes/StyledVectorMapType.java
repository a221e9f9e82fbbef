/*
 * Downloadable vector map type holding a style and the URL it came from. The style is given as
 * JSON text, as a parsed Style, or taken from a StyledDownloadableVectorLayer with a grey
 * background layer added. It also carries an optional country mask string and estimates download
 * size from area.
 */
package com.fenvelin.libs.maps.maptypes;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.layers.StyledDownloadableVectorLayer;
import com.fenvelin.libs.stylejson.Layer;
import com.fenvelin.libs.stylejson.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StyledVectorMapType extends VectorDownloadableMapType {

	private final Style mStyle;
	private final String mStyleUrl;
	private String mCountryMask;

	public StyledVectorMapType(String name, String styleJsonText, String styleUrl) {
		this(name, Style.fromJson(styleJsonText), styleUrl);
	}
	public StyledVectorMapType(String pName, Style style, String styleUrl) {
		mName = pName;
		mStyle = style;
		mStyleUrl = styleUrl;
	}

	public StyledVectorMapType(StyledDownloadableVectorLayer vectorLayer) {
		mStyle = new Style(vectorLayer.getStyle());
		
		// The layers are copied into a new list before insertion, so the list returned by
		// getLayers is not modified.
		List<Layer> layers = new ArrayList<>(mStyle.getLayers());
		Layer background = new Layer();
		background.setId("layer-background");
		background.setType("background");
		HashMap<String, Object> paint = new HashMap<>();
		paint.put("background-color", "#DDDDDD");
		background.setPaint(paint);
		// Index 0 makes the background the first style layer, drawn beneath all others.
		layers.add(0, background);
		mStyle.setLayers(layers);
		
		mStyleUrl = vectorLayer.getStyleUrl();
		mName = vectorLayer.getName();
	}
	
	public Style getStyle() {
		return mStyle;
	}

	@Override
	public String getStyleUrl() {
		return mStyleUrl;
	}

	public void setCountryMask(String countryMask) {
		mCountryMask = countryMask;
	}
	public String getCountryMask() {
		return mCountryMask;
	}

	@Override
	public long estimateSize(BBOX bb) {
		// A bounding box is sized through its area in km2, so both overloads share one rate.
		return estimateSize(bb.getAreaKm2());
	}

	@Override
	public long estimateSize(double sizeKm2) {
		// At 27750 bytes per km2, 900 km2 gives 24,975,000 bytes; the cast truncates any fraction.
		return (long) (sizeKm2*27750); //Environ 25MB pour 900km2
	}
}
