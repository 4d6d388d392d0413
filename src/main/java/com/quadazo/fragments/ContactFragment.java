package com.quadazo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadazo.enums.ESortingType;
import com.quadazo.tasks.LoadProfilesImageTask;
import com.quadazo.tasks.SearchContactsTask;
import com.quadazo.view.ProfileImage;
import com.quadazo.view.TableRowAdapter;
import com.quadazo.whatsprofile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment del contatti
 * 
 *
 */
public class ContactFragment extends Fragment {
	/**
	 * Layout non visibile, visibile se non ci sono immagini da visualizzare
	 */
	private View layout_no_images;
	/**
	 * Testo di non presenza di imagini
	 */
	private TextView tb_msg_no_imgs;
	/**
	 * Layout per la visualizzazione degli stati e delle immagini
	 */
	private View layout_images;
	/**
	 * Layout visibile quando si è in attesa di ottenere dati sullo stato o immagini
	 */
	private LinearLayout loading_layout;

	/**
	 * The full scan result. search_profiles holds only the matches of the last search.
	 */
	public List<ProfileImage> all_profiles;

	public List<ProfileImage> search_profiles;

	/**
	 * Torna l'attuale lista che dovrebbe contenere i profili di contatti
	 */
	public List<ProfileImage> getCurrentProfiles() {
		// Outside a search, and before the first scan sets the state, this returns all_profiles.
		return state == EContactFragmentState.SEARCH ? search_profiles : all_profiles;
	}

	/**
	 * Lista con i profili da visualizzare
	 */
	private ListView table_layout;

	/**
	 * Adapter che definisce la visualizzazione della lista
	 */
	private TableRowAdapter adapter;

	/**
	 * L'activity che ha creato questo fragment
	 */
	private Activity myActivity;

	/**
	 * Task responsabile a leggere le informazioni sulle immagini del profilo
	 */
	private LoadProfilesImageTask scanning_task;

	private SearchContactsTask search_task;

	/**
	 * Per tener traccia se bisogna mostrare tutti i profili della lista o se mostrare solo i profili risultanti
	 * da una ricerca
	 */
	private EContactFragmentState state;

	private ImageView play_material_button;

	private TextView badge_play_material;

	/**
	 * Animazioni utilizzate per l'apparizione del bottone da prompt
	 */
	private TranslateAnimation animation_in;
	/**
	 * Animazioni utilizzate per la sparizione del bottone da prompt
	 */
	private TranslateAnimation animation_out;
	
	private String title;
	/**
	 * Stringa che contiene la ricerca e non vuota, solo se l'utente sta cercando qualcosa
	 */
	private String search_string;
	
