package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the map SDK's marker image: a bitmap.
 */
public class BitmapDescriptor {
	Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
