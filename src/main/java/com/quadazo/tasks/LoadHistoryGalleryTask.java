/*
 * Builds the history gallery: each history folder name is looked up as a contact id, the profiles
 * found are sorted with ProfileImageComparator and paired into two-column rows, and the gallery
 * fragment shows them or its no-images state.
 */
package com.quadazo.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.quadazo.comparator.ProfileImageComparator;
import com.quadazo.fragments.GalleryFragment;
import com.quadazo.tools.ContactTools;
import com.quadazo.tools.FileTools;
import com.quadazo.view.ProfileImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadHistoryGalleryTask extends AsyncTask<Void, Void, Void>
{
	private List<ProfileImage[]> profiles;
	private GalleryFragment context;
	private ProgressDialog progress;
	
	public LoadHistoryGalleryTask(GalleryFragment context)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		List<String> historyFolders = FileTools.getHistoryProfilesFolder();
		ProfileImage profile;
		ProfileImage[] couples;
		ArrayList<ProfileImage> buffer = new ArrayList<ProfileImage>();
		
		for(int i = 0; i < historyFolders.size(); i++)
		{
			String dir = historyFolders.get(i);
			profile = ContactTools.getProfileImageFromId(context.getMyActivity(), dir);
			// Folders whose name resolves to no profile are left out.
			if(profile != null)
				buffer.add(profile);
		}
		
		if(buffer.size() > 0)
			Collections.sort(buffer, new ProfileImageComparator());
		
		profiles = new ArrayList<ProfileImage[]>();
		
		// The index moves twice per row; with three profiles the rows are [a,b] and [c,null], and
		// the early break leaves the second slot empty.
		for(int i = 0; i < buffer.size(); i++)
		{
			couples = new ProfileImage[]{null, null};
			profiles.add(couples);
			couples[0] = buffer.get(i);
			if(++i == buffer.size())
				break;
			couples[1] = buffer.get(i);
		}
		return null;
	}
	
	@Override
	protected void onCancelled()
	{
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
		// Nothing is shown once the fragment is no longer added to its activity.
		if(context.isAdded())
		{
			if(profiles != null && profiles.size() > 0)
				context.fillView(profiles);
			else
				context.NoImagesFound();
		}
	}
}
