/*
 * Confirmation dialog that asks whether to set a stored image as a contact's photo; it reuses the
 * delete_image layout and relabels the delete button as update. The constructor fills in the
 * message, title and a preview. onClick writes the photo through ContactTools when update is
 * pressed, rescans on success and dismisses after either button.
 */
package com.quadazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.constants.Constants;
import com.quadazo.fragments.ContactFragment;
import com.quadazo.tools.ContactTools;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

public class UpdateProfileImageDialog extends Dialog implements
		View.OnClickListener {

	public static final int CROPPING_RESULT = 100;

	private ProfileImage profile;
	private Context context;
	private ContactFragment contact_fragment;

	public UpdateProfileImageDialog(ContactFragment fragment,
			ProfileImage profile) {

		super(fragment.getMyActivity());
		this.profile = profile;
		contact_fragment = fragment;
		context = contact_fragment.getMyActivity();

		setContentView(R.layout.delete_image);

		TextView tv = ((TextView) findViewById(R.id.tv_mgs));
		tv.setText(String.format(context.getResources().getString(
				R.string.update_profile_image_msg), this.profile
				.getNameInAddressBook()));

		setTitle(context.getResources().getString(
				R.string.update_profile_image_title));

		((ImageView) findViewById(R.id.profile_image))
				.setImageBitmap(FileTools.LoadBitmapImageRiduceMemory(context,
						profile.getPath(), 0.2));

		Button update_button = ((Button) findViewById(R.id.delete_button));
		update_button.setText(context.getResources().getString(R.string.update));
		update_button.setOnClickListener(this);

		Button discard_button = ((Button) findViewById(R.id.cancel_button));
		discard_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// delete_button is the update action; on success the fragment restarts scanning so the
		// list shows the new photo, and on failure only a toast appears.
		case R.id.delete_button:
			if (ContactTools.setAsImageContact(context, FileTools.LoadBitmapImageRiduceMemory(context,
					profile.getPath(), Constants.PROP_IMAGE_UPDATE_PROFILE), profile.getContactID())) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.update_profile_image_ok),
						Toast.LENGTH_SHORT).show();
				contact_fragment.startScanning();
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.update_profile_image_ko),
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		// Runs after any click, so the cancel button simply closes the dialog.
		dismiss();
	}
}
