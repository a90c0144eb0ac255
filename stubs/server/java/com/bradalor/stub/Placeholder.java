/*
 * Part of the stand-in for the app's API server (https://bradalor.com/api/), see ApiServer.
 * The media it serves in place of the server's image and video hosting: a 16x16 PNG of one
 * colour (taken from the name, so each image looks different) and a few bytes for a video.
 */
package com.bradalor.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Placeholder {

	private static final int SIZE = 16;

	/** An MP4 "ftyp" box and nothing else: enough to be served, not to be played. */
	private static final byte[] MP4 = {
			0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '2' };

	public static byte[] mp4() {
		return MP4.clone();
	}

	/** A 16x16 RGB PNG in one colour derived from name's hash. */
	public static byte[] png(String name) {
		int rgb = name.hashCode() & 0xffffff;
		byte[] raw = new byte[SIZE * (1 + 3 * SIZE)];
		int i = 0;
		for (int y = 0; y < SIZE; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < SIZE; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(ihdr);
			h.writeInt(SIZE);
			h.writeInt(SIZE);
			h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
