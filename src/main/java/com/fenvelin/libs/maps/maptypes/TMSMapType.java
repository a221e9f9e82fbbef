package com.fenvelin.libs.maps.maptypes;

public class TMSMapType extends RasterDownloadableMapType{
	public final static String STRING_REPLACEMENT_Z = "<<DYN_Z>>";
	public final static String STRING_REPLACEMENT_Y = "<<DYN_Y>>";
	public final static String STRING_REPLACEMENT_X = "<<DYN_X>>";
	public final static String STRING_REPLACEMENT_YTMS = "<<DYN_YTMS>>";
	public final static String STRING_REPLACEMENT_XTMS = "<<DYN_XTMS>>";
	
	protected String mUrlScheme;
	protected String mHttpAgent = null;
	protected int extrapolatedMaxZoom = 21;

	/**
	 * 
	 * @param urlScheme : tile URL containing the <<DYN_Z>>, <<DYN_X>>, <<DYN_Y>> (or <<DYN_XTMS>>, <<DYN_YTMS>>) placeholders
	 * @param pName : name of the map type
	 */
	public TMSMapType(String urlScheme, String pName) {
		super(pName);
		mUrlScheme = buildUrlScheme(urlScheme);
	}
	public void setHttpAgent(String pHttpAgent){
		mHttpAgent = pHttpAgent;
	}
	@Override
	public String getHttpAgent() { return mHttpAgent; }

	/**
	 * Strips the angle brackets, so placeholders become bare DYN_ tokens.
	 */
	private String buildUrlScheme(String pUrlScheme){
		String result = pUrlScheme;
		result = result.replace(STRING_REPLACEMENT_Z, "DYN_Z");
		result = result.replace(STRING_REPLACEMENT_Y, "DYN_Y");
		result = result.replace(STRING_REPLACEMENT_X, "DYN_X");
		result = result.replace(STRING_REPLACEMENT_YTMS, "DYN_YTMS");
		result = result.replace(STRING_REPLACEMENT_XTMS, "DYN_XTMS");
		
		return result;
	}

	@Override
	public String getMapTileURL(int pTileX, int pTileY, int pTileZoom) {
		String result = mUrlScheme;
		
		//Z
		result = result.replace("DYN_Z", ""+pTileZoom);
		
		//X - Y
		if(result.contains("DYN_XTMS") || result.contains("DYN_YTMS")) {
			// At zoom 4, tilesPerAxis = 16: x = 17 becomes 1, and y = 3 becomes 16 - 3 - 1 = 12.
			int tilesPerAxis = 1 << pTileZoom;
			result = result.replace("DYN_XTMS", ""+(pTileX%tilesPerAxis));
			result = result.replace("DYN_YTMS", ""+((tilesPerAxis-pTileY-1)));
		}
		// Plain placeholders, also the unflipped axis of a template that flips only one.
		result = result.replace("DYN_X", ""+pTileX);
		result = result.replace("DYN_Y", ""+pTileY);
		
		return result;
	}
}
