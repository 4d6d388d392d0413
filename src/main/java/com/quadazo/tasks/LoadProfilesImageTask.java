/*
 * Loads the contact profiles for every picture FileTools lists, sorted by the requested type, off
 * the UI thread, and hands a non-empty result to the contact fragment for display.
 */
package com.quadazo.tasks;

import android.content.Intent;
import android.os.AsyncTask;

import com.quadazo.enums.ESortingType;
import com.quadazo.fragments.ContactFragment;
import com.quadazo.tools.ContactTools;
import com.quadazo.tools.FileTools;
import com.quadazo.view.ProfileImage;
import com.quadazo.whatsprofile.NoImagesFoundActivity;

import java.util.List;

public class LoadProfilesImageTask extends AsyncTask<Void, Void, Void> 
{
	private List<ProfileImage> profiles;
	private ContactFragment context;
	private ESortingType sorting; 

	public LoadProfilesImageTask(ContactFragment context, ESortingType type)
	{
		this.context = context;
		this.sorting = type;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		// The list is kept in a field because this task returns Void and onPostExecute reads it
		// from there.
		profiles = ContactTools.getContactName(context.getMyActivity(), FileTools.getWhatAppPictureList(), this.sorting, this, true);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		// If the fragment is no longer added, the loaded profiles are dropped.
		if(context.isAdded())
		{
			// Relies on getContactName returning a list. An empty list shows the no-images view,
			// and the no-images prompt takes the place of the activity.
			if(profiles.size() == 0)
			{
				context.NoImagesFound();
				context.startActivity(new Intent(context.getMyActivity(), NoImagesFoundActivity.class));
				context.getMyActivity().finish();
			}
			else
			{
				context.refreshProfileImageList(profiles);
			}
		}
	}
}
