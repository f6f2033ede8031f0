/*
 * Applies three image warps. applyRadialWarp and applyBulge (with a positive weight) redraw each
 * pixel inside a circle from a source pixel nearer the centre, so the middle of the circle looks
 * enlarged. applyRadialWarp works at the bitmap's own size, while applyBulge first scales the
 * input to the helper view's size. initMeshPoints lays a regular grid into a flat float array of
 * x,y pairs, and warpAlongLine then moves those vertices along a stroke. The shared cancelled flag
 * lets the loops stop early.
 */
package image.beauty.com.imagebeauty.makeup;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;

import image.beauty.com.imagebeauty.landmarks.FacePoint;

/**
 * 		The utils class for the algorithm
 */
public final class ImageWarper {
	
	public static int gridWidth = 200;
	public static int gridHeight = 200;
	/**
	 * Two floats per vertex. With both grid sizes at 200 this is 201*201*2 = 80802, which is the
	 * count initMeshPoints writes and warpAlongLine walks, so a mesh array needs at least this
	 * length.
	 */
	public static int meshPointCount = (gridWidth + 1)*(gridWidth + 1) * 2;
    
	/**
	 * Polled by initMeshPoints, warpAlongLine and applyBulge, but not by applyRadialWarp. While it
	 * is true they stop writing early and leave the mesh or bitmap partly updated.
	 */
	public static boolean cancelled;
	
	public static Bitmap applyRadialWarp(Bitmap resultBitmap, Point p,
								  		 int radius){
		try {
			Bitmap warpedBitmap = resultBitmap.copy(Bitmap.Config.RGB_565, true);
			int bgXL, bgYT, bgXR, bgYB;
			if (p.x - radius < 0) {
				bgXL = 0;
			} else {
				bgXL = p.x - radius;
			}
			if (p.y - radius < 0) {
				bgYT = 0;
			} else {
				bgYT = p.y - radius;
			}
			if (p.x + radius >= resultBitmap.getWidth()) {
				bgXR = resultBitmap.getWidth() - 1;
			} else {
				bgXR = p.x + radius;
			}
			if (p.y + radius >= resultBitmap.getHeight()) {
				bgYB = resultBitmap.getHeight() - 1;
			} else {
				bgYB = p.y + radius;
			}
			int r2 = radius * radius;
			for (int ty = bgYT; ty <= bgYB; ty++) {
				int tyy = ty - p.y;
				for (int tx = bgXL; tx <= bgXR; tx++) {
					int txx = tx - p.x;
					int sq_s = txx * txx + tyy * tyy;
					if (sq_s <= r2) {
						double sdv = Math.sqrt(sq_s);
						double dirX = txx / sdv;
						double dirY = tyy / sdv;
						// per runs from 0 at the centre to 1 at the rim. At the rim the factor
						// below is exactly 1, so the warp meets the untouched image without a
						// seam. For example, with radius 40, a pixel 20 away (per 0.5) samples
						// from 20*0.8125 = 16.25 away.
						double per = sdv / radius;
						// distance from the centre at which the source pixel is sampled
						double rprr = sdv * (1 - (per - 1) * (per - 1) * per * 1.5);
						double ry = dirY * rprr;

						int inY = (int) (ry + p.y + 0.5);
						if (inY < 0) {
							inY = 0;
						} else if (inY >= resultBitmap.getHeight()) {
							inY = resultBitmap.getHeight() - 1;
						}

						double rx = rprr * dirX;

						int inX = (int) (rx + p.x + 0.5);
						if (inX < 0) {
							inX = 0;
						} else if (inX >= resultBitmap.getWidth()) {
							inX = resultBitmap.getWidth() - 1;
						}

						// The centre pixel has distance 0, so its direction is NaN and it keeps
						// its copied value.
						if (tx != p.x || ty != p.y) {
							warpedBitmap.setPixel(tx, ty, resultBitmap.getPixel(inX, inY));
						}
					}

				}
			}
			return warpedBitmap;
		} catch (Exception e) {
			return resultBitmap;
		}
	}
	
	/**
	 * Fills vertices row by row, edges included: for a 400-pixel-wide bitmap, vertex j gets x =
	 * 2j, running from 0 to 400.
	 */
	public static void initMeshPoints(Bitmap bitmap, float[] mesh){
		float bmpWidth = bitmap.getWidth();
		float bmpHeight = bitmap.getHeight();
		int index = 0;
		for (int i = 0; i < gridHeight + 1; i++) {
			float fy = bmpHeight * i / gridHeight;
			for (int j = 0; j < gridWidth + 1; j++) {
				if(cancelled) return;
				float fx = bmpWidth * j / gridWidth;
				mesh[index * 2 + 0] = fx;
				mesh[index * 2 + 1] = fy;
				index++;
			}
		}
	}

