/*
 * Deletes every picture file that FileTools lists, behind a non-cancelable progress dialog, and
 * reports to the contact fragment. Unlike the history variant it keeps trying the remaining files
 * after a failure and records any failure in the public deleteAll flag. Success shows the
 * fragment's no-images view; failure makes it rescan.
 */
package com.quadazo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadazo.enums.ESortingType;
import com.quadazo.fragments.ContactFragment;
import com.quadazo.tools.ContactTools;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

import java.io.File;
import java.util.List;

public class DeleteAllImagesTask extends AsyncTask<Void, Void, Boolean> 
{
	public Context context;
	/**
	 * Starts true and is only ever cleared, so a single failed delete makes the whole result
	 * false.
	 */
	public boolean deleteAll;
	private ContactFragment contactFragment;
	private ProgressDialog progress;
	
	public DeleteAllImagesTask(ContactFragment contactFragment)
	{
		this.context = contactFragment.getMyActivity();
		this.contactFragment = contactFragment;
		deleteAll = true;
		progress = new ProgressDialog(context);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress.setTitle(context.getString(R.string.search_dialog_title));
		progress.setMessage(context.getString(R.string.deleting_dialog_msg));
		progress.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) 
	{
		List<String> images_path = FileTools.getWhatAppPictureList();
		ContactTools.getContactName(context, images_path, ESortingType.TIME, this);
		
		for(String path : images_path)
		{
			File file = new File(path);
			// A failed delete does not stop the loop; the remaining files are still attempted.
			if(!file.delete())
				deleteAll = false;
		}
		return deleteAll;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		if (progress.isShowing())
			progress.dismiss();

		if (!result)
		{
			Toast.makeText(context,
					context.getResources().getString(R.string.error_deleting),
					Toast.LENGTH_LONG).show();

			contactFragment.startScanning();
		}
		else
		{
			Toast.makeText(context,
					context.getResources().getString(R.string.ok_deleting),
					Toast.LENGTH_LONG).show();
			contactFragment.NoImagesFound();
		}
	}
}
