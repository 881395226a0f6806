package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MCImageUtil {

	/**
	 * Rewrites the picture at filePath as a JPEG of at most upperLimitKb kilobytes, lowering the
	 * quality and then the size until it fits, and returns its path.
	 */
	public static String compressBitmap(String filePath, int upperLimitKb, Context context) {
		// An undecodable file is left untouched and its path returned.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			return filePath;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality steps through 90, 70, 50 and 30. Once at 30, each further pass halves width and
		// height, for example 1000x1000 to 500x500.
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > upperLimitKb * 1024) {
			if (quality > 30) {
				quality -= 20;
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
			}
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Overwrites the source file in place. A write failure is only logged, and the same path
		// is still returned.
		try (FileOutputStream file = new FileOutputStream(filePath)) {
			out.writeTo(file);
		} catch (IOException e) {
			MCLogUtil.e("MCImageUtil", e.toString());
		}
		return filePath;
	}
}
