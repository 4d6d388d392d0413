/*
 * Loads a bitmap by name through FileTools in the background, shows a non-cancelable loading
 * dialog meanwhile, and hands the bitmap to the IImageLoaded callback.
 */
package com.quadazo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.quadazo.interfaces.IImageLoaded;
import com.quadazo.tools.FileTools;

public class LoadImageFromInternal extends AsyncTask<Void, Void, Bitmap> 
{
	private IImageLoaded backObj;
	private Context context;
	private String imageName;
	private ProgressDialog progress;
	
	public LoadImageFromInternal(Context con, String imageName, IImageLoaded obj)
	{
		context = con;
		this.imageName = imageName;
		backObj = obj;
		progress = new ProgressDialog(context);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}

	@Override
	protected Bitmap doInBackground(Void... params) 
	{
		return FileTools.LoadBitmapImage(context, imageName);
	}
	
	@Override
	protected void onPreExecute() 
	{
		 // The dialog made in the constructor is replaced here; setCancelable(false) overrides the
		 // true passed to show.
		 progress = ProgressDialog.show(context, "Wait", "Loading image...", true, true);
		 progress.setCancelable(false);
	}
	
	@Override
	protected void onPostExecute(Bitmap result)
	{
		try
		{
			if(progress.isShowing())
				progress.dismiss();
		}
		catch(Exception e){}
		// Runs even when dismissing failed, because that exception is swallowed above.
		backObj.ImageLoaded(result);
	}

}
