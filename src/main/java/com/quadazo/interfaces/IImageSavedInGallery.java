/*
 * Reports whether saving an image to the gallery succeeded.
 */
package com.quadazo.interfaces;

public interface IImageSavedInGallery
{
	public void ImageSavedInGallery(boolean saved);
}
