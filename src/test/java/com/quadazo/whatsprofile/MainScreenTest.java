/*
 * Covers the main screen's frame rather than its lists: action bar, tabs, drawer items, menu key,
 * ad areas of other screens, the no-pictures prompt, the tutorial and the update notice. Most
 * tests call Device.load and Device.openMain first. The update test loads folders that carry a
 * latest_version, so the local server answers the version check, and menuKey() advances the main
 * looper and draws frames so the drawer's slide completes.
 */
package com.quadazo.whatsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quadazo.view.DialogUpdateApplication;
import com.quadazo.view.Gallery;
import com.quadazo.view.ViewProfileImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The main screen, its drawer and action bar, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void startShowsActionBarTabsDrawerAndAdArea() throws Exception {
		Device.load(new File("stubs/device"));
		MainActivity main = Device.openMain();
		assertTrue(main.getSupportActionBar().isShowing());
		// The tab strip's first child holds one text view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("Contacts", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Gallery", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		// The banner is added as the first child of ads_layout.
		assertTrue(((ViewGroup) main.findViewById(R.id.ads_layout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void bannerIsPlacedOnEveryScreenWithAnAdsArea() throws Exception {
		Device.load(new File("stubs/device"));
		String picture = new File(Device.PICTURES, "393331234567.jpg").getPath();
		// Each screen is built with the extra it reads: a contact id, a picture path, or none.
		Activity[] screens = {
				Robolectric.buildActivity(Gallery.class, new Intent().putExtra("contact_id", "1")).setup().get(),
				Robolectric.buildActivity(ViewProfileImage.class, new Intent().putExtra("profile_image", picture)).setup().get(),
				Robolectric.buildActivity(NoImagesFoundActivity.class).setup().get() };
		for (Activity screen : screens)
			assertTrue(((ViewGroup) screen.findViewById(R.id.ads_layout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void tutorialOpensFromDrawerAndHelpAndClosesToAFreshMainScreen() throws Exception {
		Device.load(new File("stubs/device"));
		MainActivity main = Device.openMain();
		Device.drawer(main, R.id.get_more_images);
		assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Device.select(main, R.id.menu_help);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), help.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, help).setup().get();
		// The tutorial's last step, read from its own text view.
		assertEquals("4. Come back to Profile Photos and refresh: the picture is in the list.",
				((TextView) tutorial.findViewById(R.id.tv_step4)).getText().toString());
		for (int id : new int[] { R.id.img_a, R.id.img_b, R.id.img_c })
			assertNotNull(((ImageView) tutorial.findViewById(id)).getDrawable());
		// Close goes back to MainActivity with CLEAR_TOP, which clears activities above an
		// existing main screen, and the tutorial finishes.
		Device.tap(tutorial, R.string.close);
		Intent back = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void aScanWithNoPictureOpensTheNoImagesPrompt() throws Exception {
		// A path with no files: no sdcard tree, no contacts, no latest_version, so the scan finds
		// no picture.
		Device.load(new File("target/no-device"));
		MainActivity main = Device.openMain();
		Intent prompt = shadowOf(main).getNextStartedActivity();
		assertEquals(NoImagesFoundActivity.class.getName(), prompt.getComponent().getClassName());
		// The main screen finishes after handing over to the prompt.
		assertTrue(main.isFinishing());
		NoImagesFoundActivity noImages = Robolectric.buildActivity(NoImagesFoundActivity.class, prompt).setup().get();
		Button tutorial = (Button) noImages.findViewById(R.id.btn_tutorial);
		// The tutorial button's text color changes over time, so two readings 600 ms apart must
		// differ.
		Thread.sleep(100);
		Device.idle();
		int first = tutorial.getCurrentTextColor();
		Thread.sleep(600);
		Device.idle();
		assertNotEquals(first, tutorial.getCurrentTextColor());
		Device.tap(noImages, R.string.scan_now);
		Intent scan = shadowOf(noImages).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(noImages.isFinishing());
		// A new prompt for each button, since the earlier ones have finished.
		NoImagesFoundActivity again = Robolectric.buildActivity(NoImagesFoundActivity.class, prompt).setup().get();
		Device.tap(again, R.string.get_images);
		assertEquals(TutorialActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		NoImagesFoundActivity closing = Robolectric.buildActivity(NoImagesFoundActivity.class, prompt).setup().get();
		Device.tap(closing, R.string.close_app);
		assertTrue(closing.isFinishing());
		// Closing the app finishes the prompt and starts nothing.
		assertNull(shadowOf(closing).getNextStartedActivity());
	}

	@Test
	public void tellAFriendInfoAndRate() throws Exception {
		Device.load(new File("stubs/device"));
		MainActivity main = Device.openMain();
		Device.drawer(main, R.id.tell_to_friend);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the app name followed by its store link.
		assertEquals("Profile Photos: https://play.google.com/store/apps/details?id=com.quadazo.whatsprofile",
				share.getStringExtra(Intent.EXTRA_TEXT));
		Device.drawer(main, R.id.info);
		// Only the version line, which leads the info message, is checked.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Version: 1.0\n"));
		Device.drawer(main, R.id.rate);
		assertEquals("market://details?id=com.quadazo.whatsprofile", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void newVersionNoticeOnlyWhenTheServerHasAHigherVersion() throws Exception {
		// The notice needs a higher server version, so these values bracket the app's own: 11
		// shows the notice and 10 doesn't.
		Device.load(Device.withLatestVersion("11"));
		MainActivity main = Device.openMain();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof DialogUpdateApplication && notice.isShowing());
		Device.click(notice, R.id.btn_update);
		assertEquals("market://details?id=com.quadazo.whatsprofile", shadowOf(main).getNextStartedActivity().getDataString());
		// Update opens the store page and dismisses the notice.
		assertFalse(notice.isShowing());

		// Each load starts a new server and resets storage, so this run shows the notice again.
		Device.load(Device.withLatestVersion("11"));
		Device.openMain();
		notice = ShadowDialog.getLatestDialog();
		Device.click(notice, R.id.btn_discard);
		assertFalse(notice.isShowing());

		// Clears the shown dialogs so the earlier notices don't count.
		ShadowDialog.reset();
		Device.load(Device.withLatestVersion("10"));
		Device.openMain();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogUpdateApplication));
	}

	@Test
	public void menuKeyOpensAndClosesTheDrawer() throws Exception {
		Device.load(new File("stubs/device"));
		MainActivity main = Device.openMain();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		menuKey(main);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		menuKey(main);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
	}

	/** Presses the menu key, then draws frames until the drawer has slid. */
	private static void menuKey(MainActivity main) {
		// Only the key-up is sent; the activity toggles the drawer from it.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The drawer slides over frames: 40 steps of 20 ms, 800 ms in all, each followed by a draw
		// onto this canvas.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			main.getWindow().getDecorView().draw(canvas);
		}
	}
}
