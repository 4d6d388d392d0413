/*
 * Deletes every history profile folder in the background behind a non-cancelable progress dialog,
 * then reports the outcome to the gallery fragment. Each folder name from FileTools is joined onto
 * the saved-image folder with the path separator. On success the fragment shows its no-images
 * state; on failure it rescans so the view matches whatever is left.
 */
package com.quadazo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadazo.constants.Constants;
import com.quadazo.fragments.GalleryFragment;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

import java.util.List;

public class DeleteAllHistoryImagesTask extends AsyncTask<Void, Void, Boolean> 
{
	private GalleryFragment gallery_fragment;
	private Context context;
	private ProgressDialog progress;
	
	public DeleteAllHistoryImagesTask(GalleryFragment fragment)
	{
		this.gallery_fragment = fragment;
		this.context = gallery_fragment.getMyActivity();
		progress = new ProgressDialog(context);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress.setTitle(context.getString(R.string.search_dialog_title));
		progress.setMessage(context.getString(R.string.deleting_history_dialog_msg));
		progress.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) 
	{
		List<String> folders = FileTools.getHistoryProfilesFolder();
		
		for(String folder : folders)
		{
			String temp_folder = Constants.SAVED_IMAGE_FOLDER + Constants.PATH_SEP + folder;
			// Stops at the first folder that fails to delete, so later folders are left in place
			// and the result is false.
			if(!FileTools.deleteDir(temp_folder))
				return false;
		}
		return true;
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
			// Earlier folders may already be gone after a partial failure, hence a rescan rather
			// than an empty view.
			gallery_fragment.startScanning();
		}
		else
		{
			Toast.makeText(context,
					context.getResources().getString(R.string.ok_history_deleting),
					Toast.LENGTH_LONG).show();
			gallery_fragment.NoImagesFound();
		}
	}
}