	public static void warpAlongLine(float offset ,FacePoint beginPoint, FacePoint endPoint,
										int radius, float[] mesh){

		float dx, x1, y1;
		float dy, x2, y2;

		x1 = (float) beginPoint.x;
		y1 = (float) beginPoint.y + offset;
		x2 = (float) endPoint.x;
		y2 = (float) endPoint.y + offset;
		dx = x2 - x1;
		dy = y2 - y1;
		float len = (float) Math.sqrt(dx * dx + dy * dy);

		for (int i = 0; i < meshPointCount; i = i + 2) {
			if(cancelled) return;
			float xix = mesh[i] - x1;
			float yiy = mesh[i + 1] - y1;
			float len1 = xix * xix + yiy * yiy;
			float len2 = 0;
			double s = 0;
			if ((float) Math.sqrt(len1) < radius) {
				if(cancelled) return;
				len2 = radius * radius - len1;
				// Only vertices within radius of the begin point move, each by s times the stroke
				// vector. With radius 10 and a stroke length of 10, a vertex on the begin point
				// gets s = 100²/200² = 0.25, and s falls to 0 at the rim.
				s = (len2 * len2) / ((len2 + len * len) * (len2 + len * len));
				mesh[i] = (float) (mesh[i] + dx * s);
				mesh[i + 1] = (float) (mesh[i + 1] + s * dy);
			}
		}
	}
	
	/**
	 * centerX, centerY and radius are in the helper's width and height coordinates, because the
	 * input is scaled to that size first. A null input returns null.
	 */
	public static Bitmap applyBulge(ImageViewTouch helper,Bitmap inputBitmap,
			  int centerX, int centerY,int radius,int weight){
		if(inputBitmap != null){
			Bitmap outputBitmap;

			int mPicW = helper.getWidth();
			int mPicH = helper.getHeight();

			// 周围矩形的范围
			int bgXL;
			int bgYT;
			int bgYB;
			int bgXR;

			if (0 > (centerX - radius)) {
				bgXL = 0;
			} else {
				bgXL = centerX - radius;
			}
			if (0 > (centerY - radius)) {
				bgYT = 0;
			} else {
				bgYT = centerY - radius;
			}
			if ((mPicH - 1) < (centerY + radius)) {
				bgYB = (mPicH - 1);
			} else {
				bgYB = centerY + radius;
			}
			if ((mPicW - 1) < (centerX + radius)) {
				bgXR = (mPicW - 1);
			} else {
				bgXR = centerX + radius;
			}
			
			//缩放bitmap至控件的尺寸,在缩放后的基础上做凸起
			Bitmap mSourceBitmap = Bitmap.createScaledBitmap(inputBitmap, mPicW, mPicH, true);
			outputBitmap = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

			int sq_r = radius * radius;//半径的平方

			for (int i = bgYT; i <= bgYB; i++) {
				int sq_y = (i - centerY);
				for (int j = bgXL; j <= bgXR; j++) {
					int sq_x = (j - centerX);
					int sq_s = sq_x * sq_x + sq_y * sq_y;
					// Once cancelled is set, the remaining pixels keep their scaled values while
					// the loops run to the end.
					if (sq_s <= sq_r && !cancelled) {
						double d0 = sq_s;
						double d1 = sq_r;
						// ff is 1 - weight/300 at the centre and 1 at the rim. For example, with
						// radius 100 and weight 150, a pixel 50 away gives ff = 1 - 0.5*0.75 =
						// 0.625 and samples about 31 pixels from the centre.
						double ff = 1 - (double)weight / 300 * (1 - d0 / d1);
						int x = (int) (sq_x * ff + centerX);
						int y = (int) (sq_y * ff + centerY);
						if (x < 0) {
							x = 0;
						} else if (x >= mPicW) {
							x = mPicW - 1;
						}
						if (y < 0) {
							y = 0;
						} else if (y >= mPicH) {
							y = mPicH - 1;
						}
						outputBitmap.setPixel(j, i, mSourceBitmap.getPixel(x, y));
					}
				}
			}
			
			return outputBitmap;
		}else{
			return null;
		}
	}

}
