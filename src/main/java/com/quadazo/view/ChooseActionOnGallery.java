/*
 * Shows a full-width dialog for one saved history image of a contact, with the contact's name and
 * number and a square preview. Its two buttons either write that image into the contact's
 * address-book photo or open ViewProfileImage with the image path. Writing the photo reports the
 * outcome in a toast and, on success, asks the owning Gallery to reload. Either choice closes the
 * dialog afterwards.
 */
package com.quadazo.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.constants.Constants;
import com.quadazo.tools.ContactTools;
import com.quadazo.tools.DeviceTools;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

public class ChooseActionOnGallery extends Dialog implements View.OnClickListener {

	/**
	 * Path of the chosen history image; both button actions read it.
	 */
	private String image_to_set;
	private Gallery context;
	private ProfileImage profile;

	public ChooseActionOnGallery(Gallery context, ProfileImage profile,
			String target_path) {
		super(context);
		this.context = context;
		this.profile = profile;
		this.image_to_set = target_path;
		setContentView(R.layout.choose_image_gallery);
		// Copying the current window attributes before changing the size keeps the dialog's other
		// window settings, while the width becomes match-parent and the height wraps the content.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(this.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);

		setTitle(context.getResources().getString(
				R.string.choose_action));
		((TextView) findViewById(R.id.tv_profile_name)).setText(Html
				.fromHtml(String.format("<b>%s</b><br>%s",
						profile.getNameInAddressBook(),
						profile.getPhoneNumber())));
		ImageView current_image = (ImageView) findViewById(R.id.current_profile);

		FileTools.downloadImage(image_to_set, current_image, context, 0.15,0.15);
		// The preview is a square whose side is 30% of the screen width, e.g. 216 px on a 720 px
		// wide screen, centred in its linear layout.
		int image_size_px = (int) (DeviceTools.getSreenWidth(context) * 0.3);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				image_size_px, image_size_px);
		imageLinearLayoutParams.gravity = Gravity.CENTER;
		current_image.setLayoutParams(imageLinearLayoutParams);
		((Button) findViewById(R.id.btn_set_as_image)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_view_image)).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_set_as_image) {
			// The bitmap is decoded with the scale from Constants.PROP_IMAGE_UPDATE_PROFILE before
			// being written to the contact named by the profile's contact ID.
			Bitmap image_bitmap = FileTools.LoadBitmapImageRiduceMemory(context,
					image_to_set, Constants.PROP_IMAGE_UPDATE_PROFILE);
			if (ContactTools
					.setAsImageContact(context, image_bitmap, profile.getContactID()))
				{Toast.makeText(this.context,
						context.getResources().getString(
								R.string.update_profile_image_ok),
						Toast.LENGTH_SHORT).show();
				// Only a successful write calls reloadContactInfo, which re-runs the Gallery's
				// loader so the header picks up the new photo.
				context.reloadContactInfo();}
			else
				Toast.makeText(this.context,
						context.getResources().getString(
								R.string.update_profile_image_ko),
						Toast.LENGTH_SHORT).show();
		} else {
			// Any click that is not the set button opens the viewer; the image path travels under
			// the extra key profile_image.
			Intent viewImage = new Intent(context, ViewProfileImage.class);
			viewImage.putExtra("profile_image", image_to_set);
			context.startActivity(viewImage);
		}
		// Both branches end here, so the dialog never stays open after a button press.
		dismiss();
	}
}
