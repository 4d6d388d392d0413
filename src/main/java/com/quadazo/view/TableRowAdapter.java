/*
 * Binds a list of ProfileImage entries to rows inflated from table_row, with buttons that act on
 * each entry. The constructor works out the layout params and sizes once from the screen, and
 * every row shares them. getView reuses a recycled row through the ViewHolder kept in its tag. It
 * then attaches new listeners for the entry at that position and resets the optional controls
 * before showing the ones that fit a contact or a group. ButtonClickedListener picks its action
 * from the clicked view's id. getCount and getView both read the profiles field, so
 * setProfilesImages changes what the rows show.
 */
package com.quadazo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.constants.Constants;
import com.quadazo.fragments.ContactFragment;
import com.quadazo.listeners.ImageViewLongTap;
import com.quadazo.listeners.SingleTapProfileImage;
import com.quadazo.tasks.SaveImageinGallery;
import com.quadazo.tools.DeviceTools;
import com.quadazo.whatsprofile.R;

import java.io.File;
import java.util.List;

public class TableRowAdapter extends ArrayAdapter<ProfileImage> {

	/**
	 * Caches the child views of one inflated row, so a recycled row does not need findViewById
	 * again; getView keeps it in the row's tag.
	 */
	static class ViewHolder {
		ImageView profile_image;

		ImageView bt_view_contact;
		ImageView bt_history;
		ImageView bt_default_contact;
		ImageView bt_update_contact;
		ImageView bt_save_image;
		ImageView bt_whatsapp;
		ImageView bt_info;
		ImageView bt_selected;
		ImageView bt_share;

		TextView tv_default_contact;
		TextView tv_tool_layout;
		TextView tv_history_count;

		LinearLayout layout_current_profile;
		LinearLayout layout_view_contact;
		LinearLayout layout_set_image_profile;
		LinearLayout layout_save_picture;
		LinearLayout layout_whatsapp;
		LinearLayout layout_history;
	}

	private LayoutInflater inflater;
	private ContactFragment contact_fragment;
	public List<ProfileImage> profiles;
	private Context context;
	/**
	 * 4 dp converted to pixels; used as the margin on every side of the button and thumbnail
	 * params.
	 */
	private int dp;
	/**
	 * Square size for bt_default_contact when the entry has a thumbnail URI; it replaces
	 * imageLinearLayoutParams only for that case.
	 */
	private LinearLayout.LayoutParams img_params;
	/**
	 * Square params for the large profile image, centred in its RelativeLayout parent.
	 */
	private RelativeLayout.LayoutParams profileImageLinearLayoutParams;
	private LinearLayout.LayoutParams imageLinearLayoutParams;
	private FrameLayout.LayoutParams imageFrameLayoutParams;
	private Drawable image_view_profile;
	/**
	 * Passed as both target width and height when the row downloads its image.
	 */
	private int image_size_px;

	public TableRowAdapter(ContactFragment fragment, int textViewResourceId,
			List<ProfileImage> objects) {
		super(fragment.getMyActivity(), textViewResourceId, objects);
		contact_fragment = fragment;
		context = contact_fragment.getActivity();
		profiles = objects;
		inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// All button params share the one side value computed here, so every row button has the
		// same square size.
		dp = DeviceTools.convertToPx(4, context);
		int side = DeviceTools.getButtonSide(context, 7);

		imageLinearLayoutParams = new LinearLayout.LayoutParams(side, side);
		imageLinearLayoutParams.setMargins(dp, dp, dp, dp);
		imageLinearLayoutParams.gravity = Gravity.CENTER;

		// Half the screen width, truncated by the cast: a width of 1081 px gives 540.5, so 540 px.
		int temp_side = (int) (DeviceTools.getSreenWidth(context) * 0.5);

		profileImageLinearLayoutParams = new RelativeLayout.LayoutParams(
				temp_side, temp_side);
		profileImageLinearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		imageFrameLayoutParams = new FrameLayout.LayoutParams(side, side);
		imageFrameLayoutParams.gravity = Gravity.CENTER;
		imageFrameLayoutParams.setMargins(dp, dp, dp, dp);

		image_view_profile = context.getResources().getDrawable(
				R.drawable.view_profile);
		image_size_px = (int) (DeviceTools.getSreenWidth(context) * Constants.SIZE_IMAGE_IN_LIST);

		// Based on getDpWidth, unlike the other sizes, which use getSreenWidth; the result is used
		// directly as the params size.
		int temp = (int) (DeviceTools.getDpWidth(context) * Constants.SIZE_THUMB_IN_LIST);
		img_params = new LinearLayout.LayoutParams(temp, temp);
		img_params.setMargins(dp, dp, dp, dp);
		img_params.gravity = Gravity.CENTER;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing in the list view.
		return profiles == null ? 0 : profiles.size();
	}

