/*
 * Receives the two-column rows of image paths and the profile once gallery loading finishes.
 */
package com.quadazo.interfaces;

import com.quadazo.view.ProfileImage;

import java.util.List;

public interface IGalleryLoadComplete 
{
	public void LoadGalleryComplete(List<String[]> cuple, ProfileImage profile);
}
