/*
 * Decodes, downsizes, rotates and saves bitmaps. Reads are done in two passes: one that reads only
 * the size, then one with a power-of-two inSampleSize, so a large photo is not decoded at full
 * resolution. compressAndRotateImage then scales and rotates with a Matrix and writes JPEG, and
 * getBitmap is the lighter read ImageLoader uses; readBitMap and releaseImageView pair up to load
 * a resource image cheaply and free it again.
 */
package com.quarator.emr.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageHelper {

	/**
	 * 压缩图片并按EXIF方向旋转，缩放到maxWidth x maxHeight以内，存为JPEG
	 * @return false 读取或保存失败
	 */
	public static boolean compressAndRotateImage(String srcPath, String destPath, int maxWidth, int maxHeight) {
		try {
			int degree = 0;
			// A missing tag falls back to normal, and mirrored or other orientations stay at 0
			// degrees.
			switch (new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			// 旋转后的宽高
			int width = degree % 180 == 0 ? options.outWidth : options.outHeight;
			int height = degree % 180 == 0 ? options.outHeight : options.outWidth;
			// A file that cannot be decoded leaves outWidth and outHeight at -1, so it is rejected
			// here.
			if (width <= 0 || height <= 0) {
				return false;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample only while the next step keeps both sides at or above the limits:
			// for 4000x3000 and 1000x1000 it stops at 2, since 4 would give 750 in height, so the
			// decode is 2000x1500.
			while (width / (options.inSampleSize * 2) >= maxWidth && height / (options.inSampleSize * 2) >= maxHeight) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
			if (bitmap == null) {
				return false;
			}
			// Decoded sizes, swapped again for a quarter turn, so the scale is computed in the
			// output's orientation.
			int sampledWidth = degree % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
			int sampledHeight = degree % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
			// Capped at 1 so small images are never enlarged; continuing the example,
			// min(1000/2000, 1000/1500) = 0.5 gives a 1000x750 result.
			float scale = Math.min(1f, Math.min((float) maxWidth / sampledWidth, (float) maxHeight / sampledHeight));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Post order applies the scale first, then the rotation.
			matrix.postRotate(degree);
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream fos = new FileOutputStream(destPath);
			boolean saved = result.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return saved;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 按宽度采样读取图片，宽度不小于maxWidth的一半
	 */
	public static Bitmap getBitmap(String path, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Only the width counts: with outWidth 1200 and maxWidth 300 the sample reaches 4,
		// decoding 300 wide. For an unreadable file outWidth stays -1, the loop never runs and
		// decodeFile returns null.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// The stream is closed even if decoding throws; an error on close is ignored.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 清空ImageView并回收其图片（readBitMap读取的图片）
	 */
	public static void releaseImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		// The view lets go of the drawable before its bitmap is recycled, so it does not draw a
		// recycled bitmap.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				// Recycling frees the pixels at once, so the bitmap must not be shown anywhere
				// else, as with one from readBitMap that only this view holds.
				bitmap.recycle();
			}
		}
	}

	/**
	 * 把图片存为PNG文件，图片为null时不保存
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		try {
			File file = new File(path);
			// Parent folders are created first; any failure is printed and swallowed, so the
			// caller cannot tell whether the file was written.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless and ignores the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
