/*
 * Drives the Contacts page of MainActivity on the shared device folder: rows, sorting, search,
 * selection, photo updates, saving, sharing and deleting. open() fixes the pictures' modification
 * times before opening the activity, so the last-visit sorts have a known order. Actions go
 * through Device helpers that run queued tasks, so assertions see finished work; photos() reads
 * the contacts provider directly to count stored photos.
 */
package com.quadazo.whatsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The Contacts page and its rows. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPageTest {
	/**
	 * Row texts in the default name order, which the sort and search tests expect to return to.
	 */
	private static final List<String> BY_NAME = Arrays.asList("Anna Rossi", "Group\nAnna Rossi (owner)",
			"Unknown\n(447700900123)", "Marco Bianchi");
	private MainActivity main;

	@Before
	public void open() throws Exception {
		Device.load(new File("stubs/device"));
		// Each picture gets a later time than the one before, so the last-visit sort order is
		// known in advance.
		new File(Device.PICTURES, "393331234567.jpg").setLastModified(1000000000000L);
		new File(Device.PICTURES, "393339876543.jpg").setLastModified(1100000000000L);
		new File(Device.PICTURES, "447700900123.jpg").setLastModified(1200000000000L);
		new File(Device.PICTURES, "393331234567-1400000000.jpg").setLastModified(1300000000000L);
		main = Device.openMain();
	}

	@Test
	public void contactsListShowsOneRowAPictureAndBacksUpMatchedContacts() throws Exception {
		assertEquals("4 results", main.getTitle().toString());
		assertEquals(BY_NAME, Device.rows(main));
		View anna = Device.row(main, 0);
		assertEquals(View.VISIBLE, anna.findViewById(R.id.layout_whatsapp).getVisibility());
		// The same count the Gallery page shows for this contact's backups.
		assertEquals("3", ((TextView) anna.findViewById(R.id.tv_history_count)).getText().toString());
		assertEquals(View.GONE, Device.row(main, 1).findViewById(R.id.layout_whatsapp).getVisibility());
		// Backups are named by the MD5 of the picture's bytes plus .jpg, in a folder per raw
		// contact id, so identical content always maps to one file name.
		assertTrue(Device.names(new File(Device.SDCARD, "WhatsAppContactPhoto/1")).contains(md5("393331234567.jpg") + ".jpg"));
		// Dot-files are filtered out so only the backup names are compared.
		assertEquals(Arrays.asList(md5("393339876543.jpg") + ".jpg"),
				Device.names(new File(Device.SDCARD, "WhatsAppContactPhoto/2")).stream().filter(n -> !n.startsWith(".")).toList());
		// Only the two contacts matched to a picture get a folder; the other two rows leave none.
		assertEquals(Arrays.asList("1", "2"), Device.names(new File(Device.SDCARD, "WhatsAppContactPhoto")).stream().sorted().toList());
	}

	@Test
	public void sortRescansInTheChosenOrder() {
		// Device.drawer idles after the tap, so the rescan has finished before the rows are read.
		Device.drawer(main, R.id.sort_by_name_inverse);
		assertEquals(Arrays.asList("Marco Bianchi", "Group\nAnna Rossi (owner)", "Unknown\n(447700900123)", "Anna Rossi"), Device.rows(main));
		// Newest modification time first: the picture given the latest time in open() leads, and
		// the inverse sort puts the oldest first.
		Device.drawer(main, R.id.sort_byt_last_visit);
		assertEquals(Arrays.asList("Group\nAnna Rossi (owner)", "Unknown\n(447700900123)", "Marco Bianchi", "Anna Rossi"), Device.rows(main));
		Device.drawer(main, R.id.sort_byt_last_visit_inverse);
		assertEquals(Arrays.asList("Anna Rossi", "Marco Bianchi", "Unknown\n(447700900123)", "Group\nAnna Rossi (owner)"), Device.rows(main));
		Device.drawer(main, R.id.sort_by_name);
		assertEquals(BY_NAME, Device.rows(main));
	}

	@Test
	public void searchShowsOnlyMatchingNames() {
		// Upper-case input still finds the row, so matching ignores case.
		search("MARCO ");
		assertEquals(Arrays.asList("Marco Bianchi"), Device.rows(main));
		assertEquals("1 results", main.getTitle().toString());
		search("zzz");
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_images).getVisibility());
		assertEquals("No contact matches zzz", ((TextView) main.findViewById(R.id.tb_msg_no_imgs)).getText().toString());
		// An empty search brings every row back in name order.
		search("");
		assertEquals(BY_NAME, Device.rows(main));
	}

	/**
	 * Types into the search action view and fires the IME search action, as the keyboard's search
	 * key does, then lets the rescan finish.
	 */
	private void search(String text) {
		android.view.MenuItem item = Device.select(main, R.id.menu_search);
		EditText edit = (EditText) item.getActionView();
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Device.idle();
	}

	@Test
	public void refreshRescansBothPages() throws Exception {
		// A copy under a new name matching another contact from the contacts file, so the refresh
		// finds a fifth row.
		Device.copy(new File(Device.PICTURES, "393339876543.jpg"), new File(Device.PICTURES, "12025550100.jpg"));
		Device.select(main, R.id.menu_refresh);
		assertEquals("5 results", main.getTitle().toString());
		assertTrue(Device.rows(main).contains("Zoe Clark"));
		// Gallery rows hold two contacts each, so two rows means the refresh also rescanned
		// history and found more backed-up contacts.
		assertEquals(2, Device.galleryRows(main));
	}

	@Test
	public void selectButtonAndLongPressFollowTheSelection() {
		TextView badge = (TextView) main.findViewById(R.id.badge_play_material);
		// The badge counts selected rows; both matched contacts start selected.
		assertEquals("2", badge.getText().toString());
		View check = Device.row(main, 0).findViewById(R.id.bt_selected);
		check.performClick();
		// The tap toggles the row off, which the check_off drawable shows.
		assertEquals(R.drawable.check_off, shadowOf(((android.widget.ImageView) check).getDrawable()).getCreatedFromResId());
		assertEquals("1", badge.getText().toString());
		check.performLongClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.btn_deselect_all);
		assertEquals("0", badge.getText().toString());
		// At zero the badge is hidden rather than showing 0.
		assertEquals(View.GONE, badge.getVisibility());
		Device.row(main, 0).findViewById(R.id.bt_selected).performLongClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.btn_select_all);
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void updateSelectedPhotosWritesEachContactsPhoto() {
		// Confirming runs the update as a task; idle() lets it finish before the toast and photo
		// counts are read.
		Device.drawer(main, R.id.bt_update_contact);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("2 selected"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof com.quadazo.view.UpdateAutomaticallyDialog));
		assertEquals("2 contact photos updated", ShadowToast.getTextOfLatestToast());
		// Exactly one photo row per selected contact.
		assertEquals(1, photos(1));
		assertEquals(1, photos(2));
		assertEquals(Arrays.asList("Anna Rossi", "Group\nAnna Rossi (owner)", "Unknown\n(447700900123)", "Marco Bianchi"), Device.rows(main));
	}

	@Test
	public void emptySelectionOnlyToasts() {
		Device.row(main, 0).findViewById(R.id.bt_selected).performLongClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.btn_deselect_all);
		main.findViewById(R.id.play_material).performClick();
		assertEquals(main.getString(R.string.select_at_least_one), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setOnePhotoWritesThatContactsPhoto() {
		Device.row(main, 3).findViewById(R.id.layout_set_image_profile).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Set this picture as the contact photo of Marco Bianchi?",
				((TextView) dialog.findViewById(R.id.tv_mgs)).getText().toString());
		// The set-photo confirmation answers through the view with id delete_button.
		Device.click(dialog, R.id.delete_button);
		assertEquals(main.getString(R.string.update_profile_image_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, photos(2));
		// Only contact 2 is written; contact 1 gets no photo.
		assertEquals(0, photos(1));
		View marco = Device.row(main, 3);
		android.graphics.drawable.Drawable shown = ((android.widget.ImageView) marco.findViewById(R.id.bt_current_profile)).getDrawable();
		// Once the contact has a photo, the row's current-photo view no longer shows the default
		// drawable.
		assertNotEquals(R.drawable.default_contact, shadowOf(shown).getCreatedFromResId());
		marco.findViewById(R.id.layout_set_image_profile).performClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.delete_button);
		// Setting the same picture again replaces the photo row rather than adding one, so the
		// count stays 1.
		assertEquals(1, photos(2));
	}

	@Test
	public void saveButtonWritesANewJpegInTheGallery() {
		// The saved JPEG lands directly in the folder that also holds the per-contact backup
		// folders, so its entry count rises by one.
		int before = Device.names(new File(Device.SDCARD, "WhatsAppContactPhoto")).size();
		Device.row(main, 0).findViewById(R.id.layout_save_image).performClick();
		Device.idle();
		assertEquals(main.getString(R.string.image_saved_in_gallery), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Device.names(new File(Device.SDCARD, "WhatsAppContactPhoto")).size());
	}

	@Test
	public void infoButtonShowsLastVisitSizeAndResolution() {
		Device.row(main, 0).findViewById(R.id.bt_info).performClick();
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Only parts that don't vary between runs are checked: the prefix, a size starting with
		// "1." and the picture's 96x96 resolution.
		assertTrue(info, info.startsWith("Last visit: ") && info.contains("Size: 1.") && info.contains("Resolution: 96x96"));
	}

	@Test
	public void rowButtonsOpenContactChatAndShare() {
		View anna = Device.row(main, 0);
		anna.findViewById(R.id.layout_view_profile).performClick();
		// Each click starts one activity; getNextStartedActivity hands them back in order.
		assertEquals(Uri.parse("content://com.android.contacts/contacts/1"), shadowOf(main).getNextStartedActivity().getData());
		anna.findViewById(R.id.layout_whatsapp).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:393331234567", chat.getDataString());
		// The chat intent is restricted to one package, so it fails when nothing there can handle
		// it.
		assertEquals("com.whatsapp", chat.getPackage());
		anna.findViewById(R.id.bt_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("393331234567.jpg"));
		// From here a start with no resolving activity throws, which the app turns into the toast
		// checked below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		anna.findViewById(R.id.layout_whatsapp).performClick();
		assertEquals(main.getString(R.string.cant_open_whatsapp), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressDeletesOnePictureAndTheLastShowsNoImages() {
		// Deletes row 0 four times; each confirmation removes one file and the title follows,
		// until the empty layout shows.
		for (int left = 3; left >= 0; left--) {
			Device.row(main, 0).findViewById(R.id.profile_image).performLongClick();
			Device.click(ShadowDialog.getLatestDialog(), R.id.delete_button);
			assertEquals(left, Device.names(Device.PICTURES).size());
			if (left > 0)
				assertEquals(left + " results", main.getTitle().toString());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_images).getVisibility());
		assertEquals("0 results", main.getTitle().toString());
	}

	@Test
	public void deleteAllRemovesEveryPicture() {
		Device.drawer(main, R.id.delete_all);
		// Confirm, then idle so the delete task and its toast complete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals(0, Device.names(Device.PICTURES).size());
		assertEquals(main.getString(R.string.ok_deleting), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_images).getVisibility());
	}

	/** How many photo rows the contact has in the address book. */
	private static int photos(long contactId) {
		// Counts data rows of the photo MIME type for one raw contact whose data15, the photo
		// bytes column, is set.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.contacts/data"),
				null, "raw_contact_id = ? AND mimetype = ? AND data15 IS NOT NULL",
				new String[] { String.valueOf(contactId), "vnd.android.cursor.item/photo" }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private static String md5(String picture) throws Exception {
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(java.nio.file.Files.readAllBytes(new File(Device.PICTURES, picture).toPath()));
		// A positive BigInteger formatted with %032x keeps leading zeros, giving the 32-character
		// lowercase hex used in backup names.
		return String.format("%032x", new java.math.BigInteger(1, digest));
	}
}
