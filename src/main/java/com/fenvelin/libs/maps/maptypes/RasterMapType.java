package com.fenvelin.libs.maps.maptypes;

/**
 * A base map made of image tiles.
 */
public abstract class RasterMapType extends BaseMapType {

	/** The bytes of tile x, y at zoom z, or null when there is none. */
	public abstract byte[] tileLoad(int x, int y, int z);

	/** True when the bytes are a PNG, JPEG or GIF image. */
	public boolean checkTile(byte[] data) {
		if (data == null || data.length < 4) return false;
		boolean png = (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		boolean jpeg = (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
		boolean gif = data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
		return png || jpeg || gif;
	}
}
