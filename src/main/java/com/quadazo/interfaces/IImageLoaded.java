/*
 * Receives the bitmap once a background image load finishes.
 */
package com.quadazo.interfaces;

import android.graphics.Bitmap;

public interface IImageLoaded
{
	public void ImageLoaded(Bitmap bitmap);
}
