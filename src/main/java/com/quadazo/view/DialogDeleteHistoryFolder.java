/*
 * Confirms removing a contact's whole saved-image history, reusing the single-image delete layout
 * with its own title and message and a preview decoded at 0.2 scale. On confirm it deletes the
 * folder named after the contact ID under the saved-image folder. On success it puts the
 * GalleryFragment into its loading state and starts a new scan, while failure only shows a toast.
 * The fragment supplies both the activity used as the dialog's context and the refresh target.
 */
package com.quadazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.constants.Constants;
import com.quadazo.fragments.GalleryFragment;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

public class DialogDeleteHistoryFolder extends Dialog implements View.OnClickListener {

	private Context context;
	private ProfileImage profile;
	private GalleryFragment gallery_fragment;
	public DialogDeleteHistoryFolder(GalleryFragment galleryFragment,ProfileImage profile) {
		// The fragment's activity must already exist here, since the dialog, its resources and the
		// preview decode all use it.
		super(galleryFragment.getMyActivity());
		this.gallery_fragment=galleryFragment;
		this.context=gallery_fragment.getMyActivity();
		this.profile=profile;
		setContentView(R.layout.delete_image);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(this.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
		setTitle(context.getResources().getString(R.string.dialog_delete_history_title));
		((TextView)findViewById(R.id.tv_mgs)).setText(context.getResources().getString(R.string.dialog_delete_history_mgs));
		((ImageView)findViewById(R.id.profile_image)).setImageBitmap(FileTools.LoadBitmapImageRiduceMemory(context,this.profile.getPath(),0.2));
		((Button)findViewById(R.id.cancel_button)).setOnClickListener(this);
		((Button)findViewById(R.id.delete_button)).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.delete_button)
		{
			// The path is the saved-image folder, a separator, then the contact ID; e.g. contact
			// ID 42 targets the folder 42 directly under Constants.SAVED_IMAGE_FOLDER.
			boolean deleted = FileTools.deleteDir(Constants.SAVED_IMAGE_FOLDER + Constants.PATH_SEP
					+ profile.getContactID());
			if(deleted){
			Toast.makeText(view.getContext(),context.getResources().getString(R.string.history_delete_ok), Toast.LENGTH_SHORT).show();
			// The fragment is switched to its loading state first, then rescans the saved folders
			// so the deleted contact drops out of the history.
			gallery_fragment.setUIOnLoading();
			gallery_fragment.startScanning();
			}
			else
				Toast.makeText(view.getContext(),context.getResources().getString(R.string.history_delete_ko), Toast.LENGTH_SHORT).show();
		}
		// Runs for both buttons, so every press closes the dialog.
		dismiss();
	}	
}
