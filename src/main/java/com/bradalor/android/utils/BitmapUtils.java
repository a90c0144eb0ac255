/*
 * Static helpers for Android bitmaps: converting between Bitmap objects and encoded bytes,
 * decoding files or byte arrays at a reduced sample size, shrinking JPEG output toward a kilobyte
 * budget, cropping, rotating, saving, and compositing avatar images from a background mask and a
 * border drawable. The EXIF helpers read GPS position, orientation and GPS timestamp through
 * android.media.ExifInterface. copyExif and writeExif instead use the app's own ExifInterface to
 * carry tags from one image file to another through a temporary file. The class holds no fields.
 * Some methods recycle their input bitmap when they produce a new one, so callers must not touch
 * that input afterwards.
 */
package com.bradalor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.bradalor.android.R;
import com.bradalor.android.exif.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BitmapUtils {
	
	/**
	 * Encodes losslessly as PNG and returns null for a null bitmap or on IOException; the stream
	 * is only presized to four bytes per pixel, so a 100x100 bitmap starts with a 40000-byte
	 * buffer that can still grow.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		byte[] result = null;
		if(bm != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream(bm.getWidth() * bm.getHeight() * 4);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				baos.flush();
				result = baos.toByteArray();
				baos.close();
			} catch (IOException e) {
				result = null;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a null or empty array, otherwise whatever decodeByteArray gives, which is
	 * null for undecodable data.
	 */
	public static Bitmap bytes2Bitmap(byte[] data){
		Bitmap result = null;
		if (data != null && data.length != 0) {    
			result = BitmapFactory.decodeByteArray(data, 0, data.length);    
		}	
		return result;
	}
	
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes pixels at the
	 * chosen sample size. A non-positive request falls back to the image's own size, giving a
	 * ratio of 1.
	 */
	public static Bitmap bytes2Bitmap(byte[] data,int wreq,int hreq){
		Bitmap result = null;
		if (data != null && data.length != 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();  
			opts.inJustDecodeBounds = true; 
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);  
			  
			if(wreq <= 0)
				wreq = opts.outWidth;
			if(hreq <= 0)
				hreq = opts.outHeight;
			
			// Takes the larger truncated ratio so both sides come out at or near the request; for
			// 4000x3000 with a 1000x1000 request, be is 4 and be2 is 3, so 4 is used and about
			// 1000x750 is decoded. A request larger than the image truncates to 0, which the
			// decoder treats like 1.
			int be = (int)(1.0 * opts.outWidth / wreq);  
		    int be2 = (int)(1.0 * opts.outHeight / hreq);  
		    if (be2 > be)  
		        be = be2;  			  
		    opts.inSampleSize = be;  
		    opts.inJustDecodeBounds = false;  
		    result = BitmapFactory.decodeByteArray(data, 0, data.length, opts);	
		}
		
		return result;
	}

	/**
	 * Unlike the byte-array overload, this picks the smaller rounded ratio and returns 1 when the
	 * image already fits. For 4000x3000 requested at 800x800, heightRatio is round(3.75)=4 and
	 * widthRatio is 5, so 4 is chosen.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {    
		final int height = options.outHeight;    
		final int width = options.outWidth;    
		int inSampleSize = 1;    
		if (height > reqHeight || width > reqWidth) {    
			final int heightRatio = Math.round((float) height / (float) reqHeight);    
			final int widthRatio = Math.round((float) width / (float) reqWidth);     
		inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;    
		}    
		return inSampleSize;    
	}
	
	/**
	 * Re-encodes as JPEG at quality 100, 90, 80 and so on down to 0, at most eleven encodings,
	 * stopping at the first one within maxKB. It then decodes that encoding back. The result can
	 * still exceed maxKB if even quality 0 is too large.
	 */
	public static Bitmap compressByQuality(Bitmap bitmap, int maxKB) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		int bytes = baos.toByteArray().length;
		// The size is divided as a float, so 51.2 KB still counts as over a 50 KB limit.
		while ((1.0f * bytes) / 1024 > maxKB && quality > 0) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);	
			bytes = baos.toByteArray().length;
		}
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, bytes); 
	}
	
	/**
	 * Same quality search as compressByQuality, but returns the last JPEG bytes instead of
	 * decoding them.
	 */
	public static byte[] compressToByteArrayByQuality(Bitmap bitmap, int maxKB) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		int bytes = baos.toByteArray().length;
		while ((1.0f * bytes) / 1024 > maxKB && quality > 0) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);	
			bytes = baos.toByteArray().length;
		}
		return baos.toByteArray();
	}
	
	/**
	 * Parses three comma-separated rationals as degrees, minutes and seconds; for example
	 * "40/1,26/1,4600/100" gives 40 + 26/60 + 46/3600, about 40.4461. Malformed input throws, and
	 * the caller catches it.
	 */
	private static double convertToDegree(String stringDMS) {
		double result = 0.0;
		String[] DMS = stringDMS.split(",", 3);

		String[] stringD = DMS[0].split("/", 2);
		double d = Double.valueOf(stringD[0]) / Double.valueOf(stringD[1]);

		String[] stringM = DMS[1].split("/", 2);
		double m = Double.valueOf(stringM[0]) / Double.valueOf(stringM[1]);

		String[] stringS = DMS[2].split("/", 2);
		double s = Double.valueOf(stringS[0]) / Double.valueOf(stringS[1]);

		result = d + (m / 60) + (s / 3600);
		return result;
	}
	
	/**
	 * Null paths or a source with no tags leave destPath untouched. Every exception is printed and
	 * swallowed, so callers cannot tell whether the tags were written.
	 */
	public static void copyExif( final Context context,  final String srcPath,  final String destPath) {
		if( srcPath == null || destPath == null ) {
			return;
		}
		ExifInterface exif = new ExifInterface();
		ExifInterface newExif = new ExifInterface();
		try {
			exif.readExif(srcPath);
			if( exif.getAllTags() != null ) {
				// first set exif of new image according to old exif and clear some info like orientation
				newExif.setTags( exif.getAllTags() );
				// Colour space, orientation and image dimensions are dropped from the copied set,
				// so none of the source's values for them reach the destination file.
				newExif.deleteTag(ExifInterface.TAG_COLOR_SPACE);
				newExif.deleteTag(ExifInterface.TAG_ORIENTATION);
				newExif.deleteTag(ExifInterface.TAG_IMAGE_WIDTH);
				newExif.deleteTag(ExifInterface.TAG_IMAGE_LENGTH);
				// An explicit orientation of 0 replaces the deleted tag rather than leaving it
				// absent.
				newExif.setTag(newExif.buildTag(ExifInterface.TAG_ORIENTATION, 0));
				// then add some new info
				newExif.setTag(newExif.buildTag(ExifInterface.TAG_SOFTWARE, "BradaLor " + PhoneAnalyser.readAppVersion(context)));
				// The date-time tag records the moment of copying in the device's default zone,
				// not the source image's own date.
				newExif.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME, System.currentTimeMillis(), TimeZone.getDefault());
				writeExif(newExif, destPath);
			}
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tags are written into a sibling file named filename plus ".t", which is then renamed
	 * over the original. The temporary file is deleted first to clear a leftover from an earlier
	 * run, and again in finally so a failed write leaves nothing behind. An IOException is
	 * rethrown only after that cleanup. A null exif returns silently.
	 */
	public static void writeExif(final ExifInterface exif,final String filename) throws IOException {
		if( exif == null ) {
			return;
		}
		File file = new File(filename);
		File tempFile = new File(filename + ".t");
		tempFile.delete();
		IOException exp = null;
		try {
			exif.writeExif( file.getAbsolutePath(), tempFile.getAbsolutePath() );
			tempFile.renameTo(file);
		}
		catch(IOException e) {
			exp = e;
		}
		finally {
			tempFile.delete();
		}
		if( exp != null ) {
			throw exp;
		}
	}
	
	/**
	 * 创建正方形Bitmap
	 * @param source
	 * @param needRecycleSource
	 * @return
	 */
	public static Bitmap cropSquare(Bitmap source, boolean needRecycleSource)
	{
		Bitmap result = null;
		if (source != null)
		{
			int srcW = source.getWidth();
			int srcH = source.getHeight();
			int size = Math.min(srcW, srcH);
			// Takes the centred square of side min(width, height); a 400x300 source gives size 300
			// with offsets 50 and 0.
			result = Bitmap.createBitmap(source, (srcW-size)/2, (srcH-size)/2, size, size);
			// createBitmap can hand back the source itself when the crop covers all of it, so the
			// source is recycled only when a distinct copy exists.
			if (result != source && needRecycleSource)
			{
				source.recycle();
			}
		}
		return result;
	}

	/**
	 * 获取图片宽高
	 * @return
	 */
	public static int[] getBitmapSize(Context context,int resId ){
		// Reads bounds only and scales them by target density over resource density, as a full
		// decode would. A 100-pixel asset from a 160 dpi folder on a 480 dpi screen reports 300.
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true; // 获取原图的高宽  
		options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		
		int[] bitmapSize = new int[2] ;
		bitmapSize[0] = (int) ( options.outWidth * (1.0f * options.inTargetDensity / options.inDensity));
		bitmapSize[1] = (int) (options.outHeight * (1.0f*options.inTargetDensity / options.inDensity));
		return bitmapSize ;
	}
	
	/**
	 * Returns raw pixel dimensions without decoding pixels; an undecodable file leaves both values
	 * at -1.
	 */
	public static int[] getBitmapSize(String filePath){
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true; // 获取原图的高宽  
		BitmapFactory.decodeFile(filePath, options);
		
		int[] bitmapSize = new int[2] ;
		bitmapSize[0] = options.outWidth ;
		bitmapSize[1] = options.outHeight;
		return bitmapSize ;
	}
	
	
	/**
	 * 计算bitmap的大小
	 * @return
	 */
	public static int getByteSize(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);		

		int size = out.toByteArray().length ;
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size ;
	}

	
	/**
	 * 根据图片路径，获取图片的经纬度
	 * @return
	 */
	public static double[] getCameraPhotoLatLng(Context context , String filePath) {
		double[] result = new double[2];
		result[0] = 0;
		result[1] = 0;

		File photoFile = new File(filePath);
		try {
			android.media.ExifInterface exif = new android.media.ExifInterface(photoFile.getAbsolutePath());

			String LATITUDE = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE);
			String LATITUDE_REF = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF);
			String LONGITUDE = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE);
			String LONGITUDE_REF = exif.getAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF);

			double lat = 0;
			double lng = 0;
			if ((LATITUDE != null) && (LATITUDE_REF != null) && (LONGITUDE != null) && (LONGITUDE_REF != null)) {
				if (LATITUDE_REF.equals("N")) {
					lat += convertToDegree(LATITUDE);
				} else {
					lat -= convertToDegree(LATITUDE);
				}
				if (LONGITUDE_REF.equals("E")) {
					lng += convertToDegree(LONGITUDE);
				} else {
					lng -= convertToDegree(LONGITUDE);
				}
			}
			result[0] = lat;
			result[1] = lng;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Maps the orientation tag to clockwise degrees: 90, 180 or 270. Mirrored orientations,
	 * unknown values and read errors all give 0.
	 */
	public static int getCameraPhotoOrientation(Context context, String filePath) {
		int rotate = 0;
		File photoFile = new File(filePath);
		try {
			android.media.ExifInterface exif = new android.media.ExifInterface(photoFile.getAbsolutePath());
				int orientationI = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
				switch (orientationI) {
				case android.media.ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case android.media.ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case android.media.ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Joins the GPS date and time stamps and parses them as UTC, matching the colon-separated EXIF
	 * date form. The result is epoch milliseconds, or -1 if a stamp is missing or unparsable. Only
	 * IOException is caught, and in that case the result stays 0.
	 */
	public static long getPhotoExifTokenTime(Context context, String filePath) {
		long tokenTime = 0;
		File photoFile = new File(filePath);
		try {
			SimpleDateFormat SDF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
			android.media.ExifInterface exif = new android.media.ExifInterface(photoFile.getAbsolutePath());
			
			String dateString = exif.getAttribute("GPSDateStamp") ;
			String timeString = exif.getAttribute("GPSTimeStamp");
			if(dateString != null && timeString != null){
				String dateAndTime = dateString + " " + timeString;
				Date date = SDF.parse(dateAndTime, new ParsePosition(0));
				tokenTime = date != null ? date.getTime() : -1;				
			}else{
				tokenTime = -1;			
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return tokenTime ;
	}
	
	
	  /**
     * 按指定角度旋转图片
     * @param b
     * @return
     */
    public static Bitmap rotate(Bitmap b,int degrees) {
    	// Returns the input as is for 0 degrees or null.
    	if(degrees == 0 || b == null){
    		return b;
    	}
    	
    	Matrix matrix = new Matrix(); 
    	// Rotates about the centre, and createBitmap sizes the output to the rotated bounds, so 90
    	// degrees on a 200x100 bitmap gives 100x200.
    	matrix.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
    	Bitmap bb = b;
   	 	try{
   	 		bb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
   	 		// Ownership passes to the new bitmap: the input is recycled only when a distinct copy
   	 		// was made. After an OutOfMemoryError the original input is returned unrecycled.
   	 		if (b != bb) {
   	 			b.recycle();
   	 		}else{
   	 			return b;
   	 		}
   	 	}catch (OutOfMemoryError e) {
	   		System.gc();
   	 	}
   	 	return bb;
    }
    
    /**
     * 
     * @param bitmap
     * @param saveFile
     * @param isRecycled 是否销毁，判断可根据如果是本方法最后一次使用的话，可以设置为true
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, File saveFile,boolean isRecycled){
    	// Writes a JPEG at quality 85 and reports false only when an exception occurs, for example
    	// a null bitmap or an unopenable file. The bitmap is recycled only after the write and
    	// flush succeed and the flag is set. Errors while closing the stream are ignored.
    	boolean result = true ;
    	FileOutputStream fos = null ;
		try {
			fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);			
			fos.flush();		
			if(isRecycled && bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}   				
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return result ;
    }
    
    /**
     * Convenience overload that wraps the path in a File.
     */
    public static boolean saveBitmap(Bitmap bitmap, String saveFile,boolean isRecycled){
		return saveBitmap(bitmap, new File(saveFile),isRecycled);
	}
    
	public static Bitmap toFixedSize(Context context, String picPath, int width, int height) {		
		BitmapFactory.Options op = new BitmapFactory.Options();
		// RGB_565 halves the per-pixel memory against ARGB_8888 but drops alpha.
		op.inPreferredConfig = Bitmap.Config.RGB_565 ;
		op.inJustDecodeBounds = true; // 获取原图的高宽  
		op.inDither = true ;
		
		//获取并设置好原图的高宽	
		BitmapFactory.decodeFile(picPath, op);
		//判断目标图像的宽高和原图的宽高是否相等			
		if( 	(op.outHeight != height) 
				|| (op.outWidth != width) ){
					
			// The sample size is computed only when the source differs from the target. For
			// 3000x2000 to 300x200, both ratios are 10.
			int inSampleSize = calculateInSampleSize(op, width, height);
			op.inSampleSize = inSampleSize ;	 
		}
		op.inJustDecodeBounds = false;	
		
		Bitmap b = null;		
		try {
			Bitmap decoded = BitmapFactory.decodeFile(picPath, op);			
			if (decoded != null) {
				// The decode is then stretched to exactly width by height, ignoring aspect ratio.
				// The intermediate bitmap is recycled, and null is returned on decode failure or
				// OutOfMemoryError.
				b = Bitmap.createScaledBitmap(decoded, width, height,true);	
				if (b != decoded && !decoded.isRecycled()) {
					decoded.recycle();
				}
			}
		} catch ( OutOfMemoryError err ) {
			System.gc();
			System.out.println("Out of memory");
		}
		return b;
	}
		
	/**
	 * 填充资源图像至头像大小，带有圆角边框
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static Bitmap wrapAvatarRoundCornerBorder(Context context, 
			Bitmap bitmap, 
			int desiredSize)
	{
		if (bitmap == null)
		{
			return null;
		}
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_a_bg);
		// A non-positive desiredSize falls back to the small avatar dimension resource. The photo
		// is inset by 4 pixels on each side inside the border.
		int wrapSize = desiredSize > 0 ? desiredSize : (int)context.getResources().getDimension(R.dimen.default_avatar_size_small);
		Bitmap wrappedBmp = wrapWithRoundCornerBorder(context, bitmap, 
				context.getResources().getDrawable(R.drawable.thumbnail_a_border), bg, wrapSize, 4);
		return wrappedBmp;
	}
	
	
	/**
	 * 填充资源图像至头像大小，带有圆角描边
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static Bitmap wrapAvatarRoundCornerStroke(Context context, 
			Bitmap bitmap, 
			int desiredSize)
	{
		if (bitmap == null)
		{
			return null;
		}
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_a_bg_no_border);
		// Same as the bordered variant but with the no-border background, a stroke drawable, the
		// extra-small default size and no inset.
		int wrapSize = desiredSize > 0 ? desiredSize : (int)context.getResources().getDimension(R.dimen.default_avatar_size_extra_small);
		Bitmap wrappedBmp = wrapWithRoundCornerBorder(context, bitmap,
				context.getResources().getDrawable(R.drawable.thumbnail_a_stroke), bg, wrapSize, 0);
		return wrappedBmp;
	}
	
	
	/**
	 * 填充Drawable为正方形，绘制圆角边框
	 * @param context
	 * @param bitmap
	 * @param borderDrawable 
	 * @param bg 
	 * @param destinationSize 
	 * @param padding 
	 * @return
	 */
	public static Bitmap wrapWithRoundCornerBorder(Context context,
			Bitmap bitmap,
			Drawable borderDrawable, 
			Bitmap bg, 
			int destinationSize,
			int padding)
	{
		// Builds three layers on a transparent ARGB_8888 square. First the background is stretched
		// to the full square.
		Bitmap result = Bitmap.createBitmap(destinationSize, destinationSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		Rect destRect = new Rect(0, 0, destinationSize, destinationSize);
		Rect paddingRect = new Rect(padding, padding, destinationSize - padding, destinationSize - padding);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bg, null, destRect, paint);
		// SRC_IN keeps the photo only where the background has alpha, so the background's shape
		// acts as a mask. The photo is stretched into the padded rect; with size 96 and padding 4
		// that is (4,4)-(92,92), so non-square photos are distorted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, paddingRect, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// The border drawable is drawn last, over both layers, across the whole square.
		borderDrawable.setBounds(destRect);
		borderDrawable.draw(canvas);
		return result;
	}
	
	/**
	 * 填充Drawable为正方形，绘制圆角边框
	 * @param context
	 * @param bitmap
	 * @param borderDrawable 
	 * @param destinationSize 
	 * @return
	 */
	public static Bitmap wrapWithRoundCornerBorder(Context context,
			Bitmap bitmap,
			NinePatchDrawable borderDrawable, 
			int destinationSize)
	{
		if (bitmap == null)
		{
			return null;
		}
		Bitmap result = Bitmap.createBitmap(destinationSize, destinationSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		Rect destRect = new Rect(0, 0, destinationSize, destinationSize);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Unlike the masked overload, this centre-crops the source to a square before scaling, so
		// there is no distortion; a 300x200 bitmap uses the source rect (50,0)-(250,200). No mask
		// is applied, and the nine-patch border is drawn on top.
		int croppedSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - croppedSize) / 2;
		int top = (bitmap.getHeight() - croppedSize) / 2;
		Rect srcRect = new Rect(left, top, left + croppedSize, top + croppedSize);
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		borderDrawable.setBounds(destRect);
		borderDrawable.draw(canvas);
		return result;
	}
	
}
