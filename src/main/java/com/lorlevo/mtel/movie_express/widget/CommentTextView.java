/*
 * A TextView that turns a bitmap background into a fitted, faded strip. setBackgroundDrawable
 * scales the bitmap to the view's width and crops it vertically around its middle to the view's
 * height. It then masks the result with a top-to-bottom alpha gradient and installs it. The target
 * size is taken from the current layout, or else from the last canvas size recorded in onDraw;
 * with neither available, the background is cleared. The helper methods apply the same fade, or
 * the same fit and crop, to a bitmap on their own.
 */
package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class CommentTextView extends TextView
{
	private boolean ISDEBUG = false;
	
	/**
	 * Last known size, refreshed by onDraw from the canvas and by setBackgroundDrawable from the
	 * layout; it is the size backgrounds are fitted to.
	 */
	public int width = 0;
	public int height = 0;

	public CommentTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public CommentTextView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public CommentTextView(Context context){
		super(context);	
	}

	public Drawable background;
	
	@Override
	public void onDraw(Canvas canvas)
	{	
		if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: onDraw: "+canvas.getWidth()+ " x "+canvas.getHeight() );
		width = canvas.getWidth();
		height = canvas.getHeight();
		super.onDraw(canvas);
		if(background!=null){
		}
	}

	@Override
	public void onMeasure(int w, int h){
		if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: onMeasure: "+w+ " x "+h );
		
		super.onMeasure(w, h);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		if(d!=null){
			
			if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: getWidth(): "+ this.getWidth());
			// The laid-out size wins when available; before layout getWidth is 0, so the values
			// saved by the last onDraw are kept.
			if(getWidth()>0 && getHeight()>0 ){
				width = this.getWidth();
				height = this.getHeight();
			}
			if(width>0 && height>0){
				// Only a BitmapDrawable is accepted here; any other non-null Drawable fails this
				// cast with ClassCastException.
				Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
				
				int intBitmapWidth = bitmap.getWidth();
				int intBitmapHeight = bitmap.getHeight();
				
				if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: intBitmapWidth: " + intBitmapWidth);
				if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: intBitmapHeight: "+intBitmapHeight);
				if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: width: "+width);
				if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: height: "+height);
				
				// Scales so the bitmap's width matches the view. Example: a 200x100 bitmap in a
				// 400x150 view gives a ratio of 2.0, a 400x200 scaled bitmap and a final height of
				// 150.
				float flResizeRatio = width * 1.0f / ( intBitmapWidth ) *1.0f;
				if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: flResizeRatio: "+flResizeRatio);
				
				int resizedWidth = new Float(intBitmapWidth*flResizeRatio).intValue();
				int resizedHeight = new Float(intBitmapHeight*flResizeRatio).intValue();
				int finalImageHeight = Math.min(resizedHeight, height);
				
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
				
				int offset_y;
				// When the scaled bitmap is taller than the view, its middle is kept. In the
				// example, (200-150)/2 = 25 rows are skipped from the top; the two sign flips
				// cancel, so the crop offset ends up positive.
				if(height>=resizedHeight){
					offset_y = 0;
				}else{
					offset_y = ( (resizedHeight - height)/2 )*-1;
				}
				offset_y = offset_y * -1; // crop offset must be positive
				Bitmap b = Bitmap.createBitmap(resizedbitmap, 0, offset_y, resizedWidth, finalImageHeight);
				// The scaled copy is freed only when it is neither the source (createScaledBitmap
				// can return the source unchanged) nor the crop result (createBitmap can return
				// its input when the region covers it whole).
				if(resizedbitmap != bitmap && resizedbitmap != b) resizedbitmap.recycle();
				
				Canvas bigCanvas = new Canvas(b);
				bigCanvas.drawBitmap(b, 0f, 0f, null);
				
				Paint paint = new Paint();
				// DST_IN keeps the bitmap's colours and multiplies their alpha by the gradient's:
				// alpha 0x70 at the top fading to fully transparent at the bottom.
				LinearGradient shader = new LinearGradient(0, 0, 0, b.getHeight(), 0x70FFFFFF, 0x00FFFFFF,
						Shader.TileMode.CLAMP);
				paint.setShader(shader);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				bigCanvas.drawRect(0, 0, b.getWidth(), b.getHeight(), paint);
				
				if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView: setBackgroundDrawable final bitmap: "+b.getHeight()+"/"+ b.getWidth()+" b:"+ (b!=null)  );
				
				BitmapDrawable bd = new BitmapDrawable(this.getResources(), b);
	            // Top-left gravity draws the bitmap at its own size instead of stretching it
	            // across the view bounds.
	            bd.setGravity(android.view.Gravity.NO_GRAVITY |android.view.Gravity.LEFT| android.view.Gravity.TOP);
				super.setBackgroundDrawable(bd);
				
			}else{
				if(ISDEBUG)Log.d(this.getClass().getName(),"CommentTextView: (width>0 && height>0) is false");
				super.setBackgroundDrawable(null);
			}
			
		}else{
			super.setBackgroundDrawable(null);
		}
	}
	
	public void setOnTopBackgroundDrawable(Drawable d){
		Log.d(this.getClass().getName(),"test CommentTextView setOnTopBackgroundDrawable ");
		background = d;
	}
	
	/**
	 * Draws a faded, width-fitted copy of d's bitmap onto the given canvas. A taller image is
	 * shifted up by half its overflow so it stays centred, rather than being cropped.
	 */
	private void drawOnBackground(Drawable d, Canvas txtcanvas)
	{
		if(ISDEBUG) Log.d(this.getClass().getName(),"CommentTextView drawOnBackground ");
		int intTextCanvasWidth = txtcanvas.getWidth();
		int intTextCanvasHeight = txtcanvas.getHeight();

		Bitmap o = ((BitmapDrawable)d).getBitmap();
		Bitmap bitmap = drawModifiedImage(o);
		
		int intBitmapWidth = bitmap.getWidth();
		int intBitmapHeight = bitmap.getHeight();

		float flResizeRatio = intTextCanvasWidth * 1.0f / ( intBitmapWidth ) *1.0f;
		
		int resizedWidth = new Float(intBitmapWidth*flResizeRatio).intValue();
		int resizedHeight = new Float(intBitmapHeight*flResizeRatio).intValue();
		int finalImageHeight = Math.min(resizedHeight, intTextCanvasHeight);
		
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
		bitmap.recycle();
		
		int offset_y;
		if(intTextCanvasHeight>=resizedHeight){
			offset_y = 0;
		}else{
			// A negative offset draws the image starting above the canvas top. For example, 200
			// rows drawn into 150 gives -25.
			offset_y = ( (resizedHeight - intTextCanvasHeight)/2 )*-1;
		}
		
		txtcanvas.drawBitmap(resizedbitmap, 0, offset_y, null);
		txtcanvas.save();
		resizedbitmap.recycle();
	}

	
	/**
	 * Returns a new ARGB_8888 bitmap of the same size as the input, with the same top-to-bottom
	 * alpha fade that setBackgroundDrawable applies.
	 */
	public Bitmap drawModifiedImage(Bitmap bitmap){
		Bitmap bitmap1 = bitmap;
		// An immutable input is first copied into a mutable ARGB_8888 bitmap.
		if(!bitmap.isMutable()){
			bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		final Bitmap b = Bitmap.createBitmap(bitmap1.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bigCanvas = new Canvas(b);
		bigCanvas.drawBitmap(bitmap1, 0f, 0f, null);
		bitmap1.recycle();
		
		// vertical fade from top to bottom
		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, 0, 0, bitmap1.getHeight(), 0x70FFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		bigCanvas.drawRect(0, 0, bitmap1.getWidth(), bitmap.getHeight(), paint);
		
		return b;
	}
	
	/**
	 * Applies the same fit-to-width and centred vertical crop as setBackgroundDrawable, without
	 * the fade, and frees the scaled intermediate before returning the crop.
	 */
	public Bitmap drawModifiedImage2(Bitmap bitmap, int intTextCanvasWidth,int intTextCanvasHeight){
		Log.d(this.getClass().getName(),"CommentTextView: drawModifiedImage2: "+intTextCanvasHeight+"/"+ intTextCanvasWidth+" bitmap:"+ (bitmap!=null)  );
		int intBitmapWidth = bitmap.getWidth();
		int intBitmapHeight = bitmap.getHeight();
		
		float flResizeRatio = intTextCanvasWidth * 1.0f / ( intBitmapWidth ) *1.0f;
		int resizedWidth = new Float(intBitmapWidth*flResizeRatio).intValue();
		int resizedHeight = new Float(intBitmapHeight*flResizeRatio).intValue();
		int finalImageHeight = Math.min(resizedHeight, intTextCanvasHeight);
		
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
		
		
		int offset_y;
		if(intTextCanvasHeight>=resizedHeight){
			offset_y = 0;
		}else{
			offset_y = ( (resizedHeight - intTextCanvasHeight)/2 )*-1;
		}
		
		offset_y = offset_y * -1; // crop offset must be positive
		Bitmap b = Bitmap.createBitmap(resizedbitmap, 0, offset_y, resizedWidth, finalImageHeight);
		resizedbitmap.recycle();
		
		Log.d(this.getClass().getName(),"CommentTextView: drawModifiedImage2 b: "+b.getHeight()+"/"+ b.getWidth()+" b:"+ (b!=null)  );

		return b;
	}
}
