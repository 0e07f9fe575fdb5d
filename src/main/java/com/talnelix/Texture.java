/*
 * Holds a texture's width, height, Bitmap.Config and pixel bytes, and getFormat turns the config
 * into one of the FORMAT_ codes.
 */
package com.talnelix;

import android.graphics.Bitmap;

public class Texture
{
    public static final int FORMAT_RGB     = 1;
    public static final int FORMAT_RGB565  = 2;
    public static final int FORMAT_RGBA4444 = 3;
    public static final int FORMAT_RGBA8888 = 4;
    
    private int w;
    private int h;
    private Bitmap.Config format;
    private byte[] data;
    
    public int getWidth()
    {
        return w;
    }
    
    public int getHeight()
    {
        return h;
    }
    
    /**
     * ARGB_8888, ARGB_4444 and RGB_565 map to their codes; any other config gives -1, and
     * FORMAT_RGB is never returned.
     */
    public int getFormat()
    {
        int glFormat = -1;
        
        switch (format)
        {
            case ARGB_8888:
                glFormat = FORMAT_RGBA8888;
                break;
            case ARGB_4444:
                glFormat = FORMAT_RGBA4444;
                break;
            case RGB_565:
                glFormat = FORMAT_RGB565;
                break;                    
        }
        
        return glFormat;
    }
    
    public byte[] getData()
    {
        return data;
    }
    
    public Texture(int width, int height, Bitmap.Config fmt, byte[] dataArray)
    {
        w = width;
        h = height;
        format = fmt;
        data = dataArray;
    }
}
