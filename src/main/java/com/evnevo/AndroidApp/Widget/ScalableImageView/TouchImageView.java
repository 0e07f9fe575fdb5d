package com.evnevo.AndroidApp.Widget.ScalableImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Touch Interactive ImageView for android. Supporting Image Zoom in/out by finger or by double tap.
 * Once the Image was scaling larger than the View, You may Swipe Drag the Image.
 * A short tap performs a Click.
 * 
 * Give method to set scale type
 * 0 : FitCenter(Vertical/Horizontal)
 * 1 : FitWidth, centered
 * 2 : FitWidthTop
 * Notice:
 * TouchImageView always uses ScaleType MATRIX, use setDefaultScaleType to change the initial fitting.
 */

public class TouchImageView extends ImageView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	private final static String TAG = "TouchImageView";
	private static final boolean ISDEBUG = false;

	// Display Default Show Setting
	public final static int DEFAULTSCALETYPE_FITCENTER = 0;
	public final static int DEFAULTSCALETYPE_FITWIDTH = 1;
	public final static int DEFAULTSCALETYPE_FITWIDTHTOP = 2; 

	// Default scale type and initial transform
	private int intDefaultScaleType = DEFAULTSCALETYPE_FITCENTER;
	float ftInitScale = 1f;
	float ftInitX = 0;
	float ftInitY = 0;

	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * Placeholder size used until the first onSizeChanged.
	 */
	protected int intWidth = 480;
	protected int intHeight = 800;
	float bmpWidth;
	float bmpHeight;
	
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// gesture detector
	GestureDetector gDetector;
	Context context;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	// Control rectangle value
	float currentX = 0;
	/**
	 * Placeholder extent used until the first convertPos.
	 */
	float currentWidth = 512;
	float currentY = 0;
	float currentHeight = 512;

	private float currentPos2Y;
	private int intSDK; // SDK version
	private boolean canFlip = false; // Image Flip Support


	public TouchImageView(Context context)
	{
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "TouchImageView constructor!");

		setClickable(true);
		gDetector = new GestureDetector(this);
		// Long-press detection is off, so holding still does not fire onLongPress.
		gDetector.setIsLongpressEnabled(false);
		gDetector.setOnDoubleTapListener(this);
		this.context = context;

		// Get SDK Version
		intSDK = Build.VERSION.SDK_INT;

		// Temporary matrix. resetMatrix replaces it once a size or drawable is known.
		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (TouchImageView.ISDEBUG)
		{
			Log.d(TouchImageView.TAG, "TouchImageView onSizeChanged");
			Log.d(TouchImageView.TAG, "TouchImageView onSizeChanged - old MTouchImgCtrl " + this.intWidth + "," + this.intHeight);
			Log.d(TouchImageView.TAG, "TouchImageView onSizeChanged - old w,h " + w + "," + h);
		}
		this.intWidth = w;
		this.intHeight = h;
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "TouchImageView onSizeChanged result " + this.intWidth + "," + this.intHeight);

		// intWidth and intHeight must be updated before the refit, because the fit is computed
		// from them.
		resetMatrix();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "TouchImageView onDraw()");
		try
		{
			super.onDraw(canvas);
		}
		catch (Exception e)
		{
			if (TouchImageView.ISDEBUG)
				Log.d(TouchImageView.TAG, "TouchImageView onDraw(): - Caught Exception -- " + e.getMessage());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent rawEvent)
	{
		// With no drawable the default ImageView touch handling is used, and none of the matrix
		// logic runs.
		if (getDrawable() == null)
			return super.onTouchEvent(rawEvent);

		boolean bnNoMovementX;
		boolean bnNoMovementY;
		float ftMovementX;
		float ftMovementY;
		boolean bMovementUp;
		boolean bMovementDown;
		boolean bMovementLeft;
		boolean bMovementRight;
		boolean bnAllowMoveX = false;
		boolean bnAllowMoveY = false;

		// Setup a motionEvent Wrapper
		WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			if (TouchImageView.ISDEBUG)
				Log.d(TouchImageView.TAG, "== onTouchEvent] ACTION_DOWN == \n");

			// Save Matrix for delta calculation
			savedMatrix.set(matrix);
			convertPos(); // Convert current position

			start.set(event.getX(), event.getY());

			// Image are Larger than Screen Size, capable for movement drag
			if ((int) currentWidth > intWidth || (int) currentHeight > intHeight)
			{
				mode = DRAG; // Drag mode

				if (TouchImageView.ISDEBUG)
					Log.d(TouchImageView.TAG, "onTouchEvent() ACTION_DOWN mode=DRAG, pt Start=" + start.x + "," + start.y);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (TouchImageView.ISDEBUG)
				Log.d(TouchImageView.TAG, "ACTION_UP ==== onTouchEvent] ACTION_POINTER_UP ==== \n");
			break;
		case MotionEvent.ACTION_UP:
			if (TouchImageView.ISDEBUG)
				Log.d(TouchImageView.TAG, "ACTION_UP ==== onTouchEvent] ACTION_UP ==== \n");

			int xDiff = (int) Math.abs(event.getX() - start.x);
			int yDiff = (int) Math.abs(event.getY() - start.y);
			if (TouchImageView.ISDEBUG)
				Log.d(TouchImageView.TAG, "onTouchEvent() xDiff =" + xDiff + ", yDiff=" + yDiff);
			// Less than 8 px of travel on both axes since ACTION_DOWN counts as a click and skips
			// the border check.
			if (xDiff < 8 && yDiff < 8)
			{
				performClick();
				break;
			}
			else
			{
				// Make Sure, the picture Not exceed borders.
				checkOverBorder();
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (TouchImageView.ISDEBUG)
				Log.d(TouchImageView.TAG, "ACTION_MOVE OnTouch func");

			if (mode == DRAG)
			{ // movement capable required requires Button Down
				if (TouchImageView.ISDEBUG)
					Log.d(TouchImageView.TAG, "ACTION_MOVE mode=DRAG");

				convertPos(); // get Current Pos

				// Identify Picture edge related
				bnNoMovementX = (((int) currentWidth <= intWidth)) ? true : false;
				bnNoMovementY = (((int) currentHeight <= intHeight)) ? true : false;
				ftMovementX = event.getX() - start.x;
				ftMovementY = event.getY() - start.y;
				if (TouchImageView.ISDEBUG)
				{
					Log.d(TouchImageView.TAG, "MovementX = " + ftMovementX + " ,MovementY = " + ftMovementY);
					Log.d(TouchImageView.TAG, "current x = " + currentX + " ,current width = " + currentWidth + ", rightPos = " + (currentX + currentWidth) + " ,intWidth=" + intWidth);
					Log.d(TouchImageView.TAG, "current y = " + currentY + " ,current height = " + currentHeight + ", botPos = " + (currentY + currentHeight) + " ,intHeight=" + intHeight);
					Log.d(TouchImageView.TAG, "ptStart = " + start);
					Log.d(TouchImageView.TAG, "intSDK = " + intSDK);
				}

				bMovementUp = (ftMovementY > 0f) ? true : false;
				bMovementDown = (!bMovementUp);
				bMovementLeft = (ftMovementX > 0f) ? true : false;
				bMovementRight = (!bMovementLeft);
				// Free movement on an axis needs the image to overhang the view on both sides of
				// it.
				bnAllowMoveX = (!bnNoMovementX && ((((int) currentX < 0) && ((int) (currentWidth + currentX) > intWidth))));
				bnAllowMoveY = (!bnNoMovementY && ((((int) currentY < 0) && ((int) (currentHeight + currentY) > intHeight))));

				// Judge if should allow to move
				if (bnAllowMoveX && bnAllowMoveY)
				{ // Case 1. Image Width and Height are larger, and the Edges are not reached
					bnAllowMoveX = (bnNoMovementX) ? false : true;
					bnAllowMoveY = (bnNoMovementY) ? false : true;
				}
				else
				{
					// Blocked when moving towards a LEFT / RIGHT Edge which is already reached
					bnAllowMoveX = !((!((int) (currentWidth + currentX) > intWidth) && bMovementRight) || (!((int) currentX < 0) && bMovementLeft));
					if (TouchImageView.ISDEBUG)
						Log.d(TouchImageView.TAG, "ACTION_MOVE] 1st chk bnAllowMoveX=" + bnAllowMoveX);
					if (bnAllowMoveX)
					{ // Not blocked by an Edge, allow only if Image Width is larger than View
						bnAllowMoveX = (bnNoMovementX) ? false : true;
					}
					if (TouchImageView.ISDEBUG)
						Log.d(TouchImageView.TAG, "ACTION_MOVE] 2nd chk bnAllowMoveX=" + bnAllowMoveX);

					// Blocked when moving towards a TOP / BOT Edge which is already reached
					bnAllowMoveY = !((!((int) currentY < 0) && bMovementUp) || (!((int) (currentHeight + currentY) > intHeight) && bMovementDown));
					if (TouchImageView.ISDEBUG)
						Log.d(TouchImageView.TAG, "ACTION_MOVE] 1st chk bnAllowMoveY=" + bnAllowMoveY);
					if (bnAllowMoveY)
					{ // Not blocked by an Edge, allow only if Image Height is larger than View
						bnAllowMoveY = (bnNoMovementY) ? false : true;
					}
					if (TouchImageView.ISDEBUG)
						Log.d(TouchImageView.TAG, "ACTION_MOVE] 2nd chk bnAllowMoveY=" + bnAllowMoveY);

					// Fix Point Start to Correct Dragging Position
					if (!bnAllowMoveX)
						start.set(event.getX(), start.y);
					if (!bnAllowMoveY)
						start.set(start.x, event.getY());
				}

				if (bnAllowMoveX && bnAllowMoveY)
				{ // allow to perform
					// Every move is rebuilt from savedMatrix plus the total delta from start, not
					// added to the last frame. This keeps savedMatrix and start paired.
					matrix.set(savedMatrix);
					matrix.postTranslate(ftMovementX, ftMovementY);
				}
				else if (bnAllowMoveX) // allow only Horizontal moving
				{
					matrix.set(savedMatrix);
					matrix.postTranslate(ftMovementX, 0);
				}
				else if (bnAllowMoveY) // allow only Vertical moving
				{
					matrix.set(savedMatrix);
					matrix.postTranslate(0, ftMovementY);
				}
			}
			else if (mode == ZOOM)
			{ // pinch zooming
				if (TouchImageView.ISDEBUG)
					Log.d(TouchImageView.TAG, "ACTION_MOVE mode=ZOOM");
				float newDist = spacing(event);
				// Spacings of 10 px or less are ignored, so near-touching fingers cannot give a
				// huge or unstable ratio.
				if (newDist > 10f)
				{

					matrix.set(savedMatrix);
					// Ratio is relative to the finger spacing at pointer-down and is applied to
					// savedMatrix. Example: 200 px apart at start, 300 px now, gives scale 1.5.
					float scale = newDist / oldDist;

					convertPos();

					// If images are less than View size, then let shrink mode smaller to Default Scale
					if (((currentWidth < intWidth) && (currentHeight < intHeight)) && (scale < 1))
						resetMatrix();
					else
					{
						matrix.postScale(scale, scale, mid.x, mid.y); // scale according to mid point
						convertPos(); // convert pic Pos, Width and Height
					}

				}
			}
			break; // move ready case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (TouchImageView.ISDEBUG)
				Log.d(TouchImageView.TAG, "onTouchEvent() MTouchImgCtrl ACTION_POINTER_DOWN");

			oldDist = spacing(event);

			// ZOOM is entered only with a usable spacing. oldDist is the divisor used in
			// ACTION_MOVE.
			if (oldDist > 10f)
			{
				// When double finger Scaled into a Smaller size, it cause normal again.
				if ((int) currentWidth == 0)
					currentWidth = intWidth;

				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				if (TouchImageView.ISDEBUG)
					Log.d(TouchImageView.TAG, "onTouchEvent() Zoom into Mode Zoom ");
			}
			break;
		} // End switch (event.getAction() & MotionEvent.ACTION_MASK)

		// Runs when any finger lifts. After a drag, start is moved to the lifting event so a
		// remaining finger does not jump. After a zoom, an image smaller than the view on both
		// axes is refitted.
		if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) || ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP))
		{
			if (mode == DRAG)
			{
				if (canFlip)
				{
					// Not Over Boundary = No Scrolling needed
					if (((int) convertPos() < (intWidth / 3)) && ((int) currentX > (intWidth / 3 * 2)))
					{

						if (TouchImageView.ISDEBUG)
							Log.d(TouchImageView.TAG, "onTouchEvent() xPos Arm < 1/3 size || Left Arm > 2/3 size, no Scrolling");

					} // NOT only Left or Right Scroll need
				}
				else
				{
					checkOverBorder();
				}
				// Re-anchors start to this event's position.
				resetMovePt(event);
			}
			else if (mode == ZOOM)
			{
				// Smaller than View, bring it Back to Init Pos
				convertPos();
				if (TouchImageView.ISDEBUG)
					Log.d(TouchImageView.TAG, "(currentWidth < intWidth):" + (currentWidth < intWidth) + "\t(convertPos()+currentWidth) < intHeight:" + ((convertPos() + currentWidth) < intHeight));
				if ((currentWidth < intWidth) && (currentHeight < intHeight))
				{
					if (TouchImageView.ISDEBUG)
						Log.d(TouchImageView.TAG, "*!* Over Boundary, bring it Back to Init Pos");
					resetMatrix();
				}
				convertPos(); // Update Cursor Rect
			}
			else
			{
				convertPos();
			}
			mode = NONE;
		}
		setImageMatrix(matrix);
		// Only the gesture detector sees taps and double taps. Its return value is ignored.
		gDetector.onTouchEvent(rawEvent); // Return the touch event to the gesture detector so it can identify the gestures.
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "TouchImageView onTouch() x,y,currentWidth,currentHeight=" + currentX + "," + currentY + "," + currentWidth + "," + currentHeight);

		// Every event is consumed so that later MOVE and UP events keep arriving.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable dw)
	{
		// A new drawable is refitted with the current default scale type.
		super.setImageDrawable(dw);

		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "Drawding ImageView, do Scaling");

		// Scaling according to different Default Scale Type
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		// A new bitmap is refitted with the current default scale type.
		resetMatrix();
	}

	/*
	 * User-defined default scale type, one of the DEFAULTSCALETYPE_ values.
	 */
	public void setDefaultScaleType(int intDefaultScaleType)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "setUserSetDefaultScaleType : " + intDefaultScaleType);
		// No refit happens here. The new type applies at the next resetMatrix, which runs on a
		// size change, a new image or a double tap that resets.
		this.intDefaultScaleType = intDefaultScaleType;
	}

	public int getDefaultScaleType()
	{
		return this.intDefaultScaleType;
	}

	/*
	 * Calculate Fit Screen Size
	 */
	private void calcTranScale()
	{
		Drawable dw = this.getDrawable();
		// With no drawable, the matrix stays as resetMatrix left it, which is reset.
		if (dw == null)
			return;

		// FitCenter(For fully smaller than View Size, allow to scale up if it set)
		float scale; // scale val
		// Example for FITCENTER with a 480x800 view and a 240x200 drawable: the height ratio is 4
		// and the width ratio is 2, so the smaller ratio 2 is used. Width then fills the view and
		// height becomes 400.
		if (intDefaultScaleType == DEFAULTSCALETYPE_FITWIDTH || intDefaultScaleType == DEFAULTSCALETYPE_FITWIDTHTOP)
			scale = intWidth / (float) dw.getMinimumWidth();
		else if (intHeight / (float) dw.getMinimumHeight() >= intWidth / (float) dw.getMinimumWidth())
			scale = intWidth / (float) dw.getMinimumWidth();
		else
			scale = intHeight / (float) dw.getMinimumHeight();

		matrix.setTranslate(1f, 1f);
		// mid is always (0,0) here because resetMatrix replaces it first. The 1 px translate is
		// therefore scaled too, e.g. to 2 px at scale 2.
		matrix.postScale(scale, scale, mid.x, mid.y);
		setImageMatrix(matrix);
		float dValTy = 0;
		float dValTx = 0;

		// Adjust Center
		if (intDefaultScaleType != DEFAULTSCALETYPE_FITWIDTHTOP)
		{
			// Centers the leftover space. In the example, (800 - 400) / 2 = 200 down and 0 across.
			// FITWIDTHTOP skips this, so the image stays at the top.
			dValTy = intHeight - (dw.getMinimumHeight() * scale); // ScaleTypeDefault
			dValTx = intWidth - (dw.getMinimumWidth() * scale); // ScaleTypeDefault
			dValTy = dValTy / 2; // ScaleTypeDefault
			dValTx = dValTx / 2;
		}

		// Translate Drawing according to the Default Scale Type
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		matrix.postTranslate(dValTx, dValTy);
		setImageMatrix(matrix);

		// View size expressed in drawable units. In the example, 480 / 2 = 240.
		bmpWidth = intWidth / scale;
		bmpHeight = intHeight / scale;
		// The fitted offset and scale are saved as the initial transform.
		ftInitX = dValTx;
		ftInitY = dValTy;
		ftInitScale = scale;

		if (TouchImageView.ISDEBUG)
		{
			Log.d(TouchImageView.TAG, "TouchImageView calcTranScale");
			Log.d(TouchImageView.TAG, "  bmp Size " + dw.getMinimumWidth() + "," + dw.getMinimumHeight() + ", img Size " + intWidth + "," + intHeight + ", scale " + scale);
			Log.d(TouchImageView.TAG, "  ftInitX " + ftInitX + ", ftInitY " + ftInitY + ", ftInitScale " + ftInitScale);
			Log.d(TouchImageView.TAG, " and width " + bmpWidth + ", height " + bmpHeight);
		}
	}

	private boolean checkOverBorder()
	{
		boolean haveMove = false;
		float MovementX = 0f, MovementY = 0f;

		convertPos();
		// Only an axis at least as large as the view is snapped. An edge pulled inward is moved
		// back to 0 or to the view size. Example: view width 480, image 960 wide at x = -600,
		// right edge 360, so it moves +120.
		if (!(intWidth > currentWidth))
		{ // Image Width larger than View
			if (currentX > 0)
				// Left arm has off boundary, bring it Back
				MovementX = 0 - currentX;
			else if (currentWidth + currentX + 1 < intWidth) // add 1 for Deviation, some time in little pixels
				// right arm has off boundary
				MovementX = intWidth - (currentWidth + currentX);
		}

		if (!(intHeight > currentHeight))
		{ // Image Height larger than View
			if (currentY > 0)
				// Top edge has off boundary, bring it Back
				MovementY = 0 - currentY;
			else if (currentHeight + currentY + 1 < intHeight) // add 1 for Deviation, some time in little pixels
				MovementY = intHeight - (currentHeight + currentY);
		}

		// Done judgement, Image Matrix Movement by Corner calculated
		if (MovementX != 0 || MovementY != 0)
		{
			matrix.postTranslate(MovementX, MovementY);
			// Update the current position after moving
			convertPos();
			haveMove = true;
		}

		return haveMove;
	}

	/*
	 * If Old Image was too larger, Scale Down it, Or Image Will Fall in to Side edges
	 */
	private void resetMatrix()
	{
		// A new zero point makes the fitting scale pivot at the origin and drops any pinch
		// midpoint.
		mid = new PointF(); // scale from the origin
		matrix.reset();
		calcTranScale();// Scale Up back
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "TouchImageView resetMatrix ");
	}

	/*
	 * Convert the Matrix into Pos rectangle for Image Cursor Range Checking.
	 */
	private float convertPos()
	{
		float fRight = 0f;
		if (getDrawable() != null)
		{
			// Uses the same minimum size as calcTranScale, so the rectangle matches the fitted
			// image.
			final RectF rect = new RectF(0, 0, getDrawable().getMinimumWidth(), getDrawable().getMinimumHeight());
			RectF rectDy = new RectF();
			matrix.mapRect(rectDy, rect);

			currentX = rectDy.left;
			currentY = rectDy.top;
			currentWidth = rectDy.width();
			currentHeight = rectDy.height();
			currentPos2Y = rectDy.bottom;
			fRight = rectDy.right;
			if (TouchImageView.ISDEBUG)
			{
				Log.d(TouchImageView.TAG, "convertPos]curPt:" + rectDy.left + "," + rectDy.top + "\n" + "curWid:" + currentWidth + "\t curHei:" + currentHeight + "\n");
				Log.d(TouchImageView.TAG, "  Image cursor x " + currentX + ",y " + currentY + " ,width " + currentWidth + " ,height " + currentHeight);
			}
		}
		return fRight;
	}

	/*
	 * Set Drag point initial
	 */
	private void resetMovePt(WrapMotionEvent event)
	{
		start.x = event.getX();
		start.y = event.getY();
	}

	/** Determine the space between the first two fingers */
	private float spacing(WrapMotionEvent event)
	{
		// Needs at least two pointers. This is only reached in ZOOM mode, and that mode is cleared
		// when a finger lifts.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Determine the space between the first two fingers, SDK 4 wrapper version */
	private float spacing4(WrapMotionEventSDK4 event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, WrapMotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	//
	// ************** implement or override methods **************
	//
	// GestureDetector Overridden
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		// Clears DRAG, which ACTION_DOWN may already have set for this tap, so the rest of the
		// double tap does not drag or snap to the border.
		mode = NONE;
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "TouchImageView onDoubleTap ");

		// Zoom in while the image still fits the View for its default scale type, otherwise back to normal size
		convertPos();
		// FITCENTER zooms 2x about the tap while both sides still fit the view. The FITWIDTH types
		// zoom while either side fits. Otherwise the image returns to the default fit. The new
		// matrix is applied when the next touch event reaches setImageMatrix.
		if (((intDefaultScaleType == DEFAULTSCALETYPE_FITCENTER) && ((int) currentWidth <= intWidth) && ((int) currentHeight <= intHeight)) || (((intDefaultScaleType == DEFAULTSCALETYPE_FITWIDTH) || (intDefaultScaleType == DEFAULTSCALETYPE_FITWIDTHTOP)) && (((int) currentWidth <= intWidth) || ((int) currentHeight <= intHeight))))
			matrix.postScale(2f, 2f, e.getX(), e.getY());
		else
		{
			resetMatrix(); // Scale Up back
			convertPos();
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "onDoubleTapEvent ");
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "onSingleTapConfirmed ");
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "onDown x,y =" + e.getX() + "," + e.getY() + "]mode: CurrentStartPoint=" + start.x + "," + start.y);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "onFling ");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "onLongPress ");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "Scroll x,y =" + (e1.getX() + distanceX) + "," + (e1.getY() + distanceY));
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "onShowPress ");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		if (TouchImageView.ISDEBUG)
			Log.d(TouchImageView.TAG, "onSingleTapUp x,y =" + e.getX() + "," + e.getY() + "]mode: CurrentStartPoint=" + start.x + "," + start.y);
		return false;
	}

}
