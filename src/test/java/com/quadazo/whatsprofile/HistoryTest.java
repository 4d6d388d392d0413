/*
 * Checks the Gallery page of MainActivity and the Gallery activity it opens for one contact, using
 * the backups Device.load copies into external storage. Each test starts from a freshly loaded
 * device and opened main screen. galleryRow() binds the first gallery row as the list would, and
 * actions end in Device helpers that run queued tasks before asserting.
 */
package com.quadazo.whatsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadazo.view.Gallery;
import com.quadazo.view.ViewProfileImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The Gallery page, a contact's history and deleting history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Root holding one backup folder per contact id.
	 */
	private static final File HISTORY = new File(Device.SDCARD, "WhatsAppContactPhoto");
	private MainActivity main;

	@Before
	public void open() throws Exception {
		Device.load(new File("stubs/device"));
		main = Device.openMain();
	}

	private View galleryRow() {
		ListView list = (ListView) main.findViewById(R.id.gallery_table);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void historyPageListsContactsWithBackupsTwoARow() {
		assertEquals(1, Device.galleryRows(main));
		View row = galleryRow();
		// Each row shows two contacts side by side, labelled with name and backup count.
		assertEquals("Anna Rossi | (3)", ((TextView) row.findViewById(R.id.tv_description_1)).getText().toString());
		assertEquals("Marco Bianchi | (1)", ((TextView) row.findViewById(R.id.tv_description_2)).getText().toString());
		row.findViewById(R.id.layout_2).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Gallery.class.getName(), open.getComponent().getClassName());
		// The contact id travels as a String extra.
		assertEquals("2", open.getStringExtra("contact_id"));
		// A fresh binding of the row is long-pressed; confirming deletes that contact's whole
		// backup folder.
		galleryRow().findViewById(R.id.layout_2).performLongClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.delete_button);
		assertFalse(new File(HISTORY, "2").exists());
		// The remaining contact keeps the first slot and the page still has one row.
		assertEquals("Anna Rossi | (3)", ((TextView) galleryRow().findViewById(R.id.tv_description_1)).getText().toString());
		assertEquals(1, Device.galleryRows(main));
	}

	@Test
	public void contactHistorySetsViewsAndDeletesBackups() {
		Device.row(main, 0).findViewById(R.id.layout_history).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The intent the row started is used to build the Gallery activity.
		Gallery gallery = Robolectric.buildActivity(Gallery.class, open).setup().get();
		((View) gallery.findViewById(R.id.tv_profile_name).getParent()).performClick();
		// Before idle() a tap on the header starts nothing; it only opens the contact once the
		// load task has run.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		Device.idle();
		assertEquals("Anna Rossi\n393331234567", ((TextView) gallery.findViewById(R.id.tv_profile_name)).getText().toString());
		ListView list = (ListView) gallery.findViewById(R.id.listview);
		// Three backups fill two rows in pairs, leaving the second row's second slot empty.
		assertEquals(2, list.getAdapter().getCount());
		// Binding row 1 into row 0's view checks that a recycled view drops the listener of the
		// empty slot.
		assertFalse(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list).findViewById(R.id.image2).hasOnClickListeners());

		list.getAdapter().getView(0, null, list).findViewById(R.id.image1).performClick();
		// Choosing set-as-image writes the backup as the contact photo and shows it as the current
		// one.
		Device.click(ShadowDialog.getLatestDialog(), R.id.btn_set_as_image);
		assertEquals(gallery.getString(R.string.update_profile_image_ok), ShadowToast.getTextOfLatestToast());
		assertNotNull(((android.widget.ImageView) gallery.findViewById(R.id.current_profile)).getDrawable());

		list.getAdapter().getView(1, null, list).findViewById(R.id.image1).performClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.btn_view_image);
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ViewProfileImage.class.getName(), view.getComponent().getClassName());
		// The viewer gets the backup's file path, which must exist.
		assertTrue(new File(view.getStringExtra("profile_image")).exists());

		// Each adapter item is an array whose first entry is the path of the backup in slot
		// image1.
		String backup = ((String[]) list.getAdapter().getItem(0))[0];
		list.getAdapter().getView(0, null, list).findViewById(R.id.image1).performLongClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.delete_button);
		assertFalse(new File(backup).exists());
		// Two backups remain, which now fit in one row.
		assertEquals(1, ((ListView) gallery.findViewById(R.id.listview)).getAdapter().getCount());

		((View) gallery.findViewById(R.id.tv_profile_name).getParent()).performClick();
		// Once loaded, the header opens the contact's address-book entry.
		assertEquals("content://com.android.contacts/contacts/1", shadowOf(gallery).getNextStartedActivity().getDataString());
	}

	@Test
	public void deleteAllHistoryRemovesEveryContactFolder() {
		Device.drawer(main, R.id.delete_all_history);
		// Confirm, then idle so the delete task and its toast finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals(main.getString(R.string.ok_history_deleting), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(HISTORY, "1").exists());
		assertFalse(new File(HISTORY, "2").exists());
		// With no folders left, the Gallery page shows its empty layout.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_images_history).getVisibility());
	}
}