	/**
	 * Ordinamento corrente
	 */
	private ESortingType sorting_type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.activity_main, container, false);
		
		// Allows removal of pre-loaded image
		ListView lv = (ListView) view.findViewById(R.id.table_layout);
		
		// Clears the bitmap when a row goes to the scrap heap, so a recycled row does not keep or
		// show the previous contact's image.
		lv.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ((ImageView)view.findViewById(R.id.profile_image)).setImageBitmap(null);
            }
        });
		
		layout_images = view.findViewById(R.id.layout_images);
		tb_msg_no_imgs = (TextView) view.findViewById(R.id.tb_msg_no_imgs);
		layout_no_images = view.findViewById(R.id.layout_no_images);
		table_layout = (ListView) view.findViewById(R.id.table_layout);
		loading_layout = (LinearLayout) view.findViewById(R.id.layout_loading_contacts);
		badge_play_material = (TextView) view.findViewById(R.id.badge_play_material);
		play_material_button = (ImageView)view.findViewById(R.id.play_material);
		// Slides the button 150 px to the right. fillAfter keeps it there after the animation
		// ends.
		animation_out = new TranslateAnimation(0, 150, 0, 0); //from x, to x, from y, to y
		animation_out.setDuration(200);
		animation_out.setFillAfter(true);               

		// A zero-distance translation. Starting it replaces animation_out, so the button is drawn
		// back at its layout position.
		animation_in = new TranslateAnimation(0, 0, 0,0);           
		animation_in.setDuration(200);
		animation_in.setFillAfter(true);
		
		// The loading layout stays visible until the scan task fills the view or reports no
		// images.
		loading_layout.setVisibility(LinearLayout.VISIBLE);
		layout_images.setVisibility(LinearLayout.GONE);

		layout_no_images.setVisibility(LinearLayout.GONE);

		// Cached so getMyActivity can return it while the fragment is added.
		myActivity = getActivity();
		startScanning();
		return view;
	}

	public void updateBadgePlayMaterial() {
		// getProfilesImagesSelected builds a new list on every call.
		badge_play_material.setText(String.valueOf(getProfilesImagesSelected().size()));
		if(getProfilesImagesSelected().size() == 0){
			play_material_button.startAnimation(animation_out);
			play_material_button.setEnabled(false);
			badge_play_material.setVisibility(View.GONE);
		}else{
			// Animates in only on the disabled-to-enabled change, so repeated calls with a
			// non-empty selection do not restart the animation.
			if(play_material_button.isEnabled() == false){
				badge_play_material.setVisibility(View.VISIBLE);
				play_material_button.setEnabled(true);
				play_material_button.startAnimation(animation_in);
			}
		}
		// Keeps the enabled flag consistent with the selection count on every path.
		play_material_button.setEnabled(getProfilesImagesSelected().size() > 0);
	}

	public ESortingType getSortingType() {
		return sorting_type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = activity;
	}

	// properly handle Fragment.getActivity() which can return null after onDetach
	public Activity getMyActivity() {
		// Returns null once the fragment is no longer added. Callers check for null before
		// touching the UI.
		return isAdded() ? myActivity : null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSortingType(ESortingType sorting) {
		this.sorting_type = sorting;
	}
	
	public void stopScanning() {
		if (scanning_task != null)
			scanning_task.cancel(true);

		if (search_task != null)
			search_task.cancel(true);
	}

	/**
	 * Fa partire l'operazione di lettura delle immagini
	 */
	public void startScanning() {
		// Cancels any running scan or search first, so two tasks never compete to fill the view.
		stopScanning();
		state = EContactFragmentState.ALL;

		loading_layout.setVisibility(LinearLayout.VISIBLE);
		layout_images.setVisibility(LinearLayout.GONE);

		scanning_task = new LoadProfilesImageTask(this, sorting_type);
		scanning_task.execute();
	}

	@Override
	public void onDestroy() {
		if (adapter != null)
			adapter.clear();

		super.onDestroy();
	}

	/**
	 * Restituisce la lista di profili i quali opzione è stata selezionata dall'utente
	 */
	public List<ProfileImage> getProfilesImagesSelected() {
		ArrayList<ProfileImage> profiles = new ArrayList<ProfileImage>();
		if (getCurrentProfiles() != null) {
			for (ProfileImage p : getCurrentProfiles()) {
				// Groups are excluded even when they are selected.
				if (!p.isGroup() && p.isSelected())
					profiles.add(p);
			}
		}

		return profiles;
	}

	/**
	 * Setta il layout dell'activity quando non sono state identificate immagini di profilo
	 */
	protected void setNoImageFoundLayout(Spanned fromHtml) {
		layout_images.setVisibility(LinearLayout.GONE);
		layout_no_images.setVisibility(LinearLayout.VISIBLE);

		loading_layout.setVisibility(LinearLayout.GONE);

		String text = getResources().getString(R.string.result_searching);
		// The title shows a count of 0 results.
		text = String.format(text, 0);

		getMyActivity().setTitle(text);
		tb_msg_no_imgs.setText(fromHtml);
	}

	/**
	 * Per mostrare il layout quando non sono state identificate immagini
	 */
	public void NoImagesFound() {
		// Clears the list in place. fillView hands this same list to the adapter, so the adapter
		// sees it empty too.
		if (all_profiles != null)
			all_profiles.clear();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		if (getMyActivity() != null) {
			setNoImageFoundLayout(Html.fromHtml(getString(R.string.no_img_msg)));
		}
	}

	/**
	 * Effetua la ricerca all'interno della lista di profili le cui immagini sono attualmente in adapter
	 * 
	 * @param search
	 */
	public void Search(String search) {
		// The first scan is left running until it has filled all_profiles, and then runs the search.
		if (all_profiles != null)
			stopScanning();

		// An empty or whitespace-only query restores the full list, and fillView switches state
		// back to ALL.
		if (search.trim().length() == 0) {
			if (all_profiles == null || all_profiles.size() == 0)
				NoImagesFound();
			else {
				fillView(all_profiles);
			}
		} else {
			// Kept so refreshProfileImageList can run the same query again on new data.
			this.search_string = search;
			loading_layout.setVisibility(LinearLayout.VISIBLE);
			layout_images.setVisibility(LinearLayout.GONE);

			if (all_profiles == null)
				state = EContactFragmentState.SEARCH;
			else {
				search_task = new SearchContactsTask(all_profiles, search_string, this);
				search_task.execute();
			}
		}
	}

	/**
	 * Invocata quando il task già in esecuzione ha terminato la ricerca
	 * 
	 * @param results
	 */
	public void onSearchComplete(List<ProfileImage> results, String search) {
		// State is set even when detached, so a later refresh re-runs the search.
		state = EContactFragmentState.SEARCH;
		if (getMyActivity() != null) {
			this.search_profiles = results;

			String text = getResources().getString(R.string.result_searching);
			text = String.format(text, String.valueOf(search_profiles.size()));
			getMyActivity().setTitle(text);

			if (search_profiles.size() == 0) {
				setNoImageFoundLayout(Html.fromHtml(String.format(getString(R.string.no_img_found_msg), search)));
			} else {
				layout_images.setVisibility(LinearLayout.VISIBLE);

				layout_images.setVisibility(LinearLayout.VISIBLE);
				loading_layout.setVisibility(LinearLayout.GONE);
				layout_no_images.setVisibility(LinearLayout.GONE);

				// The adapter is created on the first fill and reused afterwards, with only its
				// list swapped.
				if (adapter == null) {
					adapter = new TableRowAdapter(this, R.layout.table_row, search_profiles);
					table_layout.setAdapter(adapter);
				} else {
					adapter.setProfilesImages(search_profiles);
					adapter.notifyDataSetChanged();
				}

				updateBadgePlayMaterial();
			}
		}
	}

	public void refreshProfileImageList(List<ProfileImage> profiles){
		// Outside SEARCH state the new list is shown directly. In SEARCH state it is stored and the
		// last query re-run, so only matches are shown.
		if(state != EContactFragmentState.SEARCH){
			fillView(profiles);
		}else{
			all_profiles = profiles;
			Search(search_string);
		}
	}
	
	/**
	 * Riempe la View con tutte le immagini trovate
	 */
	public void fillView(List<ProfileImage> profiles) {
		// Set before the attached check, so the state changes even if the view is not updated.
		state = EContactFragmentState.ALL;
		
		if (getMyActivity() != null) {
			all_profiles = profiles;
			layout_images.setVisibility(LinearLayout.VISIBLE);
			loading_layout.setVisibility(LinearLayout.GONE);
			layout_no_images.setVisibility(LinearLayout.GONE);

			all_profiles = profiles;

			String text = getResources().getString(R.string.result_searching);
			text = String.format(text, profiles == null ? "0" : String.valueOf(profiles.size()));
			getMyActivity().setTitle(text);

			if (adapter == null) {
				adapter = new TableRowAdapter(this, R.layout.table_row, profiles);
				table_layout.setAdapter(adapter);
			} else {
				adapter.setProfilesImages(profiles);
				adapter.notifyDataSetChanged();
			}

			updateBadgePlayMaterial();
		}
	}

	/**
	 * Stato del ContactFragment, per decidere se stiamo mostrando tutte le immagini o solo quelle della ricerca
	 * 
	 * 
	 */
	private enum EContactFragmentState {
		ALL, SEARCH
	}


}
