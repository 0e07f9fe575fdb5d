/*
 * Crops and fades a downloaded poster bitmap so it fills a fixed-size text canvas, and plugs into
 * the image loader as both a transform and a load callback. The constructor fixes the canvas size
 * and the cache key. transform then scales to the canvas width, takes a vertically centred slice
 * of the source, and multiplies that slice's alpha by a white linear gradient. The alpha either
 * fades from partial to zero down the image or stays uniformly partial, depending on how much of
 * the scaled image the canvas shows.
 */
package com.lorlevo.mtel.movie_express;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import com.lorlevo.mtel.movie_express.imageloader._InterfaceBitmapTransform;
import com.lorlevo.mtel.movie_express.imageloader._InterfaceImageLoaderCallBack;

public class CommentImagePosterProcesser implements _InterfaceBitmapTransform,_InterfaceImageLoaderCallBack{
	
	/**
	 * Width and height must both be positive or transform returns null; key is handed back
	 * unchanged by getTransformKey.
	 */
	public CommentImagePosterProcesser(ResourceTaker rat, String key, int intWidth, int intHeight){
		intTextCanvasHeight = intHeight;
		intTextCanvasWidth = intWidth;
		strKey = key;
		this.rat = rat;
	}
	
	int intTextCanvasHeight = 0;
	int intTextCanvasWidth = 0;
	String strKey = "";
	ResourceTaker rat;

