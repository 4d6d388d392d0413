/*
 * Activity listing every saved profile image of one contact. It is started with either an
 * image_path or a contact_id extra and finishes at once when neither is present. Loading runs in a
 * GalleryImagesLoaderTask that calls back into LoadGalleryComplete, which fills the header and a
 * two-column list adapter, or finishes with an error toast when nothing comes back. Dialogs opened
 * from the rows call loadContactProfilesHistory or reloadContactInfo to run the task again, and
 * each new task first cancels the previous one.
 */
package com.quadazo.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.interfaces.IGalleryLoadComplete;
import com.quadazo.tasks.GalleryImagesLoaderTask;
import com.quadazo.tools.DeviceTools;
import com.quadazo.tools.Settings;
import com.quadazo.whatsprofile.R;

import java.util.List;

public class Gallery extends Activity implements IGalleryLoadComplete {

	/**
	 * Null until a load returns a profile with at least one image; ViewContact and
	 * reloadContactInfo both check it.
	 */
	private ProfileImage current_profile;
	private String profileFolderHistoryPath;
	private GalleryImagesLoaderTask task;
	private GalleryTableRowAdapter adapter;
	private String contact_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		Bundle extras = getIntent().getExtras();

		// image_path wins when both extras are present; contact_id then stays null and is passed
		// to the loader as null.
		if (extras != null && extras.get("image_path") != null) {
			profileFolderHistoryPath = extras.getString("image_path");
			loadContactProfilesHistory();
		} else if (extras != null && extras.get("contact_id") != null) {
			this.contact_id = extras.getString("contact_id");
			loadContactProfilesHistory();
		} else {
			finish();
		}
		Settings.setupADS(this);
	}

	public void loadContactProfilesHistory() {
		// Cancelling first stops an older load still in flight from competing with the new one.
		if (this.task != null)
			task.cancel(true);
		// A load starts only when one of the two keys is non-empty; with both empty nothing runs
		// and the current list stays as it is.
		if ((profileFolderHistoryPath != null && (profileFolderHistoryPath
				.length() != 0))
				|| (this.contact_id != null && this.contact_id.length() != 0)) {
			task = new GalleryImagesLoaderTask(profileFolderHistoryPath,
					this.contact_id, this, this);
			task.execute();
		}
	}

	/**
	 * Clears all the images held by the adapter.
	 */
	public void clearMemory() {
		adapter.clear();
	}

	/**
	 * Uses the profile set by the last successful load. Before that load completes,
	 * current_profile is null and the tap does nothing.
	 */
	public void ViewContact(View v) {
		if (current_profile == null)
			return;
		Intent viewContactIntent = new Intent(Intent.ACTION_VIEW);
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.Contacts.CONTENT_URI,
				String.valueOf(current_profile.getContactID()));
		viewContactIntent.setData(contactUri);
		viewContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(viewContactIntent);
	}

	@Override
	public void LoadGalleryComplete(List<String[]> images,
			ProfileImage ret_profile) {
		// A null or empty image list, or a null profile, counts as a failed load.
		if (images != null && images.size() != 0 && ret_profile != null) {
			current_profile = ret_profile;
			adapter = new GalleryTableRowAdapter(this, ret_profile,
					R.layout.table_row, images);
			((ListView) findViewById(R.id.listview)).setAdapter(adapter);
			((TextView) findViewById(R.id.tv_profile_name)).setText(Html
					.fromHtml(String.format("<b>%s</b><br>%s",
							ret_profile.getNameInAddressBook(),
							ret_profile.getPhoneNumber())));
			ImageView current_image = (ImageView) findViewById(R.id.current_profile);			
			// The default contact drawable is set first and replaced only when the profile has a
			// thumbnail URI.
			current_image.setImageDrawable(getResources().getDrawable(R.drawable.default_contact));
			if (ret_profile.getThumbUri()!= null)
				current_image.setImageURI(ret_profile.getThumbUri());
			// The header image is a square of 30% of the screen width, e.g. 216 px on a 720 px
			// wide screen, with a 2 px left and top margin.
			int image_size_px = (int) (DeviceTools.getSreenWidth(this) * 0.3);
			LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
					image_size_px, image_size_px);
			imageLinearLayoutParams.setMargins(2, 2, 0, 0);
			imageLinearLayoutParams.gravity = Gravity.CENTER;
			current_image.setLayoutParams(imageLinearLayoutParams);
		} else {
			finish();
			Toast.makeText(this, R.string.ops_load_gallery, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Unlike loadContactProfilesHistory, this does nothing until a first load has succeeded, and
	 * it cancels the old task only if that task is not already cancelled.
	 */
	public void reloadContactInfo() {
		if (current_profile != null) {
			if (task != null)
				if (!task.isCancelled())
					task.cancel(true);
			task = new GalleryImagesLoaderTask(profileFolderHistoryPath,
					this.contact_id, this, this);
			task.execute();
		}
	}
}
