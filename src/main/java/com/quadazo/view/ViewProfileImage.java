/*
 * Activity that shows one image file named in its launching intent and offers menu actions on it.
 * onCreate hides the TouchImageView and starts LoadImageFromInternal. ImageLoaded keeps the bitmap
 * and shows the view. Saving and setting the wallpaper need that bitmap, while set-as and share
 * use only the file path. ImageSavedInGallery shows the result of a save.
 */
package com.quadazo.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quadazo.interfaces.IImageLoaded;
import com.quadazo.interfaces.IImageSavedInGallery;
import com.quadazo.tasks.LoadImageFromInternal;
import com.quadazo.tasks.SaveImageinGallery;
import com.quadazo.tools.FileTools;
import com.quadazo.tools.Settings;
import com.quadazo.whatsprofile.R;

import java.io.File;

public class ViewProfileImage extends Activity implements IImageLoaded,
		IImageSavedInGallery {

	protected Bitmap imageLoaded;
	private String filePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image);

		// get the bundle
		Bundle b = getIntent().getExtras();

		// Without the profile_image extra nothing is loaded, so filePath and imageLoaded both stay
		// null.
		if (b != null) {
			if (b.get("profile_image") != null) {
				filePath = b.getString("profile_image");
				((TouchImageView) findViewById(R.id.snoop))
						.setVisibility(View.INVISIBLE);
				LoadImageFromInternal task = new LoadImageFromInternal(this,
						b.getString("profile_image"), this);
				task.execute();
			}
		}

		Settings.setupADS(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_image, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true for the items handled here; any other item goes to the superclass.
		boolean result = true;
		switch (item.getItemId()) {

		case R.id.save_image_menu:

			// Before the background load finishes imageLoaded is null, so a save at that point
			// only shows the toast.
			if (imageLoaded != null) {

				SaveImageinGallery task = new SaveImageinGallery(this,
						filePath, this);

				task.execute();
			} else {
				Toast.makeText(this, "Some problems occured", Toast.LENGTH_LONG)
						.show();
			}

			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		case R.id.wallpaper_image:

			// Does nothing at all if the bitmap has not loaded yet.
			if (imageLoaded != null) {
				if (FileTools.setImageAsHomeBackground(this, imageLoaded)) {
					Toast.makeText(this, "Image has been set as wallpaper!",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "Can't set the image as wallpaper",
							Toast.LENGTH_LONG).show();
				}
			}

			break;

		case R.id.contact_image:
			// Uses only the path, so it works even while the bitmap is still loading.
			if (filePath == null)
				break;
			Uri sendUri = Uri.fromFile(new File(filePath));

			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(sendUri, "image/jpg");
			intent.putExtra("mimeType", "image/jpg");

			startActivityForResult(Intent.createChooser(intent, "Set As"),
					200);
			break;

		case R.id.share_image:

			// If filePath is null, new File throws a NullPointerException, which the catch only
			// logs.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			try {
				File file = new File(filePath);
				share.putExtra(Intent.EXTRA_STREAM, Uri
						.parse("file://" + file.getAbsolutePath()));
				startActivity(Intent.createChooser(share, "Share Image"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}

		return result;
	}

	/**
	 * Called through IImageLoaded with the loaded bitmap; it stores the bitmap for the menu
	 * actions and reveals the view hidden in onCreate.
	 */
	@Override
	public void ImageLoaded(Bitmap image) {
		imageLoaded = image;
		((TouchImageView) findViewById(R.id.snoop))
				.setImageBitmap(imageLoaded);
		((TouchImageView) findViewById(R.id.snoop))
				.setVisibility(View.VISIBLE);
	}

	@Override
	public void ImageSavedInGallery(boolean saved) {
		// Called through IImageSavedInGallery when a save started from the menu completes.
		if (saved) {
			Toast.makeText(this, R.string.image_saved_in_gallery,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.cant_save_image_in_gallery,
					Toast.LENGTH_LONG).show();
		}
	}
}