	@Override
	public Bitmap transform(Bitmap bitmap) {
		Bitmap ret = null;
		if(bitmap != null){
			int intBitmapWidth = bitmap.getWidth();
    		int intBitmapHeight = bitmap.getHeight();
    		if(rat.ISDEBUG) Log.d(getClass().getName(), "ImagePosterProcesser transform: bitmap size:"+intBitmapWidth+" x "+intBitmapHeight);
            
            if(intTextCanvasHeight>0&&intTextCanvasWidth>0){
                //resize the image to fit the canvas width
                float flResizeRatio = (float)intTextCanvasWidth*1.0f/intBitmapWidth*1.0f;
                boolean bnFadeOutBottom = false;
                if(rat.ISDEBUG) Log.d(getClass().getName(), "ImagePosterProcesser transform: flResizeRatio: "+flResizeRatio);
                int resizedWidth = new Float(intBitmapWidth*flResizeRatio).intValue();
                int resizedHeight = new Float(intBitmapHeight*flResizeRatio).intValue();
                final int MAXBITMAPHEIGHT = 1024*140;
                int MAXBITMAPMEMORY = MAXBITMAPHEIGHT/rat.getScreenWidth();
                
                //if the canvas height is at least 2/3 of the resized image height then fade out image;
                if(intTextCanvasHeight>=resizedHeight*2/3){
                	bnFadeOutBottom = true;
                }
                
                int finalImageHeight = Math.min(resizedHeight, intTextCanvasHeight);
                //crop from the vertical centre when the resized image is taller than the canvas
                int offset_y = intTextCanvasHeight >= resizedHeight ? 0 : (int)(((resizedHeight-intTextCanvasHeight)/2)*-1);

                // The centring offset is computed negative and flipped to positive here; for a
                // 400x600 bitmap on an 800x300 canvas (ratio 2.0, scaled 800x1200) it becomes 450.
                offset_y *= -1;
                
                // Offset, height and width are divided by the ratio to map them back to source
                // pixels, because the crop is cut from the unscaled bitmap: 450 becomes 225, 300
                // becomes 150 and 800 becomes 400, so source rows 225 to 374 are kept.
                offset_y = new Float(offset_y/flResizeRatio).intValue();
                finalImageHeight = new Float(finalImageHeight/flResizeRatio).intValue();
                resizedWidth = new Float(resizedWidth/flResizeRatio).intValue();
                
                // The slice keeps the source's resolution; only the region is chosen here, and no
                // pixels are scaled to the canvas size.
                Bitmap crop = Bitmap.createBitmap(bitmap, 0, offset_y, resizedWidth, finalImageHeight);
                 // A mutable slice is masked in place; otherwise its pixels go into a fresh
                 // ARGB_8888 bitmap first, because a Canvas can only draw into a mutable bitmap.
                 if(crop.isMutable()){
	                final Canvas bigCanvas = new Canvas(crop);
	                bigCanvas.drawBitmap(crop, 0.0f, 0.0f, null);
	                
	                if(bnFadeOutBottom){
	                	Paint paint = new Paint();
	        	        // DST_IN keeps the existing pixels and multiplies their alpha by the
	        	        // gradient's alpha, so the image runs from alpha 0x70 at the top to fully
	        	        // transparent at the bottom; the white colour itself is never painted.
	        	        LinearGradient shader = new LinearGradient(00, 0, 0, crop.getHeight(), 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
	                    paint.setShader(shader);
	                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                    bigCanvas.drawRect(0, 0, crop.getWidth(), crop.getHeight(), paint);
	                }
	                else{
	                	Paint paint = new Paint();
	        	        // Both gradient ends share alpha 0x70, so the whole image is dimmed to the
	        	        // same partial transparency.
	        	        LinearGradient shader = new LinearGradient(00, 0, 0, crop.getHeight(), 0x70FFFFFF, 0x70FFFFFF, Shader.TileMode.CLAMP);
	                    paint.setShader(shader);
	                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                    bigCanvas.drawRect(0, 0, crop.getWidth(), crop.getHeight(), paint);
	                }
	                
	                if(rat.ISDEBUG)Log.d(getClass().getName(), "ImagePosterProcesser crop: "+crop.getHeight()+"/"+crop.getWidth()+" crop:" + (crop!=null));
	                ret = crop;
                 }
                 else{
                     if(!crop.isMutable()) crop = crop.copy(Bitmap.Config.ARGB_8888, true);
                     // The new bitmap has the mapped slice size and an alpha channel for the mask;
                     // the copy is recycled once drawn, so only b is returned.
                     Bitmap b = Bitmap.createBitmap(resizedWidth, finalImageHeight, Bitmap.Config.ARGB_8888);
                     final Canvas bigCanvas = new Canvas(b);
                     bigCanvas.drawBitmap(crop, 0.0f, 0.0f, null);
                     crop.recycle();
                     
                     if(bnFadeOutBottom){
	                	Paint paint = new Paint();
	        	        LinearGradient shader = new LinearGradient(00, 0, 0, b.getHeight(), 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
	                    paint.setShader(shader);
	                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                    bigCanvas.drawRect(0, 0, b.getWidth(), b.getHeight(), paint);
	                }
	                else{
	                	Paint paint = new Paint();
	        	        LinearGradient shader = new LinearGradient(00, 0, 0, b.getHeight(), 0x70FFFFFF, 0x70FFFFFF, Shader.TileMode.CLAMP);
	                    paint.setShader(shader);
	                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                    bigCanvas.drawRect(0, 0, b.getWidth(), b.getHeight(), paint);
	                }
                     
                     
                     if(rat.ISDEBUG)Log.d(getClass().getName(), "ImagePosterProcesser b: "+b.getHeight()+"/"+b.getWidth()+" b:" + (b!=null));
                     ret = b;
                 }
            }
            else{
            	if(rat.ISDEBUG)Log.d(getClass().getName(), "ImagePosterProcesser intTextCanvasWidth or intTextCanvasHeight 0");
            }
        }
        else{
        	if(rat.ISDEBUG)Log.d(getClass().getName(), "ImagePosterProcesser is missing drawable!");
        }
		
		// Null when the input bitmap is null or either canvas dimension is not positive.
		return ret;
	}

	@Override
	public boolean isAllowCacheBitmap() {
		// Reports false to the loader, declaring this transform's results not cacheable.
		return false;
	}

	/**
	 * Both load callbacks are empty, so nothing happens here on success or failure.
	 */
	@Override
	public void onDownloadFail(ImageView view) {}

	@Override
	public void onImageLoaded(ImageView view) {}

	@Override
	public String getTransformKey() {
		return strKey;
	}
	
}
