/*
 * Holds the colours and line width used to draw a trail and its pin. Factories fill them from app
 * preferences for the trail, GPS and record styles.
 */
package com.belveria.maps.layers.drawing;

import android.graphics.Color;

import com.fenvelin.libs.app.App;
import com.belveria.R;

public class TrailStyle {
	public int trailCenterColor = Color.BLUE;
	public int trailOutlineColor = Color.WHITE;
	public float trailWidth = 4f;
	
	public int pinColor = Color.BLUE;

	public static TrailStyle fromTrailPreferences()
	{
		final TrailStyle trailStyle = new TrailStyle();
		
		trailStyle.trailCenterColor = App.getPreferences().getInt("app.display.map.trailColor", App.getGlobalResources().getColor(R.color.colorAccent));
		trailStyle.trailOutlineColor = Color.argb(183, 226, 255, 6);
		// Width is stored as a string preference and parsed, so a non-integer value throws
		// NumberFormatException; the pin reads the same colour key as the line.
		trailStyle.trailWidth = Integer.parseInt(App.getPreferences().getString("app.display.map.trailWidth", "4"));
		
		trailStyle.pinColor = App.getPreferences().getInt("app.display.map.trailColor", App.getGlobalResources().getColor(R.color.colorAccent));
		
		return trailStyle;
		
	}
	
	public static TrailStyle fromGPSPreferences()
	{
		final TrailStyle trailStyle = new TrailStyle();
		
		// Only the pin colour comes from preferences here; the line colour, outline and width are
		// fixed.
		trailStyle.trailCenterColor = Color.BLUE;
		trailStyle.trailOutlineColor = Color.argb(183, 226, 255, 6);
		trailStyle.trailWidth = 4f;
		
		trailStyle.pinColor = App.getPreferences().getInt("app.display.map.trailColor", Color.BLUE);
		
		return trailStyle;		
	}
	
	public static TrailStyle fromRecordPreferences()
	{
		final TrailStyle trailStyle = new TrailStyle();
		
		trailStyle.trailCenterColor = App.getPreferences().getInt("app.display.map.recordColor", App.getGlobalResources().getColor(R.color.colorPrimary));
		trailStyle.trailOutlineColor = Color.argb(183, 226, 255, 6);
		// Same pattern as the trail style but on the record keys, defaulting to the primary
		// colour.
		trailStyle.trailWidth = Integer.parseInt(App.getPreferences().getString("app.display.map.recordWidth", "4"));
		
		trailStyle.pinColor = App.getPreferences().getInt("app.display.map.recordColor", App.getGlobalResources().getColor(R.color.colorPrimary));

		return trailStyle;
	}
}
