/*
 * Declares the read-only view of a catalog entry: identity, title, icons, location, author,
 * creation and edit dates, region, favorite and free-access flags and visibility, passed around as
 * a Parcelable.
 */
package com.belveria.data;

import android.location.Location;
import android.os.Parcelable;

import java.util.Date;

public interface CatalogObject extends Parcelable, Browsable, Cloneable, Sharable {
	  public String getDefaultIconUrl();
	  public long getID();
	  public String getTitle();
	  public String getIconUrl();
	  public Location getLocation();
	  public CatalogObjectOwner getAuthor();
	  public Date getCreationDate();
	  public Date getEditionDate();
		public String getRegion();
		public boolean isFavorite();
		public boolean isOnFreeAccess();
		public String getVisibility();
}
