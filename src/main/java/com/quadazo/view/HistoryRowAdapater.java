/*
 * List adapter for the history screen of a GalleryFragment, where each item is a pair of
 * ProfileImage entries shown as two cells per row. Each cell loads the profile image and shows the
 * contact name with the count of its saved images. A tap opens Gallery for that contact ID, and a
 * long tap hands the profile to HistoryLongTap. The second entry of a pair may be null, which
 * leaves the right cell blank. Rows are recycled through a ViewHolder, so each bind resets what
 * the previous position set.
 */
package com.quadazo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadazo.constants.Constants;
import com.quadazo.fragments.GalleryFragment;
import com.quadazo.listeners.HistoryLongTap;
import com.quadazo.tools.DeviceTools;
import com.quadazo.whatsprofile.R;

import java.util.List;

public class HistoryRowAdapater extends ArrayAdapter<ProfileImage[]> {

	private Context context;
	private List<ProfileImage[]> images;
	/**
	 * Square params of 30% of the screen height, centred in the cell; e.g. 384 px on a 1280 px
	 * tall screen.
	 */
	private RelativeLayout.LayoutParams imageLinearLayoutParams;
	/**
	 * Passed to each HistoryLongTap so long taps act on the fragment that owns this list.
	 */
	private GalleryFragment gallery_fragment;
	/**
	 * Decode size for ProfileImage.download, from the screen width times
	 * Constants.SIZE_IMAGE_IN_GALLERY.
	 */
	private int image_size_px;

	public HistoryRowAdapater(GalleryFragment gallery_fragment,
			int textViewResourceId, List<ProfileImage[]> objects) {
		super(gallery_fragment.getMyActivity(), textViewResourceId, objects);
		images = objects;
		context = gallery_fragment.getMyActivity();
		this.gallery_fragment = gallery_fragment;
		// This local sizes only the view params; the field set below is computed from the width.
		int image_size_px = (int) (DeviceTools.getSreenHeight(context) * 0.3);
		imageLinearLayoutParams = new RelativeLayout.LayoutParams(image_size_px,
				image_size_px);
		imageLinearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.image_size_px = (int) (DeviceTools.getSreenWidth(context) * Constants.SIZE_IMAGE_IN_GALLERY);
	}

	/**
	 * Load profile history images
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View row_view = convertView;
		ViewHolder viewHolder = null;
		if (row_view == null) {
			// A new row looks up its six views once and keeps them in the tag for later recycling.
			row_view = vi.inflate(R.layout.history_gallery_row, null);
			viewHolder = new ViewHolder();
			viewHolder.image1 = (ImageView) row_view.findViewById(R.id.image1);
			viewHolder.image2 = (ImageView) row_view.findViewById(R.id.image2);
			viewHolder.description1 = (TextView) row_view
					.findViewById(R.id.tv_description_1);
			viewHolder.description2 = (TextView) row_view
					.findViewById(R.id.tv_description_2);
			viewHolder.layout1 = ((RelativeLayout) row_view
					.findViewById(R.id.layout_1));
			viewHolder.layout2 = (RelativeLayout) row_view
					.findViewById(R.id.layout_2);
			row_view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row_view.getTag();
		}
		// Binding needs the position to lie within images, since element 0 of each pair is read
		// without a bounds or null check.
		if (images.size() != 0) {
			viewHolder.image1.setLayoutParams(imageLinearLayoutParams);
			viewHolder.image2.setLayoutParams(imageLinearLayoutParams);
			// A fresh listener per cell captures that cell's contact ID, so a recycled row never
			// keeps another contact's click target.
			OnItemClick item_click1 = new OnItemClick(context);
			OnItemClick item_click2 = new OnItemClick(context);

			ProfileImage current_image = images.get(position)[0];
			item_click1.setContactId(current_image.getContactID());
			viewHolder.layout1.setOnLongClickListener(new HistoryLongTap(
					gallery_fragment, current_image));
			viewHolder.layout1.setOnClickListener(item_click1);
			current_image.download(viewHolder.image1, context, image_size_px,
					image_size_px);
			// The caption is the bold name, a bar and the number of saved images; e.g. a contact
			// with 5 saved images shows the name followed by | (5).
			viewHolder.description1.setText(Html.fromHtml(String.format(
					"<b>%s</b> | (%d)",
					current_image.getNameInAddressBook(), current_image
							.getBkImages().size())));
			setBackgroundDrawable(viewHolder.image2, null);
			if (images.get(position)[1] != null) {
				// current_image is reused for the right cell, so the caption below describes that
				// second contact.
				current_image = images.get(position)[1];
				item_click2.setContactId(current_image.getContactID());
				viewHolder.layout2.setOnLongClickListener(new HistoryLongTap(
						gallery_fragment, current_image));
				viewHolder.layout2.setOnClickListener(item_click2);
				images.get(position)[1].download(viewHolder.image2, context,
						image_size_px, image_size_px);
				viewHolder.description2.setText(Html.fromHtml(String.format(
						"<b>%s</b> | (%d)",
						current_image.getNameInAddressBook(), current_image
								.getBkImages().size())));
			} else {
				// A half row empties the second cell, which a recycled view may still fill.
				viewHolder.image2.setImageBitmap(null);
				viewHolder.description2.setText("");
				viewHolder.layout2.setOnClickListener(null);
				viewHolder.layout2.setOnLongClickListener(null);
			}
		}
		return row_view;
	}

	/**
	 * Swaps only the list read in getView; the list ArrayAdapter holds and counts from stays the
	 * same, and no change notification is sent.
	 */
	public void setProfilesImages(List<ProfileImage[]> images) {
		this.images = images;
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundDrawable(ImageView img, Drawable bg) {
		// setBackground exists from API 16; earlier versions use the deprecated call.
		if (Build.VERSION.SDK_INT < 16) {
			img.setBackgroundDrawable(bg);
		} else {
			img.setBackground(bg);
		}
	}

	/**
	 * View Holder attaches layout elements View Catching to our adapter
	 */
	static class ViewHolder {
		TextView description1;
		TextView description2;
		ImageView image1;
		ImageView image2;
		RelativeLayout layout1;
		RelativeLayout layout2;
	}

	/**
	 * Click target for one cell; without setContactId the extra is null, and Gallery finishes at
	 * once because it then has neither key.
	 */
	private class OnItemClick implements View.OnClickListener {
		private Context context;
		private String contact_id;

		public OnItemClick(Context con) {
			this.context = con;
		}

		public void setContactId(String con_id) {
			this.contact_id = con_id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Gallery.class);
			intent.putExtra("contact_id", contact_id);
			context.startActivity(intent);
		}
	}

	@Override
	public void clear() {
		// super.clear empties the list ArrayAdapter holds, and images is then cleared as well,
		// which matters after setProfilesImages has pointed it at a different list.
		super.clear();
		synchronized (this) {
			if (images != null) {
				images.clear();
			}
			this.notifyDataSetChanged();
		}
	}
}
