package com.aviary.android.feather.library.utils;

/**
 * Convenience class used to hold info about image sizes
 *
 */
public class ImageSizes {
    String originalSize;
    String newSize;
    String bucketSize;
    int[] realsize;

    /**
     * Instantiates a new image sizes.
     */
    public ImageSizes() {
        originalSize = "0px";
        // -1 marks a width or height that has not been set yet; newSize and bucketSize stay null
        // until set.
        realsize = new int[] { -1, -1 };
    }

    /**
     * Sets the bucket size.
     * 
     * @param size
     *            the new bucket size
     */
    public void setBucketSize( String size ) {
        bucketSize = size;
    }

    /**
     * Sets the new size.
     * 
     * @param size
     *            the new new size
     */
    public void setNewSize( String size ) {
        newSize = size;
    }

    /**
     * Sets the original size.
     * 
     * @param size
     *            the new original size
     */
    public void setOriginalSize( String size ) {
        originalSize = size;
    }

    /**
     * Sets the real size.
     * 
     * @param width
     *            the width
     * @param height
     *            the height
     */
    public void setRealSize( int width, int height ) {
        realsize[0] = width;
        realsize[1] = height;
    }

    /**
     * Gets the bucket size.
     * 
     * @return the bucket size
     */
    public String getBucketSize() {
        return bucketSize;
    }

    /**
     * Gets the new size.
     * 
     * @return the new size
     */
    public String getNewSize() {
        return newSize;
    }

    /**
     * Gets the original size.
     * 
     * @return the original size
     */
    public String getOriginalSize() {
        return originalSize;
    }

    /**
     * Gets the real size.
     * 
     * @return the real size
     */
    public int[] getRealSize() {
        return realsize;
    }

    /**
     * Compute bucket size.
     * 
     * @param value
     *            the value
     */
    public void computeBucketSize( int value ) {

        String bucketname = "";

        if ( value < 201 )
            bucketname = "<200px";
        else if ( value < 401 )
            bucketname = "201-400px";
        else if ( value < 601 )
            bucketname = "401-600px";
        else if ( value < 801 )
            bucketname = "601-800px";
        else if ( value < 1025 )
            bucketname = "801-1024px";
        else if ( value < 2049 )
            bucketname = "1025-2048px";
        else if ( value < 3265 )
            bucketname = "2049-3264";
        else if ( value < 4161 )
            bucketname = "3265-4160";
        else
            bucketname = ">4160px";

        setBucketSize( bucketname );
    }

}