	/**
	 * Keeps the given list itself as the data source, then has the fragment recompute its badge,
	 * which may count selected entries.
	 */
	public void setProfilesImages(List<ProfileImage> objects) {
		profiles = objects;
		contact_fragment.updateBadgePlayMaterial();
	}

	/**
	 * Built anew for each bind, so it holds that row's profile; one instance serves every control
	 * in the row, and the action is chosen by view id.
	 */
	private class ButtonClickedListener implements View.OnClickListener {

		private ProfileImage profile = null;
		private Context context = null;

		public ButtonClickedListener(ProfileImage image, Context context) {
			this.profile = image;
			this.context = context;
		}

		@Override
		public void onClick(View v) {

			Intent intent;

			switch (v.getId()) {

			// Only opens a confirmation dialog; the contact photo is written when the user
			// confirms inside it.
			case R.id.layout_set_image_profile:
				UpdateProfileImageDialog dialog = new UpdateProfileImageDialog(
						contact_fragment, profile);
				dialog.show();

				break;

			case R.id.bt_info:
				// With empty info text the tap does nothing.
				if (profile.getImgInfoString().length() > 0) {
					AlertDialog.Builder builder_automatically = new AlertDialog.Builder(
							context);
					builder_automatically.setIcon(context.getResources()
							.getDrawable(android.R.drawable.ic_dialog_info));
					builder_automatically
							.setTitle(context.getResources().getString(
									R.string.image_info));

					builder_automatically.setMessage(profile
							.getImgInfoString());
					builder_automatically.setPositiveButton("OK", null);

					builder_automatically.show();
				}
				break;

			case R.id.layout_view_profile:
				// Builds the contact URI by appending the id to CONTENT_URI, e.g. id 42 gives
				// .../contacts/42; if no activity can open it, the exception is caught and a toast
				// is shown.
				try {
					intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI,
							String.valueOf(profile.getContactID()));
					intent.setData(uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception ex) {
					Toast.makeText(context,
							context.getString(R.string.cant_open_contact),
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.layout_whatsapp:
				try {
					// The smsto URI carries the phone number, and setPackage limits the target to
					// com.whatsapp; if that app cannot handle it, startActivity throws and the
					// catch shows a toast.
					Uri uri2 = Uri.parse("smsto:" + profile.getPhoneNumber());
					Intent i2 = new Intent(Intent.ACTION_SENDTO, uri2);
					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i2.putExtra("sms_body", "");
					i2.setPackage("com.whatsapp");
					context.startActivity(i2);
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.cant_open_whatsapp),
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.layout_history:

				Intent intent_gallery = new Intent(context, Gallery.class);
				intent_gallery.putExtra("image_path", profile.getPath());
				context.startActivity(intent_gallery);
				break;

			case R.id.layout_save_image:
				// Passes null where ViewProfileImage passes itself as the callback, so no save
				// result is reported from the list.
				SaveImageinGallery task = new SaveImageinGallery(context,
						profile.getPath(), null);
				task.execute();
				break;

			case R.id.bt_share:

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpg");
				try {
					File file = new File(profile.getPath());

					share.putExtra(Intent.EXTRA_STREAM, Uri
							.parse("file://" + file.getAbsolutePath()));
					context.startActivity(Intent.createChooser(share,
							"Share Image"));

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			// The icon is picked from the state before the flip, so it matches the new state: a
			// selected entry shows check_off and then becomes unselected.
			case R.id.bt_selected:
				((ImageView) v).setImageResource(profile.isSelected() ? R.drawable.check_off
						: R.drawable.check_on);
				profile.setSelected(profile.isSelected() ? false : true);
				contact_fragment.updateBadgePlayMaterial();
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;// view lookup cache stored in tag

		// Read from the profiles field, not from the ArrayAdapter's own list.
		ProfileImage current_profile_image = profiles.get(position);

		// Inflates and fills a holder only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.table_row, null);

			viewHolder = new ViewHolder();

			viewHolder.layout_view_contact = (LinearLayout) convertView
					.findViewById(R.id.layout_view_profile);
			viewHolder.layout_whatsapp = (LinearLayout) convertView
					.findViewById(R.id.layout_whatsapp);
			viewHolder.layout_set_image_profile = (LinearLayout) convertView
					.findViewById(R.id.layout_set_image_profile);
			viewHolder.layout_save_picture = (LinearLayout) convertView
					.findViewById(R.id.layout_save_image);
			viewHolder.layout_current_profile = (LinearLayout) convertView
					.findViewById(R.id.layout_current_profile);
			viewHolder.layout_history = (LinearLayout) convertView
					.findViewById(R.id.layout_history);

			viewHolder.profile_image = (ImageView) convertView
					.findViewById(R.id.profile_image);
			viewHolder.bt_view_contact = (ImageView) convertView
					.findViewById(R.id.bt_view_contact);
			viewHolder.bt_update_contact = ((ImageView) convertView
					.findViewById(R.id.bt_update_contact));
			viewHolder.bt_save_image = ((ImageView) convertView
					.findViewById(R.id.bt_save_photo));
			viewHolder.bt_whatsapp = ((ImageView) convertView
					.findViewById(R.id.bt_whatsapp));
			viewHolder.bt_info = (ImageView) convertView
					.findViewById(R.id.bt_info);
			viewHolder.bt_default_contact = (ImageView) convertView
					.findViewById(R.id.bt_current_profile);
			viewHolder.bt_share = (ImageView) convertView
					.findViewById(R.id.bt_share);
			viewHolder.bt_history = (ImageView) convertView
					.findViewById(R.id.bt_history);
			viewHolder.bt_selected = (ImageView) convertView
					.findViewById(R.id.bt_selected);

			viewHolder.tv_default_contact = (TextView) convertView
					.findViewById(R.id.tv_current_profile);
			viewHolder.tv_tool_layout = (TextView) convertView
					.findViewById(R.id.tv_tool_layout);

			viewHolder.tv_history_count = (TextView) convertView
					.findViewById(R.id.tv_history_count);

			// Sizes are applied when a row is inflated, and recycled rows keep them; only
			// bt_default_contact is reset on each bind.
			// bt_history gets FrameLayout params and the others get LinearLayout params; the
			// params type must match the parent ViewGroup.
			viewHolder.bt_update_contact.setLayoutParams(imageLinearLayoutParams);
			viewHolder.bt_save_image.setLayoutParams(imageLinearLayoutParams);
			viewHolder.bt_whatsapp.setLayoutParams(imageLinearLayoutParams);
			viewHolder.bt_info.setLayoutParams(imageLinearLayoutParams);
			viewHolder.bt_view_contact.setLayoutParams(imageLinearLayoutParams);
			viewHolder.bt_default_contact
					.setLayoutParams(imageLinearLayoutParams);
			viewHolder.bt_share.setLayoutParams(imageLinearLayoutParams);
			viewHolder.bt_history.setLayoutParams(imageFrameLayoutParams);

			viewHolder.profile_image
					.setLayoutParams(profileImageLinearLayoutParams);

			// Stores the holder so that a later bind of this recycled row finds it in the else
			// branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Listeners are replaced on every bind, because a recycled row now shows a different
		// profile and the old listeners would act on the old one.
		ImageViewLongTap long_tap_click = new ImageViewLongTap(contact_fragment,
				this, current_profile_image);
		ButtonClickedListener manage_click = new ButtonClickedListener(
				current_profile_image, context);

		viewHolder.layout_save_picture.setOnClickListener(manage_click);
		viewHolder.bt_share.setOnClickListener(manage_click);
		viewHolder.bt_info.setOnClickListener(manage_click);
		viewHolder.bt_selected.setOnClickListener(manage_click);
		viewHolder.bt_selected.setOnLongClickListener(long_tap_click);
		viewHolder.layout_current_profile.setOnClickListener(manage_click);
		viewHolder.layout_history.setOnClickListener(manage_click);
		viewHolder.layout_whatsapp.setOnClickListener(manage_click);
		viewHolder.layout_view_contact.setOnClickListener(manage_click);
		viewHolder.layout_set_image_profile.setOnClickListener(manage_click);

		String nameInAddressBook = current_profile_image
				.getNameInAddressBook(context);

		viewHolder.tv_tool_layout.setText(nameInAddressBook);

		// Loads the entry's image into the row at image_size_px by image_size_px.
		current_profile_image.download(viewHolder.profile_image, context,
				image_size_px, image_size_px);
		viewHolder.profile_image.setOnLongClickListener(long_tap_click);
		viewHolder.profile_image
				.setOnClickListener(new SingleTapProfileImage(
						current_profile_image.getPath(), context));

		// Resets everything a previous bind may have changed (visibility, text, icon and thumbnail
		// params) so that a recycled row does not keep another entry's state.
		viewHolder.layout_whatsapp.setVisibility(View.GONE);
		viewHolder.bt_selected.setVisibility(View.GONE);
		viewHolder.layout_set_image_profile.setVisibility(View.GONE);
		viewHolder.layout_view_contact.setVisibility(View.GONE);
		viewHolder.layout_history.setVisibility(View.GONE);
		viewHolder.layout_current_profile.setVisibility(View.GONE);
		viewHolder.tv_default_contact.setText("");
		viewHolder.bt_default_contact.setImageDrawable(context.getResources()
				.getDrawable(R.drawable.default_contact));
		// Needed because the thumbnail branch below swaps in img_params; without this reset a
		// recycled row would keep the thumbnail size.
		viewHolder.bt_default_contact.setLayoutParams(imageLinearLayoutParams);

		// Group entries keep only the image, name, save, share and info controls; contact-only
		// actions appear for other entries.
		if (!current_profile_image.isGroup()) {
			viewHolder.layout_current_profile.setVisibility(View.VISIBLE);
			viewHolder.layout_view_contact.setVisibility(View.VISIBLE);
			viewHolder.layout_whatsapp.setVisibility(View.VISIBLE);
			viewHolder.layout_set_image_profile.setVisibility(View.VISIBLE);
			viewHolder.bt_selected.setVisibility(View.VISIBLE);

			viewHolder.bt_selected
					.setImageResource(current_profile_image.isSelected() ? R.drawable.check_on
							: R.drawable.check_off);

			// History and its count are shown only when the entry has history; otherwise the
			// layout stays GONE from the reset above.
			if (current_profile_image.HasHistory()) {
				viewHolder.layout_history.setVisibility(View.VISIBLE);
				viewHolder.tv_history_count.setText(String
						.valueOf(current_profile_image.HistoryCount()));
			}

			viewHolder.bt_view_contact.setImageDrawable(image_view_profile);

			// When a thumbnail URI exists it replaces the default_contact icon and uses the
			// thumbnail size; otherwise the icon stays as it was reset.
			if (current_profile_image.getThumbUri() != null) {
				viewHolder.bt_default_contact.setImageURI(current_profile_image
						.getThumbUri());
				viewHolder.bt_default_contact.setLayoutParams(img_params);
			}

			// The tool_address_book template is filled with the address-book name and rendered as
			// HTML.
			viewHolder.tv_default_contact
					.setText(Html.fromHtml(String.format(context
							.getResources().getString(
									R.string.tool_address_book),
							current_profile_image.getNameInAddressBook())));
		}
		return convertView;
	}
}
