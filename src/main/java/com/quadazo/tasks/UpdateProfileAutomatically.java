/*
 * Sets the picture of each selected non-group contact from its image file, shows per-contact
 * progress with a thumbnail in an UpdateAutomaticallyDialog, then reloads the profile list and
 * reports how many contacts were updated. The counters are written on the worker thread and read
 * on the UI thread in onProgressUpdate and onPostExecute.
 */
package com.quadazo.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadazo.constants.Constants;
import com.quadazo.fragments.ContactFragment;
import com.quadazo.tools.ContactTools;
import com.quadazo.tools.FileTools;
import com.quadazo.view.ProfileImage;
import com.quadazo.view.UpdateAutomaticallyDialog;
import com.quadazo.whatsprofile.R;

import java.util.List;

public class UpdateProfileAutomatically extends AsyncTask<Void, ProfileImage, Void>
{
	private int update_count;
	private int total_to_update;
	private ContactFragment contactFragment;
	private Context context;
	private UpdateAutomaticallyDialog progress;
	private List<ProfileImage> profileImageList;

	public UpdateProfileAutomatically(ContactFragment con)
	{
		update_count = 0;
		total_to_update = 0;
		this.contactFragment = con;
		this.context = contactFragment.getMyActivity();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress = new UpdateAutomaticallyDialog(context);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle(context.getResources().getString(R.string.dialog_update_automatically_title));
		progress.setMessage(context.getResources().getString(R.string.dialog_update_automatically_title));
		progress.show();
	}
	@Override
	protected Void doInBackground(Void... voids) 
	{
		// The selection is read on the worker thread; a first pass counts the non-group profiles
		// so the progress text has a total before any update.
		profileImageList = contactFragment.getProfilesImagesSelected();
		for(ProfileImage profile : profileImageList)
		{
			if(!profile.isGroup())
				total_to_update++;
		}
			
		for(ProfileImage profile : profileImageList)
		{
			if(profile.isGroup()) continue;
			Bitmap temp = FileTools.LoadBitmapImageRiduceMemory(context, profile.getPath(), Constants.PROP_IMAGE_UPDATE_PROFILE);
			// A profile whose image does not load is skipped without a progress update; a failed
			// setAsImageContact still publishes progress but leaves the count unchanged.
			if(temp != null)
			{
				if(ContactTools.setAsImageContact(context, temp, profile.getContactID()))
					update_count++;
				
				publishProgress(profile);
				// Safe to recycle here because the progress handler decodes its own copy and never
				// uses this bitmap.
				temp.recycle();			
			}
		}
		// The list is rebuilt from the picture files so onPostExecute can give the fragment a
		// fresh list.
		profileImageList = ContactTools.getContactName(context, FileTools.getWhatAppPictureList(), contactFragment.getSortingType(), this);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(ProfileImage... profiles)
	{
		ProfileImage profile = profiles[0];
		// A separate copy with factor 0.1 serves as the dialog thumbnail.
		Bitmap img = FileTools.LoadBitmapImageRiduceMemory(context, profile.getPath(), 0.1);
		// With 3 of 5 updated the second line reads "3/5"; update_count is read when this runs, so
		// it can already include later updates.
		progress.UpdateMsgAndImage(String.format("%s %s\n%d/%s", 
				context.getResources().getString(R.string.updating_image), 
				profile.getNameInAddressBook(),
				update_count,
				total_to_update),
				img);
	}
	
	private void dismissDialog()
	{
		try
		{
			if(progress.isShowing())
				progress.dismiss();
		}
		catch(Exception e)
		{ e.printStackTrace(); }
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		dismissDialog();
		contactFragment.refreshProfileImageList(profileImageList);
		// Both the success and failure texts get the count, formatted as a string.
		if(update_count > 0)
			Toast.makeText(context, String.format(context.getResources().getString(R.string.ok_automatically_update), String.valueOf(update_count)), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, String.format(context.getResources().getString(R.string.ko_automatically_update), String.valueOf(update_count)), Toast.LENGTH_LONG).show();
	}
}
