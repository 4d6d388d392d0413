/*
 * Shared long-press handler for a contact row: after a 100 ms vibration it branches on the pressed
 * view's id, opening the profile image dialog for the picture or the select-all dialog for the
 * selection button.
 */
package com.quadazo.listeners;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.quadazo.fragments.ContactFragment;
import com.quadazo.view.ProfileImage;
import com.quadazo.view.ProfileImageDialog;
import com.quadazo.view.SelectAllDialog;
import com.quadazo.view.TableRowAdapter;
import com.quadazo.whatsprofile.R;

public class ImageViewLongTap implements View.OnLongClickListener 
{
	private TableRowAdapter adapter;
	private ContactFragment contactFragment;
	private Context context;
	private ProfileImage profile;
	
	public ImageViewLongTap(ContactFragment c, TableRowAdapter adapter, ProfileImage profile)
	{
		this.adapter = adapter;
		this.contactFragment = c;
		// The activity is read once, when the listener is built, and reused on every press.
		this.context = contactFragment.getMyActivity();
		this.profile = profile;
	}

	@Override
	public boolean onLongClick(View view) 
	{
		boolean intercept = false;
		Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    	vb.vibrate(100);
    	
		if(view.getId() == R.id.profile_image)
		{
    		ProfileImageDialog image_dialog = new ProfileImageDialog(contactFragment,adapter,profile);
    		image_dialog.show();
    		intercept = true;
		}
		else if(view.getId() == R.id.bt_selected)
		{
    		SelectAllDialog selectall = new SelectAllDialog(contactFragment,adapter);
    		selectall.show();
    		intercept = true;
		}
		// True only when one of the two ids matched; any other view still vibrates but leaves the
		// press unconsumed.
		return intercept;
	}
}
