/*
 * Loads a photo from a file with its EXIF rotation applied, and saves a bitmap as a JPEG into a
 * folder named after the app on external storage, then asks the media scanner to index the file.
 */
package com.mellario.idphotomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import zj.zhengjianzhaoxiangji.co.R;

public class PhotoUtils {

	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The scale factors are applied only together with a rotation; an upright or unknown
	 * orientation returns the decoded bitmap at full size. Rotation is 90, 180 or 270 degrees,
	 * taken from the EXIF tag; other values, including mirrored ones, leave the image unrotated.
	 */
	public static Bitmap loadScaledBitmap(String path, boolean fixOrientation, float scaleX, float scaleY) {

		Bitmap bitmap = null;

		if (!fixOrientation) {
			bitmap = decodeBitmap(path);
		}
		else {
			bitmap = decodeBitmap(path);

			ExifInterface ei = null;
			// If the EXIF data can't be read, orientation stays 0 and the image is not rotated.
			try {
				ei = new ExifInterface(path);
			} catch (IOException e) {
				e.printStackTrace();
			}

			int orientation = 0;
			if (ei != null) {
				orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			}

			int angle = 0;

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;

				default:
					break;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			if (angle != 0) {
				matrix.postRotate(angle);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		}

		return bitmap;
	}


	/**
	 * Returns whatever compress reports; an exception before compress leaves the result false.
	 */
	public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {

		boolean result = false;

		// The folder sits directly under the external storage root and is named after app_name;
		// mkdir creates only that one level.
		String appDirName = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ context.getString(R.string.app_name);

		File appDir = new File(appDirName);
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		String filename = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, filename);
		OutputStream out;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 60, a format that drops any alpha.
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.flush();
			out.close();

			Uri uri = Uri.fromFile(file);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	}
