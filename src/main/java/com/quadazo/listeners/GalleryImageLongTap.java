/*
 * Long-press handler for a gallery image: it vibrates for 100 ms and opens a dialog for deleting
 * that image, passing on the gallery, adapter and profile it was built with.
 */
package com.quadazo.listeners;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.quadazo.view.DialogDeleteGalleryimage;
import com.quadazo.view.Gallery;
import com.quadazo.view.GalleryTableRowAdapter;
import com.quadazo.view.ProfileImage;

public class GalleryImageLongTap implements View.OnLongClickListener 
{
	private GalleryTableRowAdapter adapter;
	private Gallery context;
	private ProfileImage profile;
	
	public GalleryImageLongTap(Gallery c, GalleryTableRowAdapter adapter, ProfileImage profile)
	{
		this.adapter = adapter;
		this.context = c;
		this.profile = profile;
	}

	@Override
	public boolean onLongClick(View view) 
	{
		Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    	vb.vibrate(100);
		
    	DialogDeleteGalleryimage dialog = new DialogDeleteGalleryimage(context,adapter,profile);
    	dialog.show();
		// Returning false reports the long press as not consumed.
		return false;
	}

}
