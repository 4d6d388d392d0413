/*
 * Shows a history gallery in a list whose rows each hold an array of profile images, with three
 * panels (images, no images, loading) of which each UI method leaves exactly one visible.
 * onCreateView inflates the layout, looks up the panels and list, then calls startScanning, which
 * cancels any previous LoadHistoryGalleryTask and runs a new one given this fragment.
 * setUIOnLoading, fillView and NoImagesFound switch the panels; fillView also swaps in a new
 * adapter over the given list.
 */
package com.quadazo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadazo.tasks.LoadHistoryGalleryTask;
import com.quadazo.view.HistoryRowAdapater;
import com.quadazo.view.ProfileImage;
import com.quadazo.whatsprofile.R;

import java.util.List;

public class GalleryFragment extends Fragment {
	private Activity myActivity;
	private LoadHistoryGalleryTask task;
	private String title;

	public void stopScanning() {
		if (task != null)
			task.cancel(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.history_layout, container, false);

		layout_images_history = view.findViewById(R.id.layout_images_history);
		layout_no_images_history = view.findViewById(R.id.layout_no_images_history);
		layout_loading_history = view.findViewById(R.id.layout_loading_history);
		gallery_table = (ListView) view.findViewById(R.id.gallery_table);

		startScanning();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.myActivity = activity;
	}

	/**
	 * Returns the activity stored by onAttach, null before the first attach; setUIOnLoading and
	 * fillView return early on null.
	 */
	public Activity getMyActivity() {
		return myActivity;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void startScanning() {
		stopScanning();

		this.task = new LoadHistoryGalleryTask(GalleryFragment.this);
		task.execute();
	}

	public void setUIOnLoading() {
		if (getMyActivity() == null)
			return;

		layout_images_history.setVisibility(View.GONE);
		layout_no_images_history.setVisibility(View.GONE);
		layout_loading_history.setVisibility(View.VISIBLE);
	}

	public void fillView(List<ProfileImage[]> profiles) {
		if (getMyActivity() == null)
			return;

		layout_images_history.setVisibility(View.VISIBLE);
		layout_no_images_history.setVisibility(View.GONE);
		layout_loading_history.setVisibility(View.GONE);
		this.profiles = profiles;

		// A fresh adapter is built on every call; any previous one is cleared first rather than
		// updated.
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}

		adapter = new HistoryRowAdapater(this, R.layout.history_gallery_row, profiles);
		gallery_table.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empties the list last given to fillView and refreshes the adapter, then shows only the
	 * no-images panel.
	 */
	public void NoImagesFound() {
		if (profiles != null)
			profiles.clear();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		layout_images_history.setVisibility(View.GONE);
		layout_loading_history.setVisibility(View.GONE);
		layout_no_images_history.setVisibility(View.VISIBLE);
	}

	private List<ProfileImage[]> profiles;
	private HistoryRowAdapater adapter;
	private View layout_images_history;
	private View layout_no_images_history;
	private View layout_loading_history;
	private ListView gallery_table;

}
