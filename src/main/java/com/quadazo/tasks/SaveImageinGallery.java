/*
 * Saves a local image file to the device gallery in the background behind a non-cancelable dialog.
 * The file is decoded synchronously by the image loader FileTools provides, using a file URI built
 * from the path, and the bitmap goes to FileTools.SaveImageInGallery. The boolean outcome goes to
 * the callback when one was given.
 */
package com.quadazo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadazo.interfaces.IImageSavedInGallery;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

public class SaveImageinGallery extends AsyncTask<Void, Void, Boolean>
{	
	private Context context;
	private ProgressDialog progress;
	private String image_path;
	private IImageSavedInGallery objCallback;
	
	public SaveImageinGallery(Context context, String image_path, IImageSavedInGallery callback)
	{
		this.context = context;
		this.image_path = image_path;
		progress = new ProgressDialog(this.context);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		this.objCallback = callback;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// The dialog built in the constructor is replaced by the one show creates;
		// setCancelable(false) overrides the true passed here.
		progress = ProgressDialog.show(this.context, 
				this.context.getString(R.string.search_dialog_title),
    			this.context.getString(R.string.saving_dialog_msg),
    			true, true);
    	progress.setCancelable(false);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		return FileTools.SaveImageInGallery(
				this.context, 
				FileTools.getImageLoader(context).loadImageSync(String.format("file:///%s", image_path)));
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		if(progress.isShowing())
			progress.dismiss();
		
		// Without a callback, a toast tells whether the image was saved.
		if(objCallback != null)
		{
			objCallback.ImageSavedInGallery(result);
		}
		else
		{
			Toast.makeText(this.context, 
					this.context.getResources().getString(result ? R.string.image_saved_in_gallery : R.string.cant_save_image_in_gallery),
					Toast.LENGTH_LONG).show();
		}
	}
}
