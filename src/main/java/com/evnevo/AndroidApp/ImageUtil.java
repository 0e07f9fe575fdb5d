/*
 * Decodes images from files or streams into Bitmaps and Drawables, and downsamples file images by
 * a power of two toward a target width and height. getInstance keeps one lazily created
 * MODE_GLOBAL instance, while the constructor makes separate instances with their own targets. The
 * Drawable methods wrap the Bitmap methods with the resources of rat and report any
 * OutOfMemoryError to rat. After such an error the file path retries once at half the target,
 * while the stream path rethrows.
 */
package com.evnevo.AndroidApp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageUtil {
	public static final int MODE_GLOBAL = 0x00;
	public static final int MODE_PRIVATE = 0x01;
	
	/**
	 * Created by the first getInstance call; the rat passed to later calls is ignored.
	 */
	private static ImageUtil _globalIU = null;
	
	private int intMode = MODE_PRIVATE;
	
	private int intTargetWidth = 70;
	private int intTargetHeight = 9999;	// just an arbitrary high number
	
	public static ImageUtil getInstance(_AbstractResourceTaker rat){
		if(_globalIU == null){
			_globalIU = new ImageUtil(rat, MODE_GLOBAL);
		}
		
		return _globalIU;
	}
	
	/**
	 * Turns on the debug log lines in this class; false unless set.
	 */
	protected boolean bn = false;
	
	_AbstractResourceTaker rat;
	public ImageUtil(_AbstractResourceTaker rat, int intMode){
		this.rat = rat;
		
		this.intMode = intMode;
	}
	
	public void setTargetWidth(int intWidth){
		intTargetWidth = intWidth;
	}
	public int getTargetWidth(){
		return intTargetWidth;
	}
	public void setTargetHeight(int intHeight){
		intTargetHeight = intHeight;
	}
	public int getTargetHeight(){
		return intTargetHeight;
	}
	
	public Drawable openDrawableIS(InputStream is){
		try{
			return new BitmapDrawable(rat.getResources(), openBitmapIS(is, 1));
		}catch(OutOfMemoryError oome){
			if(bn){
				Log.d(this.getClass().getName(), "openDrawableIS: OutOfMemory on Target: Scale 1");
			}
			rat.handleOutOfMemoryError(oome);
			throw oome;
		}
	}
	
	public Drawable openDrawable(File f) throws FileNotFoundException{
		return openDrawable(f, intTargetWidth, intTargetHeight);
	}
	
	/**
	 * If the first decode runs out of memory, a second attempt halves both targets, e.g. 70x9999
	 * becomes 35x4999; a second OutOfMemoryError propagates to the caller.
	 */
	public Drawable openDrawable(File f, int intTargetWidth, int intTargetHeight) throws FileNotFoundException{
		try{
			return new BitmapDrawable(rat.getResources(), openBitmap(f, intTargetWidth, intTargetHeight));
		}catch(OutOfMemoryError oome){
			if(bn){
				Log.d(this.getClass().getName(), "openDrawable: OutOfMemory on Target: " + intTargetWidth + "x" + intTargetHeight + ", retry half...");
			}
			rat.handleOutOfMemoryError(oome);
			return new BitmapDrawable(rat.getResources(), openBitmap(f, intTargetWidth / 2, intTargetHeight / 2));
		}
	}
	
	public Bitmap openBitmapIS(InputStream is){
		return openBitmapIS(is, 1);
	}
	
	/**
	 * scale becomes inSampleSize, so a value of 2 yields half the width and half the height; the
	 * stream is closed afterwards even when decoding fails.
	 */
	public Bitmap openBitmapIS(InputStream is, int scale){
		BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    o2.inPurgeable = true;
		
	    try{
	    	return BitmapFactory.decodeStream(is, null, o2);
	    }finally{
	    	try{
	    		is.close();
	    	}
	    	catch(Exception ex){
	    		//ignore, already closed.
	    	}
	    }
	}
	
	public Bitmap openBitmap(File f) throws FileNotFoundException{
		return openBitmap(f, intTargetWidth, intTargetHeight);
	}

	public Bitmap openBitmap(File f, int intTargetWidth, int intTargetHeight) throws FileNotFoundException{
		//decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
		o.inJustDecodeBounds = true;
		
		try{
			InputStream bis = new FileInputStream(f);
			Bitmap bm;
			try{
				bm = BitmapFactory.decodeStream(bis, null, o);
			}finally{
				bis.close();
			}
			if(bm!=null){
				bm.recycle();
			}
		}catch(Exception ex){
			// Failures in this pass are only logged and the full decode below still runs; a
			// missing file then surfaces there as FileNotFoundException.
			if(bn){
				Log.d(this.getClass().getName(), "openBitmap : error", ex);
			}
		}
		
	    //The new size we want to scale to
	    final int REQUIRED_WIDTH = intTargetWidth;
	    final int REQUIRED_HEIGHT = intTargetHeight;

	    //Find the correct scale value. It should be the power of 2.
	    int scale = 1;
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    // Halves while both halves stay at or above the target. For example, an 800x600 image with
	    // a 100x100 target goes to 400x300, then 200x150, and stops because 75 < 100, giving scale
	    // 4.
	    while(true 
	    		&& width_tmp / 2 >= REQUIRED_WIDTH 
	            && height_tmp / 2 >= REQUIRED_HEIGHT){  
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    //Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    o2.inPurgeable = true;
	    // Opened again because the bounds pass consumed and closed the first stream.
	    InputStream is = new FileInputStream(f);
	    
	    try{
	    	return BitmapFactory.decodeStream(is, null, o2);
	    }finally{
	    	try{
	    		is.close();
	    	}
	    	catch(Exception ex){
	    		//ignore, already closed.
	    	}
	    }
	}
}
