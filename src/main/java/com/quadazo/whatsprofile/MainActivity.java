/*
 * Hosts the app's main screen: a two-page pager with a contacts fragment at position 0 and a
 * gallery fragment at position 1, a left navigation drawer, and an action bar with search, refresh
 * and help items. Drawer buttons and menu items reach the two fragments by index in the fragment
 * manager, then sort, search, rescan, delete images or start an automatic profile update on them.
 * The menu items are stored when the options menu is created and are later hidden or shown by the
 * search flow. Every path that starts an automatic update goes through one confirmation dialog and
 * one task field, so starting a new update first cancels the previous one.
 */
package com.quadazo.whatsprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.PagerSlidingTabStrip;
import com.quadazo.constants.Constants;
import com.quadazo.enums.ESortingType;
import com.quadazo.fragments.ContactFragment;
import com.quadazo.fragments.GalleryFragment;
import com.quadazo.tasks.DeleteAllHistoryImagesTask;
import com.quadazo.tasks.DeleteAllImagesTask;
import com.quadazo.tasks.UpdateProfileAutomatically;
import com.quadazo.tools.DeviceTools;
import com.quadazo.tools.Settings;

public class MainActivity extends SherlockFragmentActivity
{

	/**
	 * Left-edge drawer that the home button, the hardware menu key and most drawer actions open or
	 * close through toggleDrawer.
	 */
	private DrawerLayout mDrawerLayout;
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	private PagerSlidingTabStrip tabs;
	private ViewPager mViewPager;
	private ActionBar bar;
	/**
	 * Menu item fields are null until onCreateOptionsMenu runs, and the search listener relies on
	 * them being set.
	 */
	private MenuItem searchItem;
	private MenuItem refreshItem;
	private MenuItem helpItem;
	
	/**
	 * The update task most recently started from the confirmation dialog, kept so a new start can
	 * cancel it first.
	 */
	private UpdateProfileAutomatically task_automatically;
	
	/**
	 * True while the play button's spin animation runs, so repeated taps do not stack animations.
	 */
	private boolean play_material_animating;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Settings is initialised before the layout and ads are set up, because the calls after it
		// take this activity.
		Settings.init(this);

		setContentView(R.layout.main);
		
