/*
 * Lays a horizontal list out along an arc. Each child is rotated and shifted vertically so that
 * its centre follows a large circle centred below the list. The child nearest the middle is drawn
 * last, so it overlaps its neighbours.
 */
package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.devsmart.android.ui.HorizontalListView;

public class CarouselHorizontalListView extends HorizontalListView {

	public CarouselHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int left = child.getLeft();
		int top = child.getTop();
		int centerX = child.getWidth() / 2;
		int centerY = child.getHeight() / 2;

		float pivotX = left + centerX;
		float pivotY = top + centerY;

		// A radius three times the list height keeps the arc shallow, so neighbouring items are
		// lowered and tilted only a little.
		float raduis = getHeight() * 3;

		float circle_y = centerY + raduis;
		float circle_x = getWidth() / 2;

		// temp is the circle's half-chord height at the child's centre x; taking the minimum below
		// selects the upper intersection, circle_y - temp.
		double temp = Math.round(Math.sqrt(raduis * raduis - (pivotX - circle_x) * (pivotX - circle_x)));
		double temp1 = temp * -1;
		double y = temp + circle_y;
		double y2 = temp1 + circle_y;
		float y1 = (float) Math.min(y, y2);

		// At the list centre, temp equals raduis, so y1 is centerY and dy equals top. Further out
		// y1 grows, dy becomes negative, and the translate below pushes the child down.
		float dy = pivotY - y1;
		if (Float.valueOf(dy) == null) {
			dy = 0.0f;
		}

		// Example: at the centre, pivotX equals circle_x and acos(0) is π/2, so degree becomes
		// -180 and the rotation below is 360, which leaves the child upright.
		float degree = (float) (Math.acos((pivotX - circle_x) / raduis) / Math.PI * 360);
		degree *= -1;

		// save and restore keep this child's rotation and translation from carrying over to the
		// next child drawn.
		canvas.save();

		canvas.rotate((degree - 180) * -1, pivotX, pivotY);
		canvas.translate(0, -1 * dy);
		super.drawChild(canvas, child, drawingTime);
		canvas.restore();

		return false;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int centerChild;
		// With an even count, the right-hand middle child counts as the centre only if it
		// straddles the horizontal midpoint; otherwise the left-hand one does.
		if (childCount % 2 == 0) {
			centerChild = childCount / 2;
			int otherCenterChild = centerChild - 1;

			View child = getChildAt(centerChild);
			int top = child.getLeft();
			int bottom = child.getRight();
			int absParentCenterY = getLeft() + getWidth() / 2;
			if ((top < absParentCenterY) && (bottom > absParentCenterY)) {				
			} else {
				centerChild = otherCenterChild;
			}

		} else {
			centerChild = childCount / 2;
		}

		int rez;
		// Step i returns the index of the child to draw. Steps up to the centre draw children from
		// index 0, then the outer right children are drawn inward, with the centre child last. For
		// example, count 5 and centre 2 draw children 0, 1, 4, 3, 2.
		if (i > centerChild) {
			rez = childCount - 1 - i + centerChild;
		} else if (i == centerChild) {
			rez = childCount - 1;
		} else {
			rez = i;
		}
		return rez;
	}
}
