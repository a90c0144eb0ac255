/*
 * Formats a packed int color as a lowercase "#rrggbb" hex string, dropping the alpha byte.
 */
package com.bradalor.android.map;

public class Utils {
	public static String colorToRgb(int color) {
		// Shift binds tighter than &, so this masks bits 16-23; e.g. 0xFF12AB05 gives r=0x12,
		// g=0xab, b=0x05.
		int r = (color & 0xff << 16) >> 16;
		int g = (color & 0xff << 8) >> 8;
		int b = color & 0xff;

		StringBuilder sb = new StringBuilder();
		sb.append("#");
		
		String sr = Integer.toHexString(r);
		// toHexString drops leading zeros, so a value of 5 is padded to "05" to keep two digits
		// per channel.
		if(sr.length() == 1){
			sr = "0" + sr;
		}
		sb.append(sr);
		
		String sg = Integer.toHexString(g);
		if(sg.length() == 1){
			sg = "0" + sg;
		}
		sb.append(sg);
		
		String sb2 = Integer.toHexString(b);
		if(sb2.length() == 1){
			sb2 = "0" + sb2;
		}
		sb.append(sb2);

		return sb.toString();
	}
}
