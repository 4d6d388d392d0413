/*
 * Asks the user to confirm deleting one saved history image and previews it, decoded at 0.2 scale,
 * in a full-width dialog. Confirming deletes the file at the profile's path and shows a success or
 * failure toast. On success the owning Gallery rebuilds its list from disk, while cancel just
 * closes the dialog.
 */
package com.quadazo.view;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

import java.io.File;

public class DialogDeleteGalleryimage extends Dialog implements View.OnClickListener {

	private Gallery context;
	private ProfileImage profile;
	private GalleryTableRowAdapter adapter;
	public DialogDeleteGalleryimage(Gallery context,GalleryTableRowAdapter adapter,ProfileImage profile) {
		super(context);
		this.adapter=adapter;
		this.context=context;
		this.profile=profile;
		setContentView(R.layout.delete_image);
		// Copies the existing window attributes so only the width (match-parent) and height
		// (wrap-content) change.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(this.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
		setTitle(context.getResources().getString(R.string.dialog_delete_title));
		((TextView)findViewById(R.id.tv_mgs)).setText(context.getResources().getString(R.string.dialog_delete_mgs));
		((ImageView)findViewById(R.id.profile_image)).setImageBitmap(FileTools.LoadBitmapImageRiduceMemory(context,this.profile.getPath(),0.2));
		((Button)findViewById(R.id.cancel_button)).setOnClickListener(this);
		((Button)findViewById(R.id.delete_button)).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.delete_button)
		{
			File profile_file=new File(this.profile.getPath());
			// File.delete returns false rather than throwing when the file is missing or cannot be
			// removed, which leads to the failure toast.
			boolean deleted = profile_file.delete();
			if(deleted){
			Toast.makeText(view.getContext(),context.getResources().getString(R.string.picture_delete_ok), Toast.LENGTH_SHORT).show();
			// Reloading starts a fresh loader task, so the deleted image drops out of the rows.
			context.loadContactProfilesHistory();}
			else
				Toast.makeText(view.getContext(),context.getResources().getString(R.string.picture_delete_ko), Toast.LENGTH_SHORT).show();
		}
		// Reached for both buttons, so cancel and delete both close the dialog.
		dismiss();
	}	
}
