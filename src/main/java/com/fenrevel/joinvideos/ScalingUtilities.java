package com.fenrevel.joinvideos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a given size.
 */
public class ScalingUtilities {

	/**
	 * CROP fills the whole size and cuts what overflows evenly from both sides.
	 */
	public enum ScalingLogic {
		CROP
	}

	public Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
				dstWidth, dstHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, new Rect(0, 0, dstWidth, dstHeight),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	/**
	 * The largest centred part of the source with the destination's aspect ratio. Example: 1280x720
	 * to 540x540 takes x 280..1000 of the source.
	 */
	private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		float srcAspect = (float) srcWidth / (float) srcHeight;
		float dstAspect = (float) dstWidth / (float) dstHeight;
		if (srcAspect > dstAspect) {
			int srcRectWidth = (int) (srcHeight * dstAspect);
			int srcRectLeft = (srcWidth - srcRectWidth) / 2;
			return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
		}
		int srcRectHeight = (int) (srcWidth / dstAspect);
		int srcRectTop = (srcHeight - srcRectHeight) / 2;
		return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
	}
}
