/*
 * Static helpers that load bitmaps from app resources, assets or files, build per-pixel derived
 * images and write bitmaps as PNG to external storage. saveComposite and saveInverse fill a blank
 * of the right size from lowMemRead and hand it to saveImage. toGreyscale rewrites the given
 * bitmap in place. Every save ends in the three-argument saveImage, which the static saving flag
 * guards.
 */
package com.beldalia.appsync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageUtil
{
	public static File fileDir;
	public static boolean saveEnabled = false;
	
	/**
	 * Decodes a drawable by resource id through the application's resources to ARGB_8888;
	 * decodeResource returns null when nothing can be decoded.
	 */
	public static Bitmap read( int id )
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inInputShareable = true;
		options.inPurgeable = true;
		
		return BitmapFactory.decodeResource( AppSync.getInstance().getBaseContext().getResources(), id, options );
	}

	// Produces a scaled copy of the placeholder bitmap; the config is not used.
	public static Bitmap lowMemRead(int width, int height, Bitmap.Config config)
	{
		return Bitmap.createScaledBitmap(AppSync.dummy, width, height, false) ;
	}
	
	/**
	 * The extension defaults to png, so loadFromAssets("displayOverlay") opens displayOverlay.png.
	 */
	public static Bitmap loadFromAssets(String filename)
	{
		return loadFromAssets(filename, "png");
	}
	
	/**
	 * Returns null when the asset can't be opened, since the IOException is swallowed, or when
	 * decodeStream fails; inScaled is off so asset pixels keep their stored size.
	 */
	public static Bitmap loadFromAssets(String filename, String type)
	{
		Bitmap ret = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		
		InputStream is = null;
		try
		{
			is = AppSync.getInstance().getAssets().open(filename + "." + type);
		}
		catch (IOException e)
		{
			is = null;
		}
		
		if (is != null)
		{
			ret = BitmapFactory.decodeStream(is, null, opts);
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		
		return ret;
	}
		
	public static Bitmap read( String fileName ){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inInputShareable = true;
		options.inPurgeable = true;
		
		return BitmapFactory.decodeFile( fileName, options );
	}
	
	/**
	 * b2 sets the output size, so b1 must be at least as wide and tall as b2 or getPixel throws.
	 * For example 0xFF204060 in b1 and 0xFF112233 in b2 give 0xFFDF2200.
	 */
	public static void saveComposite(Bitmap b1, Bitmap b2, String filename){
		int w = b2.getWidth();
		int h = b2.getHeight();
		int rgb1, rgb2;
		
		Bitmap temp = ImageUtil.lowMemRead(w, h, b2.getConfig());
		
		for (int i = 0; i < h; ++i)
		{
			for (int j = 0; j < w; ++j)
			{
				rgb1 = b1.getPixel(j, i);
				rgb2 = b2.getPixel(j, i);
				
				// inverted red channel of the first image, green channel of the second
				rgb1 = ~rgb1 & 0xff0000;
				rgb2 &= 0xff00;
				
				temp.setPixel(j, i, rgb1 | rgb2 | 0xff000000);
			}	
		}
		
		saveImage(temp, filename);
	}

	public static void saveImage(Bitmap bitmap, String filename) {
		saveImage(bitmap, filename, "");
	}
	
	/**
	 * Works in place, so the bitmap must be mutable. A pixel with r=200, g=100, b=50 becomes
	 * 60+59+5.5=124.5, truncated to 124 in all three channels, and its alpha is set opaque.
	 */
	public static void toGreyscale(Bitmap bitmap){
		int photoWidth = bitmap.getWidth();
		int photoHeight = bitmap.getHeight();
		int rgb;
		int pix, r, g, b;
		 
		for(int i=0; i<=photoHeight-1; i++)
		{
			for(int j=0; j<=photoWidth-1; j++)
			{
				rgb = bitmap.getPixel(j, i);
				
				// Red, green and blue take the weights 0.3, 0.59 and 0.11, which sum to 1.
				r = (rgb >> 16) & 0x0000ff;
				g = (rgb >> 8) & 0x0000ff;
				b = rgb & 0x0000ff;
				
				pix = (int) (r * 0.3 + g * 0.59 + b * 0.11); //grayscale transform
				pix &= 0xff;
				
				bitmap.setPixel(j, i, 0xff000000 | pix << 16 | pix << 8 | pix);
			}
		}
	}
	
	private static boolean saving;
	/**
	 * A debug folder at the external storage root is always created, but a non-empty directories
	 * value sends the write to that folder instead, and mkdir creates only its last level. The
	 * file is filename plus .png, and an existing one is overwritten.
	 */
	public static void saveImage(Bitmap bitmap, String filename, String directories) {
		
		// Reentrant calls are dropped. The flag is cleared once the write succeeds or fails.
		if (saving) return;
		
		saving = true;
		
		File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/debug");
		if (!sdCard.exists()) sdCard.mkdir();
		
		if (directories != null && !directories.equals(""))
		{
			sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + directories);
			if (!sdCard.exists()) sdCard.mkdir();
		}
		
		try
		{
			DebugLog.i("ScaleSync", "Saving " + filename + "...");
			FileOutputStream out = new FileOutputStream(sdCard.getAbsolutePath() + "/" + filename + ".png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			DebugLog.i("ScaleSync", "Done.");
			saving = false;
		}
		catch(Exception e)
		{
			Log.i("ScaleSync", "Crash!");
			Log.i("ScaleSync", "" + e.getLocalizedMessage());
			saving = false;
		}
	}
	
	/**
	 * ~ flips every channel, alpha included, so alpha is forced back to opaque: 0xFF204060 becomes
	 * 0xFFDFBF9F.
	 */
	public static void saveInverse(Bitmap b1, String filename){
		int w = b1.getWidth();
		int h = b1.getHeight();

		int rgb1;
		
		Bitmap temp = ImageUtil.lowMemRead(w, h, b1.getConfig());
		
		for (int i = 0; i < h; ++i)
		{
			for (int j = 0; j < w; ++j)
			{
				rgb1 = b1.getPixel(j, i);

				rgb1 = ~rgb1;
				
				temp.setPixel(j, i, rgb1 | 0xff000000);
			}	
		}
		saveImage(temp, filename);
	}
}
