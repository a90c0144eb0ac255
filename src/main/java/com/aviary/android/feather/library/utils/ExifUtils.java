/*
 * Reads an image's rotation, either from a file path through ExifInterfaceExtended or from a
 * content Uri by querying the media store for its orientation and file path columns. The Uri
 * overload hands scheme-less and file Uris, and the path found for a content Uri, to the path
 * overload. Failed lookups yield 0 rather than throwing.
 */
package com.aviary.android.feather.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.aviary.android.feather.common.log.LoggerFactory;

import it.sephiroth.android.library.media.ExifInterfaceExtended;

import java.io.IOException;

/**
 * The Class ExifUtils.
 */
public class ExifUtils {
	
	static private final LoggerFactory.Logger logger = LoggerFactory.getLogger( "ExifUtils", LoggerFactory.LoggerType.ConsoleLoggerType );
	
	/**
	 * Gets the exif orientation.
	 *
	 * @param context the context
	 * @param uri the uri
	 * @return The uri exif orientation
	 */
	public static int getExifOrientation( Context context, Uri uri ) {

		logger.log( "getExifOrientation(context,uri): " + uri );

		int degrees = 0;

		// A null uri or context skips every lookup and returns 0. Schemes other than file or
		// content also end up returning 0.
		if ( null != uri && null != context ) {
		
			String scheme = uri.getScheme();
		
			int orientation = 0;
			
			// A Uri with no scheme is read as a plain file path.
			if ( null == scheme || "file".equals( scheme ) ) {
				degrees = getExifOrientation( uri.getPath() );
			} else if ( scheme.equals( "content" ) ) {
				
				String[] columns = { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATA };
				
				Cursor cursor = null;
				
				try {
					ContentResolver resolver = context.getContentResolver();
					cursor = resolver.query( uri, columns, null, null, null );
				} catch ( Exception e ) {
					e.printStackTrace();
					// A failed query is reported as no rotation.
					return 0;
				}
				
				if ( null == cursor ) {
					return 0;
				}
				
				int orientationColumnIndex = cursor.getColumnIndex( MediaStore.Images.ImageColumns.ORIENTATION );
				int filepathColumnIndex = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
				
				try {
					if ( cursor.getCount() > 0 ) {

						// Only the first row is read, even if the query matches several.
						cursor.moveToFirst();
						
						if( orientationColumnIndex > -1 ){
							orientation = cursor.getInt( orientationColumnIndex );
						}
						
						if( filepathColumnIndex > -1 ){
							String filepath = cursor.getString( filepathColumnIndex );
							if( null != filepath ) degrees = getExifOrientation( filepath );	
						}
						
						// the exif value wins over the media store orientation
						if( 0 != degrees ){
							return degrees;
						}
						
						// The media store orientation is used only when EXIF gave 0. For example,
						// EXIF 0 and a stored 90 returns 90.
						if( 0 != orientation ){
							return orientation;
						}

					}
				} finally {
					// Runs on every exit from the try block, including the early returns of
					// degrees or orientation.
					cursor.close();
				}

				return 0;
			}
		}

		return degrees;
	}

	/**
	 * Gets the exif orientation.
	 *
	 * @param filepath the filepath
	 * @return The filepath exif orientation
	 */
	public static int getExifOrientation( String filepath ) {
		logger.log( "getExifOrientation(filepath): " + filepath );

		int degrees = 0;

		if ( filepath != null ) {
			ExifInterfaceExtended exif;

			try {
				exif = new ExifInterfaceExtended(filepath); 
			} catch ( IOException e ) {
				// An unreadable or missing file counts as no rotation.
				return 0;
			}
			
			degrees = exif.getOrientation();
			logger.log( "degress: " + degrees );
		}

		return degrees;
	}

}
