/*
 * Long-press handler for a history entry: it vibrates for 100 ms through the fragment's activity
 * and opens a dialog for deleting that profile's history folder.
 */
package com.quadazo.listeners;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.quadazo.fragments.GalleryFragment;
import com.quadazo.view.DialogDeleteHistoryFolder;
import com.quadazo.view.ProfileImage;

public class HistoryLongTap implements View.OnLongClickListener
{
	private GalleryFragment gallery_fragment;
	private ProfileImage profile;
	
	public HistoryLongTap(GalleryFragment c, ProfileImage profile)
	{
		this.gallery_fragment = c;
		this.profile = profile;
	}

	@Override
	public boolean onLongClick(View view) 
	{
		Vibrator vb = (Vibrator)gallery_fragment.getMyActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	vb.vibrate(100);
		
    	DialogDeleteHistoryFolder dialog = new DialogDeleteHistoryFolder(gallery_fragment,profile);
    	dialog.show();
		// Returning false reports the long press as not consumed.
		return false;
	}
}