		Settings.setupADS(this);
		DeviceTools.checkNewVersionAvailable(this);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		// The drawer must be looked up before setUpBar, since the bar's home button toggles it.
		setUpBar();

		
	}

	private void setUpBar()
	{
		bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4ac034")));

		bar.setIcon(R.drawable.ic_action_bar_icon);

		bar.setHomeButtonEnabled(true);
		bar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#4ac034")));
		bar.setDisplayShowHomeEnabled(true);

		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		// Keeps the action bar's selected navigation item in step with the page the user swipes
		// to.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				bar.setSelectedNavigationItem(position);
			}
		});

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setBackgroundColor(getResources().getColor(R.color.green_whatsapp));
		tabs.setShouldExpand(true);
		tabs.setTextColor(Color.WHITE);
		tabs.setIndicatorColor(getResources().getColor(R.color.indicator));
		
		// A height of 6 is converted to pixels for this device's screen density before it is
		// applied.
		tabs.setIndicatorHeight(DeviceTools.convertToPx(6, this));		
		// The strip is bound only after the pager has its adapter, so it can read both page titles
		// from getPageTitle.
		tabs.setViewPager(mViewPager);
	}

	/**
	 * Click handler for the drawer buttons, chosen by view id. The four sort cases break out of
	 * the switch and fall through to the rescan at the end. Every other case returns early. Index
	 * 0 of the fragment manager's list must be the ContactFragment and index 1 the
	 * GalleryFragment; any other order or a missing fragment makes the cast or get throw.
	 */
	public void MenuItemClick(View v)
	{
		final ContactFragment c_fragment = (ContactFragment) getSupportFragmentManager().getFragments().get(0);
		GalleryFragment g_fragment = (GalleryFragment) getSupportFragmentManager().getFragments().get(1);

		switch (v.getId())
		{
		case R.id.sort_by_name:
			c_fragment.setSortingType(ESortingType.ALPHA);
			// Each sort switches to the contacts page so the new order is visible.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.sort_by_name_inverse:
			c_fragment.setSortingType(ESortingType.ALPHA_INVERSE);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.sort_byt_last_visit:
			c_fragment.setSortingType(ESortingType.TIME);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.sort_byt_last_visit_inverse:
			c_fragment.setSortingType(ESortingType.TIME_INVERSE);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.bt_update_contact:
			mViewPager.setCurrentItem(0);
			toggleDrawer();
			// Returns before the rescan at the end, so the contact list is not reloaded under the
			// selection the update works on.
			startUpdateProfilesAutomatically();
			return;
		case R.id.delete_all:
		{
			toggleDrawer();
			AlertDialog.Builder builder_automatically = new AlertDialog.Builder(this);
			builder_automatically.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
			builder_automatically.setTitle(getResources().getString(R.string.delete));
			builder_automatically.setMessage(getResources().getString(R.string.delete_all));
			builder_automatically.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i)
				{
					// Scanning is stopped before the delete task starts, so the two do not work on
					// the same images at once.
					c_fragment.stopScanning();
					DeleteAllImagesTask task = new DeleteAllImagesTask(c_fragment);
					task.execute();			
				}
			});
			builder_automatically.setNegativeButton("No", null);
			builder_automatically.show();
			mViewPager.setCurrentItem(0);
			return;
		}
		case R.id.delete_all_history:
		{
			toggleDrawer();
			AlertDialog.Builder builder_automatically = new AlertDialog.Builder(this);
			builder_automatically.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
			builder_automatically.setTitle(getResources().getString(R.string.delete));
			builder_automatically.setMessage(getResources().getString(R.string.delete_all_history));
			builder_automatically.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i)
				{
					// The gallery fragment is looked up again when OK is pressed, not captured
					// from the outer method.
					GalleryFragment g_fragment_h = (GalleryFragment) getSupportFragmentManager().getFragments().get(1);
					g_fragment_h.stopScanning();
					DeleteAllHistoryImagesTask task = new DeleteAllHistoryImagesTask(g_fragment_h);
					task.execute();			
				}
			});
			builder_automatically.setNegativeButton("No", null);
			builder_automatically.show();
			mViewPager.setCurrentItem(1);
			return;
		}
		case R.id.get_more_images:
			toggleDrawer();
			GetImages(null);
			return;
		case R.id.tell_to_friend:
		{
			toggleDrawer();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			String msg = String.format(getString(R.string.app_name), getString(R.string.app_name)) +
					": " + Constants.APPLICATION_STORE_LINK;
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tell_to_a_friend));
			share.putExtra(Intent.EXTRA_TEXT, msg);
			startActivity(Intent.createChooser(share, getString(R.string.tell_to_a_friend)));
			toggleDrawer();
			return;
		}
		case R.id.info:
		{
			toggleDrawer();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Info");

			// The version falls back to "N/A" when package info cannot be read.
			String version = "N/A";
			try
			{
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			String msg = "Version: " + version + "\n";
			msg += "Info/Bug: contact@mail.example\n";
			alert.setMessage(msg);

			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setNeutralButton("OK", null);
			alert.show();
			return;
		}
		case R.id.rate:
			toggleDrawer();
			try
			{
				final String appPackageName = getPackageName();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

				// NO_HISTORY keeps the store activity out of the back stack once the user leaves
				// it.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				startActivity(marketIntent);
			}
			catch (Exception e)
			{
			}
			return;
		default:
			return;
		}

		// Reached only by the sort cases: it closes the drawer and reloads both pages so the
		// chosen order takes effect.
		toggleDrawer();

		c_fragment.startScanning();
		g_fragment.setUIOnLoading();
		g_fragment.startScanning();

	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The hardware menu key opens or closes the drawer instead of showing the options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			toggleDrawer();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void toggleDrawer()
	{
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		else mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Always returns true, so every item, including unknown ids, counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			toggleDrawer();
			break;
		case R.id.menu_search:
		{
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			mViewPager.setCurrentItem(0);

			// The search action view is an EditText. It is cleared, focused and given the keyboard
			// each time search is chosen, and its listener is set again each time.
			final EditText editText = (EditText) item.getActionView();
			editText.setText("");
			editText.requestFocus();
			InputMethodManager imm_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm_manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Only the keyboard's Search and Next actions submit, and Next is treated the
					// same as Search.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// The query is trimmed and lowercased before it reaches the fragment, so "
						// Anna " is searched as "anna".
						String search_text = v.getText().toString().trim().toLowerCase();
						ContactFragment c_fragment = (ContactFragment) MainActivity.this.getSupportFragmentManager().getFragments().get(0);
						c_fragment.Search(search_text);

						// Undoes the hiding done by the search item's click listener in
						// onCreateOptionsMenu.
						searchItem.collapseActionView();
						helpItem.setVisible(true);
						refreshItem.setVisible(true);

						return true;
					}
					return false;
				}
			});
			break;
		}
		case R.id.menu_refresh:
		{
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			ContactFragment c_fragment = (ContactFragment) getSupportFragmentManager().getFragments().get(0);
			GalleryFragment g_fragment2 = (GalleryFragment) getSupportFragmentManager().getFragments().get(1);
			c_fragment.startScanning();
			g_fragment2.setUIOnLoading();
			g_fragment2.startScanning();
			break;
		}
		case R.id.menu_help:
			GetImages(null);
			break;
		}

		return true;
	}

	/**
	 * Click handler for the play button. With at least one profile image selected, it spins the
	 * button once around its centre in 300 ms and starts the update flow when the spin ends. With
	 * none selected, it shows a toast and does not animate.
	 */
	public void PLayMaterialClick(View v)
	{
		ContactFragment c_fragment2 = (ContactFragment) getSupportFragmentManager().getFragments().get(0);
		if (c_fragment2.getProfilesImagesSelected().size() == 0)
		{
			Toast.makeText(this, R.string.select_at_least_one, Toast.LENGTH_LONG).show();
		}
		else
		{
			// A tap while the spin is running does nothing, so only one update prompt follows the
			// animation.
			if (!play_material_animating)
			{
				RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(300);

				anim.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{
						play_material_animating = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						play_material_animating = false;
						// startUpdateProfilesAutomatically checks the selection again, because it
						// may have changed during the spin.
						startUpdateProfilesAutomatically();
					}
				});

				v.startAnimation(anim);
			}
		}
	}

	/**
	 * Confirms and starts the automatic update for the selected profile images. The dialog message
	 * shows the selection count, so 3 selected images format the string with "3".
	 */
	public void startUpdateProfilesAutomatically()
	{
		final ContactFragment c_fragment2 = (ContactFragment) getSupportFragmentManager().getFragments().get(0);
		if (c_fragment2.getProfilesImagesSelected().size() == 0)
		{
			Toast.makeText(this, R.string.select_at_least_one, Toast.LENGTH_LONG).show();
		}
		else
		{
			AlertDialog.Builder builder_automatically = new AlertDialog.Builder(this);
			builder_automatically.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));
			builder_automatically.setTitle(getResources().getString(R.string.dialog_update_automatically_title));
			builder_automatically.setMessage(String.format(getResources().getString(R.string.dialog_update_automatically_confirm_msg),
					c_fragment2.getProfilesImagesSelected().size() + ""));
			builder_automatically.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i)
				{
					// The task is started only when the fragment has a non-empty current profile
					// list; otherwise OK just closes the dialog.
					if (c_fragment2.getCurrentProfiles() != null && c_fragment2.getCurrentProfiles().size() > 0)
					{
						// At most one update task started here runs at a time. A task that is not
						// yet cancelled is cancelled, with interruption, before the new one
						// replaces it.
						if (task_automatically != null && !task_automatically.isCancelled())
						{
							task_automatically.cancel(true);
							task_automatically = null;
						}
						task_automatically = new UpdateProfileAutomatically(c_fragment2);
						task_automatically.execute();
					}
				}
			});
			builder_automatically.setNegativeButton("No", null);
			builder_automatically.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);

		refreshItem = menu.findItem(R.id.menu_refresh);
		helpItem = menu.findItem(R.id.menu_help);
		searchItem = menu.findItem(R.id.menu_search);

		// Opening search hides refresh and help until a query is submitted. Returning false lets
		// the normal expand of the action view go on.
		searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				refreshItem.setVisible(false);
				helpItem.setVisible(false);
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The view argument is not read, which is why other callers pass null.
	 */
	public void GetImages(View v)
	{
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
	}

	/**
	 * Supplies the two pages. FragmentPagerAdapter calls getItem only when the fragment manager
	 * does not already hold a fragment for that position.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter
	{

		public AppSectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public String getPageTitle(int position)
		{
			// Any position other than 0 gets the gallery title.
			return (position == 0) ? getString(R.string.contacts) : getString(R.string.gallery);
		}

		@Override
		public Fragment getItem(int i)
		{
			Fragment fragment;
			if (i == 0)
			{
				ContactFragment c_fragment = new ContactFragment();
				fragment = c_fragment;
				c_fragment.setTitle(getString(R.string.contacts));
				// Contacts start sorted alphabetically until a sort button changes the order.
				c_fragment.setSortingType(ESortingType.ALPHA);
			}
			else
			{
				GalleryFragment g_fragment = new GalleryFragment();
				fragment = g_fragment;
				g_fragment.setTitle(getString(R.string.gallery));
			}

			return fragment;
		}

		@Override
		public int getCount()
		{
			// Fixed at two pages, which the index lookups at 0 and 1 elsewhere in the activity
			// depend on.
			return 2;
		}

	}

}
