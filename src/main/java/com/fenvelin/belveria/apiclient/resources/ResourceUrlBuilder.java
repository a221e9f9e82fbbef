/*
 * Builds image URLs for the media thumbnail service through a fluent builder. A factory picks file
 * or remote mode from the source string, and setters record size, fit, format, color, blur and
 * position. build() then joins them into one URL. File sources go into the path with parameters
 * after '&'. Remote URLs get an 'ext.<format>?' path and are passed URL-encoded as the final url
 * parameter.
 */
package com.fenvelin.belveria.apiclient.resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResourceUrlBuilder {

    public static final String FORMAT_JPEG = "jpg";
    public static final String FORMAT_PNG = "png";
    public static final String FORMAT_PJPEG = "pjpeg";
    /**
     * Sentinel for size(): build() writes 'auto' in place of that dimension.
     */
    public static final int AUTO = -1;
    /**
     * Null means no color parameter is written.
     */
    public static final Integer COLOR_TRANSPARENT = null;

    public enum Position{
        TOP_LEFT, TOP, TOP_RIGHT,
        LEFT, CENTER, RIGHT,
        BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT
    }

    private int mWidth = 128;
    private int mHeight = 128;
    /**
     * 0 by default; extend() sets 1 and crop() sets 2, and build() writes it as maxdim.
     */
    private int mMaxDim = 0;
    private boolean mUpsize = true;
    private Position mPosition;
    private String mFormat;
    private Float mRadius;
    private Float mSigma;
    private Integer mBackgroundColor;
    private String mUrl;
    private boolean mIsFile;

    public ResourceUrlBuilder(String url){
        mUrl = url;
    }

    public static ResourceUrlBuilder forFile(String filepath){
        ResourceUrlBuilder builder = new ResourceUrlBuilder(filepath);
        builder.mIsFile = true;
        return builder;
    }

    public static ResourceUrlBuilder forUrl(String url){
        // Non-http strings become files as given. Media-host URLs keep only their path after the
        // first '/f/' (or '/t/' if there is none) and become files: a prefix ending in '/t/' plus
        // 'abc.jpg' gives file 'abc.jpg'. Everything else is UTF-8 encoded as a remote URL.
        boolean geolImage = url.startsWith("https://media.fenvelin.com/f/")
                ||url.startsWith("http://media.fenvelin.com/t/")
                ||url.startsWith("https://media.geolcdn.com/t/")
                ||url.startsWith("http://media.geolcdn.com/f/");

        if(!url.startsWith("http")) return forFile(url);

        if(geolImage){
            int index = url.indexOf("/f/");
            if(index==-1) index = url.indexOf("/t/");
            return forFile(url.substring(index+3));
        }else {
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException ex) { /* Ok, keep url */ }
            ResourceUrlBuilder builder =  new ResourceUrlBuilder(url);
            builder.mIsFile = false;
            return builder;
        }
    }

    public ResourceUrlBuilder size(int width, int height){
        // Rejects only the case where both are AUTO, since one dimension must fix the scale; zero
        // or negative values pass unchecked.
        if(width==AUTO && height==AUTO) throw new IllegalArgumentException("Only one value can be AUTO, other must be set");
        mWidth = width;
        mHeight = height;
        return this;
    }

    public ResourceUrlBuilder extend(){
        mMaxDim = 1;
        return this;
    }

    public ResourceUrlBuilder crop(){
        mMaxDim = 2;
        return this;
    }

    public ResourceUrlBuilder noUpsize(){
        mUpsize = false;
        return this;
    }

    public ResourceUrlBuilder position(Position position){
        mPosition = position;
        return this;
    }

    public ResourceUrlBuilder pngFormat(){
        mFormat = FORMAT_PNG;
        return this;
    }

    public ResourceUrlBuilder jpegFormat(){
        mFormat = FORMAT_JPEG;
        return this;
    }

    public ResourceUrlBuilder pJpegFormat(){
        mFormat = FORMAT_PJPEG;
        return this;
    }

    public ResourceUrlBuilder format(String format){
        mFormat = format;
        return this;
    }

    public ResourceUrlBuilder format(String format, float sigma){
        mFormat = format;
        return this;
    }

    public ResourceUrlBuilder backgroundColor(Integer color){
        mBackgroundColor = color;
        return this;
    }

    public ResourceUrlBuilder blur(float radius, float sigma){
        mRadius = radius;
        mSigma = sigma;
        return this;
    }

    /**
     * Example: forFile("abc.jpg").size(200, AUTO).crop() gives the prefix plus
     * '200/auto/abc.jpg&maxdim=2'. A remote source with defaults gives
     * '128/128/ext.png?maxdim=0&url=' followed by the encoded URL. maxdim is always written, so
     * each optional parameter can end with '&'.
     */
    public String build(){
        String imgUrl = "";
        imgUrl+= "https://media.geolcdn.com/t/";
        imgUrl+=(mWidth==AUTO?"auto":mWidth)+"/";
        imgUrl+=(mHeight==AUTO?"auto":mHeight)+"/";
        if(mIsFile){
            imgUrl+= mUrl+"&";
            if(mFormat!=null) imgUrl+= "format="+mFormat+"&";
        }else{
            // Stores PNG in the field itself, so later calls and builds keep that format.
            if(mFormat==null) mFormat = FORMAT_PNG;
            imgUrl+= "ext."+mFormat+"?";
        }
        // Keeps only the low 24 bits as six hex digits and drops alpha, e.g. 0xFF336699 becomes
        // '336699'.
        if(mBackgroundColor!=null) imgUrl+= "color="+String.format("%06X", 0xFFFFFF & mBackgroundColor)+"&";
        // Zero prints as '0' rather than '0.0'; other values use Float's string form.
        if(mRadius!=null) imgUrl+= "radius="+(mRadius==0?"0":String.valueOf(mRadius))+"&";
        if(mSigma!=null) imgUrl+= "sigma="+(mSigma==0?"0":String.valueOf(mSigma))+"&";
        if(mPosition !=null) imgUrl+= "position="+getPositionStringFromPosition(mPosition)+"&";
        if(!mUpsize) imgUrl+= "noresize=true&";
        imgUrl+= "maxdim="+mMaxDim;
        if(!mIsFile){
            imgUrl+= "&url="+mUrl;
        }
        return imgUrl;
    }

    /**
     * Maps enum names to the service's position names; CENTER falls through to the default
     * 'CENTER'.
     */
    private String getPositionStringFromPosition(Position pos) {
        switch (pos) {
            case TOP_LEFT:
                return "TOP_LEFT";
            case TOP:
                return "TOP_CENTER";
            case TOP_RIGHT:
                return "TOP_RIGHT";
            case LEFT:
                return "CENTER_LEFT";
            case RIGHT:
                return "CENTER_RIGHT";
            case BOTTOM_LEFT:
                return "BOTTOM_LEFT";
            case BOTTOM:
                return "BOTTOM_CENTER";
            case BOTTOM_RIGHT:
                return "BOTTOM_RIGHT";
            default:
                return "CENTER";
        }
    }

}
