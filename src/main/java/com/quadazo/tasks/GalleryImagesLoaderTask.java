/*
 * Loads one contact's profile and groups its background image paths into rows of two for a
 * two-column gallery, with a progress dialog shown meanwhile. The profile is looked up by contact
 * id when one is given, otherwise by the phone number taken from the image's file name.
 * onPostExecute hands the rows and the profile to the callback; the row list is null when no
 * profile or no images were found.
 */
package com.quadazo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quadazo.interfaces.IGalleryLoadComplete;
import com.quadazo.tools.ContactTools;
import com.quadazo.view.ProfileImage;
import com.quadazo.whatsprofile.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryImagesLoaderTask extends AsyncTask<Void, Void, List<String[]>> 
{
	private IGalleryLoadComplete callback;
	private ProgressDialog progress;
	private Context context;
	private ProfileImage profileImage;
	private String imagePath;
	private String contact_id;
	
	public GalleryImagesLoaderTask(String image_path, String contId, IGalleryLoadComplete cb, Context con)
	{
		context = con;
		imagePath = image_path;
		callback = cb;
		contact_id = contId;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress = new ProgressDialog(context);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle(context.getResources().getString(R.string.search_dialog_title));
		String msg = context.getResources().getString(R.string.search_dialog_msg);
		progress.setMessage(msg);
		progress.show();
	}
	
	@Override
	protected List<String[]> doInBackground(Void... params) 
	{
		List<String[]> couples = null;
		
		// Without an id, the image path is the only key, so the number is parsed from its file
		// name.
		if(contact_id == null)
		{
			profileImage = ContactTools.LoadContactFromPhoneNumber(
					context, 
					imagePath,
					ContactTools.getNumberFromFileName(imagePath),
					false, 
					false);
		}
		else
		{
			profileImage = ContactTools.getProfileImageFromId(context, contact_id);
		}
		
		if(profileImage == null)
			return couples;
				
		Log.v("CONTACT ID", String.valueOf(profileImage.getContactID()));
		List<String> images = profileImage.getBkImages(true); 
		if(images != null && images.size() != 0)
		{
			couples = new ArrayList<String[]>();
			// Each row has two slots; with five paths the loop yields [p1,p2], [p3,p4], [p5,null],
			// so a trailing null marks an odd count.
			String[] temp = new String[]{null, null};
			int count = 0;
			int index = 0;
			couples.add(temp);
			for(String path : images)
			{
				// A full row makes a new row before the current path is placed.
				if(count == 2)
				{
					count = 0;
					temp = new String[]{null, null};
					couples.add(temp);
					index++;
				}
				couples.get(index)[count] = path;
				count++;
			}
		}
		return couples;
	}
	
	@Override
	protected void onCancelled()
	{
		// The dialog must be closed here too, since onPostExecute does not run after a cancel.
		dismissDialog();
	}
	
	private void dismissDialog()
	{
		// Any exception from dismissing is printed and swallowed, so the callback in onPostExecute
		// still runs.
		try
		{
			if(progress.isShowing())
				progress.dismiss();
		}
		catch(Exception e)
		{ e.printStackTrace(); }
	}
	
	@Override
	protected void onPostExecute(List<String[]> result)
	{
		dismissDialog();
		callback.LoadGalleryComplete(result, profileImage);
	}

}
