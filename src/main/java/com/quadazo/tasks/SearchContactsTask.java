/*
 * Filters a profile list in the background to those whose address-book name contains the search
 * text, then passes the matches and the query to the contact fragment.
 */
package com.quadazo.tasks;

import android.os.AsyncTask;

import com.quadazo.fragments.ContactFragment;
import com.quadazo.view.ProfileImage;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsTask extends AsyncTask<Void, Void, List<ProfileImage>>
{
	private List<ProfileImage> profiles;
	private String search;
	private ContactFragment contactFragment;
	
	public SearchContactsTask(List<ProfileImage> prof, String search, ContactFragment contact)
	{
		this.profiles = prof; 
		this.search = search;
		this.contactFragment = contact;
	}
	
	@Override
	protected List<ProfileImage> doInBackground(Void ... v)
	{
		List<ProfileImage> result = new ArrayList<ProfileImage>();
		// Null or empty input yields an empty list, never null.
		if(profiles == null || profiles.size() == 0) return result;
		for(ProfileImage profile : profiles)
		{
			// Only the name is lower-cased and trimmed; the search text is used as given, so
			// matching ignores case only for lower-case queries.
			if(profile.getNameInAddressBook().toLowerCase().trim().contains(search))
			{
				result.add(profile);
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(List<ProfileImage> result)
	{
		contactFragment.onSearchComplete(result, search);
	}
}
