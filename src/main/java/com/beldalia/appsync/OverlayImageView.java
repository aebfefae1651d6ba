/*
 * Darkens the whole view except a 490 by 312 card window centred in it, and draws
 * displayOverlay.png faintly inside that window. The window's half-sizes are static, so all
 * instances share them. getQuadPoints uses offsets that only onDraw sets, so before the first draw
 * the corners are centred on the origin.
 */
package com.beldalia.appsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OverlayImageView extends ImageView
{
	public static float rectRadX, rectRadY;
	public static int distFromEyeToPhone;

	Matrix bitmapMatrix = new Matrix();

	private Bitmap overlayRect;
	int circleAlpha = (int) (0.8 * 255);

	// offset to center the overlay
	int offsetX = 0;
	int offsetY = 0;
	
	public OverlayImageView(Context context)
	{
		super(context);
		init(context);
	}
	
	public OverlayImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public OverlayImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		if (isInEditMode()) return;
		// 312 / 2 is integer division giving 156; these are half the 490 by 312 card drawn in
		// onDraw.
		rectRadX = 245;
		rectRadY = 312 / 2;
		overlayRect = ImageUtil.loadFromAssets("displayOverlay");
		DebugLog.i("ScaleSync", "OverlayImageView()");
	}
	
	public float[] getQuadPoints()
	{
		// Corners run top-left, bottom-left, bottom-right, top-right, the same order as canonical
		// in onDraw.
		return new float[] {
				-rectRadX + offsetX, -rectRadY + offsetY,
				-rectRadX + offsetX,  rectRadY + offsetY,
				 rectRadX + offsetX,  rectRadY + offsetY,
				 rectRadX + offsetX, -rectRadY + offsetY
		};
	}
	
	public float[] getUnoffsetQuadPoints()
	{
		float[] points = getQuadPoints();
		for (int i = 0; i < 4; ++i)
		{
			points[i*2] -= offsetX;
			points[i*2+1] -= offsetY;
		}
		return points;
	}
	
	@Override
    public void onDraw(Canvas canvas)
    {
		if (isInEditMode()) return;

		super.onDraw(canvas);
        
		Paint paint = new Paint();
			
		offsetX = this.getWidth() / 2;
		offsetY = this.getHeight() / 2;
		
		float[] points = getQuadPoints();
		
		float cardHeight = 312;
		float cardWidth = 490;
		
		float[] canonical = { 		0, 			  0,
									0, 		  cardHeight,
									cardWidth, cardHeight,
									cardWidth, 		  0
		};
		
		// Both quads are the same size, so the mapping is a translation: in a 1080 by 1920 view
		// the card's origin lands at 540-245=295, 960-156=804.
		bitmapMatrix.setPolyToPoly(canonical, 0, points, 0, 4);
		
		Paint holePaint = new Paint();
		holePaint.setAlpha(circleAlpha);
		// setMatrix replaces the canvas matrix, so everything below is drawn in card coordinates.
		canvas.setMatrix(bitmapMatrix);
			
		paint.setColor(0xbf000000);
		paint.setFilterBitmap(false);
		canvas.drawPaint(paint);
		// DST_OUT with an opaque colour clears whatever lies under the rectangle, cutting the card
		// window out of the 0xbf black fill.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint.setColor(0xff000000);
		canvas.drawRoundRect(new RectF(0.f, 0.f, cardWidth, cardHeight), 0, 0, paint);
		
		// Draw the overlay image
		paint.setXfermode(null);
		paint.setAlpha(100);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawBitmap(overlayRect,
				new Rect(0, 0, overlayRect.getWidth(), overlayRect.getHeight()),
				new Rect(70, 69, 420, 244), paint);
	}
}
