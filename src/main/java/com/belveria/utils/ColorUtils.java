/*
 * Static color helpers that pick a representative color from a bitmap or drawable, darken a color,
 * judge darkness by luma and parse CSS-like color strings. getDominantColor takes the most
 * frequent value of each RGB channel separately. getAverageColor averages HSV over a sampling
 * grid. The rest work on single packed ARGB ints through android.graphics.Color, and no state is
 * shared.
 */
package com.belveria.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorUtils
{
	protected static final String TAG = "ColorUtils";
	
    public static int getDominantColor(Bitmap bitmap) {
        if (null == bitmap) throw new NullPointerException();

        int redBucket = 0;
        int greenBucket = 1;
        int blueBucket = 2;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width*height];
        // ARGB_4444 keeps four bits per channel, so each channel has at most 16 distinct values
        // and near shades are counted together.
        Bitmap coarseBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
        coarseBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        List<HashMap<Integer, Integer>> maps = new ArrayList<HashMap<Integer,Integer>>();

        maps.add(new HashMap<Integer, Integer>());
        maps.add(new HashMap<Integer, Integer>());
        maps.add(new HashMap<Integer, Integer>());
        HashMap<Integer, Integer> map;
        Integer count;
        int red, green, blue;
        // Channels are counted independently, so the result need not match any pixel. For example,
        // pixels (255,255,0), (255,0,255) and (0,255,255) give 255 as the majority in every
        // channel, which yields white.
        for (int i = 0; i < pixels.length; i++){
            int color = pixels[i];
            
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
            map = maps.get(redBucket);
            count = map.get(red);
            map.put(red, (count == null ? 0 : count)+1);

            map = maps.get(greenBucket);
            count = map.get(green);
            map.put(green, (count == null ? 0 : count)+1);

            map = maps.get(blueBucket);
            count = map.get(blue); 
            map.put(blue, (count == null ? 0 : count)+1);
        }

        // For each channel, keep the most frequent value
        int[] dominantRGB = new int[3];
        for(int bucket = 0; bucket < 3; bucket++){
            int value = 0, key = 0, bestCount = 0;
            for(Map.Entry<Integer, Integer> entry : maps.get(bucket).entrySet()){
                key = entry.getKey();
                value =  maps.get(bucket).get(key);
                // bestCount holds the highest count seen so far. On equal counts the entry met first
                // in HashMap order stays.
                if (value > bestCount){
                    bestCount = entry.getValue();
                    dominantRGB[bucket] = key;
                }
            }
        }
        
        return Color.rgb(dominantRGB[0], dominantRGB[1], dominantRGB[2]);
    }
    
	public static int getAverageColor(Drawable icon) {
		float[] hsv = new float[3];
		float[] sum = new float[3];
		sum[0] = 0;// hue
		sum[1] = 0;// saturation
		sum[2] = 0;// value

		Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int samplesPerAxis = 40;
		// The stride keeps about 40 samples per axis: width 100 gives stepX 2 and 50 columns,
		// while width 30 gives stepX 1 and all 30 columns.
		int stepX = Math.max(1, width / samplesPerAxis);
		int stepY = Math.max(1, height / samplesPerAxis);
		for (int x = 0; x < width; x = x + stepX)
			for (int y = 0; y < height; y = y + stepY) {
				hsv = new float[] { 0, 0, 0 };
				int pixel = bitmap.getPixel(x, y);
				Color.colorToHSV(pixel, hsv);
				// Only pixels with alpha above 200 and saturation of at least 0.1 add to the sums,
				// so transparent, gray, white and black pixels contribute nothing.
				if(Color.alpha(pixel) > 200 && hsv[1] >= 0.1f) {
					sum[0] += hsv[0];
					sum[1] += hsv[1];
					sum[2] += hsv[2];
				}
				else{
					Log.v(TAG,"Pixel rejected: Alpha " + Color.alpha(pixel) + ", H: " + hsv[0] + ", S:" + hsv[1]+", V:"+hsv[2]);
				}
			}

		// Averaged over the full sampling grid, rejected pixels included
		int divisions = ((width + stepX - 1) / stepX) * ((height + stepY - 1) / stepY);
		hsv[0] = sum[0] / divisions;
		hsv[1] = sum[1] / divisions;
		hsv[2] = sum[2] / divisions;

		return Color.HSVToColor(hsv);
	}

    public static int darkerColor(int color, float factor)
    {
    	float[] hsv = new float[3];
    	Color.colorToHSV(color, hsv);
    	hsv[2] *= factor;
    	return Color.HSVToColor(hsv);
    	
    }
    
    /**
     * Returns true if the given color is dark (its perceived darkness is at least thresh (0-1)).
     */
    public static boolean isColorDark(int color, double thresh) {
        // Uses the Rec. 601 luma weights. White gives darkness 0 and black gives 1. Pure red gives
        // 1 − 0.299 = 0.701, so with thresh 0.5 it counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= thresh;
    }


    /**
     * Handles the rgb(r,g,b), argb(a,r,g,b), rgba(r,g,b,a) and # hex forms. Any other prefix
     * returns 0, which is transparent black.
     */
    public static int parseCSSColor(String color, boolean keepAlpha) {
        int parsedColor = 0;
        if (color.startsWith("rgb(")) {
            String[] colors = color.replaceFirst("rgb\\(", "").replaceFirst("\\)", "").split(",");
            parsedColor = Color.rgb(
                    Integer.parseInt(colors[0].trim()),
                    Integer.parseInt(colors[1].trim()),
                    Integer.parseInt(colors[2].trim())
            );
        }
        else if (color.startsWith("argb(")) {
            String[] colors = color.replaceFirst("argb\\(", "").replaceFirst("\\)", "").split(",");
            // In argb the alpha is a 0–1 fraction in the first field: 0.5 gives (int)127.5 = 127.
            // Without keepAlpha it is forced to 255.
            int alpha = (int)(Float.parseFloat(colors[0].trim())*255);
            if(!keepAlpha) alpha = 255;
            parsedColor = Color.argb(
                    alpha,
                    Integer.parseInt(colors[1].trim()),
                    Integer.parseInt(colors[2].trim()),
                    Integer.parseInt(colors[3].trim())
            );
        }
        else if (color.startsWith("rgba(")) {
            String[] colors = color.replaceFirst("rgba\\(", "").replaceFirst("\\)", "").split(",");
            int alpha = (int)(Float.parseFloat(colors[3].trim())*255);
            if(!keepAlpha) alpha = 255;
            parsedColor = Color.argb(
                    alpha,
                    Integer.parseInt(colors[0].trim()),
                    Integer.parseInt(colors[1].trim()),
                    Integer.parseInt(colors[2].trim())
            );
        }
        else if (color.startsWith("#")) {
            parsedColor = Color.parseColor(color);
        }
        return parsedColor;
    }
    
    
}
