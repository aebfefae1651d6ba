/*
 * Warps a bitmap through a Matrix onto a new bitmap from ImageUtil.lowMemRead, either by mapping
 * one point set to another or by applying a given matrix into a fixed 490 by 312 frame.
 */
package com.beldalia.appsync;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

final class Skewer
{	
	public static final Bitmap generateSkewedImage( Bitmap mSrcImage, float[][] points, boolean resize )
	{
		Matrix mModifiler = new Matrix();
		
		mModifiler.setPolyToPoly(
				points[0], 0, 
				points[1], 0, 
				points[0].length/2);
		// Without resize, the size comes from destination points 0 and 2 as opposite corners:
		// (0,0) and (490,312) give 490 by 312.
		Bitmap mDestImage = resize ? ImageUtil.lowMemRead(mSrcImage.getWidth(), mSrcImage.getHeight(), mSrcImage.getConfig()) :
				ImageUtil.lowMemRead(Math.abs((int) (points[1][4] - points[1][0])), Math.abs((int) (points[1][5] - points[1][1])), mSrcImage.getConfig());

		Canvas canvas = new Canvas(mDestImage);

		Paint p = new Paint();
		p.setFilterBitmap(false);
		p.setDither(false);
		p.setAntiAlias(false);

		canvas.drawBitmap(mSrcImage, mModifiler, p);

		// The source is recycled, so callers must not use it afterwards; the matrix overload
		// leaves it intact.
		mSrcImage.recycle();
		
		return mDestImage;
	}
	
	public static final Bitmap generateSkewedImage( Bitmap mSrcImage, Matrix mModifiler )
	{
		Bitmap mDestImage = ImageUtil.lowMemRead(490, 312, mSrcImage.getConfig());
		
		Canvas canvas = new Canvas(mDestImage);

		Paint p = new Paint();
		p.setFilterBitmap(true);
		p.setDither(false);
		p.setAntiAlias(false);

		canvas.drawBitmap(mSrcImage, mModifiler, p);

		return mDestImage;
	}
}
