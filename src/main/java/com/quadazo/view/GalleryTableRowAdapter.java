/*
 * List adapter for the Gallery screen, where each item is a String array of two image paths shown
 * side by side in one row. Each image is loaded into an ImageView. A tap opens
 * ChooseActionOnGallery for that path, and a long tap goes to GalleryImageLongTap with a
 * ProfileImage built from the path. Rows are recycled through a ViewHolder, so each bind resets
 * the second cell when a row has only one image. The adapter keeps the list it is given, so clear
 * also empties the caller's list.
 */
package com.quadazo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadazo.constants.Constants;
import com.quadazo.listeners.GalleryImageLongTap;
import com.quadazo.tools.DeviceTools;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

import java.util.List;

public class GalleryTableRowAdapter extends ArrayAdapter<String[]> {

	private Gallery context;
	private List<String[]> images;
	private ProfileImage current_profile;
	/**
	 * Square params whose side is 30% of the screen height, applied to both image views; e.g. 384
	 * px on a 1280 px tall screen.
	 */
	private LinearLayout.LayoutParams imageLinearLayoutParams;
	/**
	 * Decode size passed to downloadImage, from the screen width times
	 * Constants.SIZE_IMAGE_IN_GALLERY; it is separate from the on-screen size held in
	 * imageLinearLayoutParams.
	 */
	private int image_size_px;

	public GalleryTableRowAdapter(Gallery context, ProfileImage current_pro,
			int textViewResourceId, List<String[]> objects) {
		super(context, textViewResourceId, objects);
		current_profile = current_pro;
		images = objects;
		this.context = context;
		// This local sizes only the view params; the field assigned below holds the width-based
		// decode size.
		int image_size_px = (int) (DeviceTools.getSreenHeight(this.context) * 0.3);
		imageLinearLayoutParams = new LinearLayout.LayoutParams(image_size_px,
				image_size_px);
		this.image_size_px = (int) (DeviceTools.getSreenWidth(this.context) * Constants.SIZE_IMAGE_IN_GALLERY);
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
			// A new row builds its holder once and stores it as the tag, so recycled rows skip the
			// findViewById lookups.
			row_view = vi.inflate(R.layout.gallery_row, null);
			viewHolder = new ViewHolder();
			viewHolder.image1 = (ImageView) row_view.findViewById(R.id.image1);
			viewHolder.image2 = (ImageView) row_view.findViewById(R.id.image2);
			row_view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row_view.getTag();
		}
		if (images.size() != 0) {
			// Binding is skipped when the position is past the current list, as after clear, and
			// the recycled row is returned unchanged.
			if (images.size() > position) {
				viewHolder.image1.setLayoutParams(imageLinearLayoutParams);
				viewHolder.image2.setLayoutParams(imageLinearLayoutParams);
				// Element 0 is bound without a null check, while element 1 may be null for a
				// half-filled row.
				FileTools.downloadImage(images.get(position)[0],
						viewHolder.image1, context, image_size_px, image_size_px);
				viewHolder.image1.setOnClickListener(new GalleryImageListner(
						context, current_profile, images.get(position)[0]));
				viewHolder.image1.setOnLongClickListener(new GalleryImageLongTap(
						context, this, new ProfileImage(images.get(position)[0])));
				setBackgroundDrawable(viewHolder.image1, null);
				setBackgroundDrawable(viewHolder.image2, null);
				if (images.get(position)[1] != null) {
					FileTools.downloadImage(images.get(position)[1],
							viewHolder.image2, context, image_size_px, image_size_px);
					viewHolder.image2.setOnClickListener(new GalleryImageListner(
							context, current_profile, images.get(position)[1]));
					viewHolder.image2.setOnLongClickListener(new GalleryImageLongTap(
							context, this, new ProfileImage(images.get(position)[1])));
				} else {
					// A half row empties the second image, which a recycled view may still fill.
					viewHolder.image2.setImageBitmap(null);
					viewHolder.image2.setOnClickListener(null);
					viewHolder.image2.setOnLongClickListener(null);
				}
			}
		}
		return row_view;
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundDrawable(ImageView img, Drawable bg) {
		// setBackground exists from API 16; older versions fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			img.setBackgroundDrawable(bg);
		} else {
			img.setBackground(bg);
		}
	}

	@Override
	public void clear() {
		// Locks on the adapter while emptying the shared list and notifying the ListView.
		synchronized (this) {
			if (images != null)
				images.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * View Holder attaches layout elements View Catching to our adapter
	 */
	static class ViewHolder {
		ImageView image1;
		ImageView image2;
	}

	/**
	 * Holds the Gallery, profile and path for one image, so a tap opens the action dialog for
	 * exactly that file.
	 */
	private class GalleryImageListner implements View.OnClickListener {
		private ProfileImage current_profile;
		private Gallery context;
		private String target_path;

		public GalleryImageListner(Gallery con, ProfileImage profile,
				String path) {
			this.current_profile = profile;
			this.context = con;
			this.target_path = path;
		}

		@Override
		public void onClick(View v) {
			ChooseActionOnGallery dialog = new ChooseActionOnGallery(
					this.context, this.current_profile, this.target_path);
			dialog.show();

		}
	}

}
